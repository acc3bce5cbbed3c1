/*
 * Shop grid cell for an ActionState. It paints the state's frame icon centred in the cell and,
 * when selected, lists the description, the first price and the local player's formatted balance
 * in the shop messages.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class SlotSelectAction extends MenuEntry {
   private final ActionState state;
   private final int index;

   SlotSelectAction(String label, Action action, ActionState state, int index) {
      super(label, action);
      this.state = state;
      this.index = index;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      ImageBank.frameInfos[this.state.iconIndex]
         .draw(graphics, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
   }

   @Override
   public final void onSelect() {
      // Messages refresh when this cell is the selected index, or for any cell while selectionMode
      // is on.
      if (this.index == ShopScreen.selectedIndex || ShopScreen.selectionMode) {
         ShopScreen.clearMessages();
         ShopScreen.addMessage(this.state.description);
         ShopScreen.addMessage(Strings.priceLabel + this.state.prices[0] + Strings.currency);
         ShopScreen.addMessage(
            Strings.balanceLabel + GameCanvas.formatNumber(Globals.localPlayer.stats[0]) + Strings.currency
         );
      }
   }
}
