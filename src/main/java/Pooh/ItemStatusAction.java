/*
 * Grid cell for an owned item. paint draws the item's icon with a wear bar beneath it; onSelect,
 * when this cell is the selected one, fills the shop message list with durability, tier-prefixed
 * name, description and level, and places the item's second command in the current tab slot.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ItemStatusAction extends MenuEntry {
   private final ItemInfo item;
   private final int index;
   private final int mode;
   // The grid's middle command while this cell is selected: the item's second action.
   MenuEntry second;

   ItemStatusAction(String label, Action action, ItemInfo item, int index, int mode) {
      super(label, action);
      this.item = item;
      this.index = index;
      this.mode = mode;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      ImageBank.getDrawable(this.item.itemId)
         .drawIcon(graphics, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
      // The first bar spans the full width; the coloured bar over it shrinks with wear. Example: a
      // 45-pixel cell gives width 40, and wear 25 draws 40 - 25*40/100 = 30, while wear 100 draws
      // zero width.
      Painter.fillRect(
         x + 3,
         y + ShopScreen.cellSize - 3 * Layout.scale,
         ShopScreen.cellSize - 5,
         2 * Layout.scale,
         1,
         graphics
      );
      Painter.fillRect(
         x + 3,
         y + ShopScreen.cellSize - 3 * Layout.scale,
         ShopScreen.cellSize - 5 - this.item.wear * (ShopScreen.cellSize - 5) / 100,
         2 * Layout.scale,
         11907085,
         graphics
      );
   }

   @Override
   public final void onSelect() {
      MenuEntry[] commands = ShopScreen.getInstance().tabEntries;
      // When another cell is now selected and this cell's second command still fills the tab slot,
      // the slot is cleared so the command does not linger.
      if (ShopScreen.needsRedraw && this.index != ShopScreen.selectedIndex && this.second != null && commands[ShopScreen.tabIndex] == this.second) {
         commands[ShopScreen.tabIndex] = null;
      }
      if (ShopScreen.needsRedraw && this.index == ShopScreen.selectedIndex) {
         commands[ShopScreen.tabIndex] = this.second;
         Drawable2 drawable = ImageBank.getDrawable(this.item.itemId);
         ShopScreen.clearMessages();
         // Durability is shown as 100 minus wear, so wear 30 shows 70%.
         ShopScreen.addMessage(Strings.durabilityLabel + (100 - this.item.wear) + "%");
         String prefix = "";
         if (drawable.category == 20) {
            prefix = Strings.highTierPrefix;
         } else if (drawable.category == 10) {
            prefix = Strings.midTierPrefix;
         }

         ShopScreen.addMessage(prefix + ImageBank.getName(drawable));
         if (this.item.description != null && !this.item.description.equals("")) {
            ShopScreen.addMessage(this.item.description);
         }

         // Mode 0 reads the level through ImageBank.getLevel. Otherwise parentId -2 shows no
         // level, a non-negative parentId takes the parent sprite's level, and any other value
         // takes the drawable's own.
         if (this.mode == 0) {
            ShopScreen.addMessage(Strings.statLabels[2] + ": " + ImageBank.getLevel(drawable));
         } else {
            if (drawable.parentId != -2) {
               byte level;
               if (drawable.parentId >= 0) {
                  level = ((SpriteInfo)ImageBank.getDrawable(drawable.parentId)).level;
               } else {
                  level = ((SpriteInfo)drawable).level;
               }

               ShopScreen.addMessage(Strings.statLabels[2] + ": " + level);
            }
         }
      }
   }
}
