package Pooh;

final class FormSubmitAction
implements Action {
    private AccountForm form;
    private final String serverName;
    private final Part[] inputFields;

    FormSubmitAction(AccountForm accountForm, String string, Part[] partArray) {
        this.form = accountForm;
        this.serverName = string;
        this.inputFields = partArray;
    }

    /**
     * Needs at least two fields. An empty first or second value shows its own alert and stops.
     * Only when both are filled is the account submitted, the current entry re-run and the default
     * dialog shown.
     */
    public final void execute() {
        AccountForm accountForm = this.form;
        String string = this.serverName;
        String string2 = this.inputFields[0].value;
        String string3 = this.inputFields[1].value;
        if (string2.equals("")) {
            GameCanvas.showAlert(Strings.FORM_ERRORS[0]);
        } else if (string3.equals("")) {
            GameCanvas.showAlert(Strings.FORM_ERRORS[1]);
        } else {
            Menu.getInstance().submitAccount(string, string2, string3);
            accountForm.onItemSelected(((MenuEntry)accountForm.current).param, accountForm.current.value);
            GameCanvas.showDefaultDialog();
        }
    }
}
