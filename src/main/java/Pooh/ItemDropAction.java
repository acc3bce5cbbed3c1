/*
 * Drops the item through Menu with a second argument of -1, then refreshes the shop's item panel.
 */
package Pooh;

final class ItemDropAction implements Action {
   private final short itemId;

   ItemDropAction(short itemId) {
      this.itemId = itemId;
   }

   @Override
   public final void execute() {
      Menu.getInstance().dropItem(this.itemId, -1);
      ShopScreen.getInstance().itemPanel.refresh();
   }
}
