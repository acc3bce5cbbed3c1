package Pooh;

/**
 * Sends the menu code and its param, truncated to a byte, with the prompt's typed text, then closes the
 * popup.
 */
final class SendAction implements Action {

    private RoundState menu;

    SendAction(final RoundState menu) {
        this.menu = menu;
    }

    public final void execute() {
        NetworkClient.getInstance().send(this.menu.code, (byte) this.menu.param, GameCanvas.messageBox.pane.text);
        GameCanvas.closePopup();
    }
}
