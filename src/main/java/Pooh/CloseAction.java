package Pooh;

// Shows the default dialog and switches the item service to state 9.
final class CloseAction implements Action {
    public final void execute() {
        // The dialog is shown before the service switches to state 9.
        GameCanvas.showDefaultDialog();
        ItemService.getInstance().setState(9);
    }
}
