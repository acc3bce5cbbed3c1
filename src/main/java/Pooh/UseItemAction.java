/*
 * Action that sends the item id and slot with the player's name through Menu.send, then closes the
 * popup.
 */
package Pooh;

final class UseItemAction implements Action {

    private final int itemId;
    private final byte slot;

    UseItemAction(final int itemId, final byte slot) {
        this.itemId = itemId;
        this.slot = slot;
    }

    public final void execute() {
        Menu.getInstance().send(this.itemId, this.slot, Globals.player.name);
        GameCanvas.closePopup();
    }
}
