/*
 * Menu entry bound to one item. It paints the item's icon centred in a shop cell. When it is
 * selected while its kind byte matches the shop's selected index, it makes the item current in
 * BattleManager and refills the shop message list with the item's details.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ItemMenuEntry2 extends MenuEntry {
   private final Drawable2 item;
   private final byte kind;

   ItemMenuEntry2(String label, Action action, Drawable2 item, byte kind) {
      super(label, action);
      this.item = item;
      this.kind = kind;
   }

   public final void paintIcon(Graphics g, int x, int y) {
      this.item.draw(g, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
   }

   public final void onSelect() {
      // Selection acts only when this entry's kind byte equals ShopScreen.selectedIndex; otherwise
      // nothing happens.
      if (this.kind == ShopScreen.selectedIndex) {
         ShopScreen.clearMessages();
         BattleManager.selectItem(this.item);
         // Item kinds other than 10, 20, 40 and 50 leave this prefix empty.
         String kindLabel = "";
         if (this.item.kind == 20) {
            kindLabel = Strings.kind20Label;
         } else if (this.item.kind == 10) {
            kindLabel = Strings.kind10Label;
         } else if (this.item.kind == 40) {
            kindLabel = Strings.kind40Label;
         } else if (this.item.kind == 50) {
            kindLabel = Strings.kind50Label;
         }

         ShopScreen.addMessage(new StringBuffer().append(kindLabel).append(ImageBank.describe(this.item)).toString());
         ShopScreen.addMessage(GameCanvas.formatRange(this.item.range[0], this.item.range[1], true));
         ShopScreen.addMessage(new StringBuffer().append(Strings.secondaryStatLabel).append(ImageBank.describeDetail(this.item)).toString());
         // Runs after selectItem, so BattleManager.current is the item just selected.
         ShopScreen.addMessage(new StringBuffer().append(Strings.infoLabels[0]).append(BattleManager.current.value).toString());
      }

   }
}
