/*
 * Checks the first two input fields and, when both are non-empty, submits them with serverName,
 * re-runs the form's current entry and shows the default dialog. An empty first or second field
 * shows its own error alert and submits nothing.
 */
package Pooh;

final class FormSubmitAction
implements Action {
    private AccountForm form;
    private final String serverName;
    private final Part[] inputFields;

    FormSubmitAction(AccountForm form, String serverName, Part[] inputFields) {
        this.form = form;
        this.serverName = serverName;
        this.inputFields = inputFields;
    }

    public final void execute() {
        String first = this.inputFields[0].value;
        String second = this.inputFields[1].value;
        // A null value throws here.
        if (first.equals("")) {
            GameCanvas.showAlert(Strings.FORM_ERRORS[0]);
        } else if (second.equals("")) {
            GameCanvas.showAlert(Strings.FORM_ERRORS[1]);
        } else {
            Menu.getInstance().submitAccount(this.serverName, first, second);
            this.form.onItemSelected(this.form.current.param, this.form.current.value);
            GameCanvas.showDefaultDialog();
        }
    }
}
