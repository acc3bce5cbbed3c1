/*
 * Action that passes the stored item id and slot to Menu.send, together with the target's current
 * selectedIndex and -1.
 */
package Pooh;

final class ItemCommandAction implements Action {

    private ItemTarget target;
    private final int itemId;
    private final byte slot;

    ItemCommandAction(final ItemTarget target, final int itemId, final byte slot) {
        this.target = target;
        this.itemId = itemId;
        this.slot = slot;
    }

    public final void execute() {
        Menu.getInstance().send(this.itemId, this.slot, target.selectedIndex, (byte) -1);
    }
}
