package Pooh;

/**
 * The entry at the menu's current index must be a CharacterData; its number is sent, then the
 * popup closes.
 */
final class SelectItemAction2 implements Action {

    private RoundState menu;

    SelectItemAction2(final RoundState menu) {
        this.menu = menu;
    }

    public final void execute() {
        final CharacterData characterData = (CharacterData) this.menu.entries.elementAt(this.menu.index);
        NetworkClient.getInstance().send(this.menu.code, characterData.number, GameCanvas.messageBox.pane.text);
        GameCanvas.closePopup();
    }
}
