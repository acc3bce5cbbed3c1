/*
 * Shop grid entry that draws a product template's icon. When clicked while it is already the
 * selected entry, it fills the ShopScreen messages with the template's name, duration, price
 * range, level, product name if any, output and BattleManager's info text.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Shop grid entry. index is both the template index into AnimationRegistry.templates and the value
 * compared with ShopScreen.selectedIndex.
 */
final class ProductItemEntry extends MenuEntry {

   private final int index;

   ProductItemEntry(String productName, Action buyAction, int iconNo) {
      super(productName, buyAction);
      this.index = iconNo;
   }

    public final void drawIcon(Graphics g, int x, int y) {
        // The icon is centred in a cell of ShopScreen.cellSize.
        AnimationRegistry.templates[this.index].draw(g, 7, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
    }

    public final void onClick() {
        // A click shows details only when this entry is ShopScreen's selected index; any other
        // click does nothing here.
        if (this.index == ShopScreen.selectedIndex) {
            ShopScreen.clearMessages();
            // Messages are cleared first, so each click replaces the earlier details instead of
            // adding to them.
            ShopScreen.addMessage(AnimationRegistry.templates[this.index].name + "(" + AnimationRegistry.templates[this.index].duration + " Gi\u1edd)");
            ShopScreen.addMessage("Gi\u00e1: "
                    + GameCanvas.formatRange(AnimationRegistry.templates[this.index].prices[0], AnimationRegistry.templates[this.index].prices[1], false));
            ShopScreen.addMessage("C\u1ea5p \u0111\u1ed9: " + AnimationRegistry.templates[this.index].level);
            if (AnimationRegistry.templates[this.index].hasProduct) {
                // The product's name comes from the item definition that LandScreen.findItemDef
                // returns for the template's productId.
                ItemDef seedItem = LandScreen.findItemDef(AnimationRegistry.templates[this.index].productId);
                ShopScreen.addMessage("S\u1ea3n ph\u1ea9m: " + seedItem.name);
            }

            ShopScreen.addMessage("S\u1ea3n l\u01b0\u1ee3ng: " + GameCanvas.formatNumber(AnimationRegistry.templates[this.index].output));
            ShopScreen.addMessage(BattleManager.getInfoText());
        }

    }
}
