/*
 * Paints a detail page for an item set between two player slots: the title, both slots, the item
 * icon with its level, percent and bar, then a subtitle. Selecting the entry shows the right
 * slot's profile.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ItemDetailEntry extends MenuEntry {
   private final String title;
   private final PlayerSlot left;
   private final PlayerSlot right;
   private final short itemId;
   private final byte level;
   private final byte percent;
   private final String subtitle;

   ItemDetailEntry(String label, String title, PlayerSlot left, PlayerSlot right, short itemId, byte level, byte percent, String subtitle) {
      super(label, null);
      this.title = title;
      this.left = left;
      this.right = right;
      this.itemId = itemId;
      this.level = level;
      this.percent = percent;
      this.subtitle = subtitle;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // The passed y is replaced and x is never read: the layout always starts at a fixed scaled
      // top and centres on the shop grid.
      y = 15 * Layout.scale;
      GameCanvas.textFont.drawString(graphics, this.title, ShopScreen.gridWidth / 2 - 7, y, 2);
      y += this.left.height + GameCanvas.textFont.lineHeight + 15 * Layout.scale;
      this.left.paint(graphics, ShopScreen.gridWidth / 4 - 7, y, true);
      this.right.paint(graphics, ShopScreen.gridWidth / 4 * 3 - 7, y, true);
      ImageData icon;
      // Icon, level text and bar draw only when the icon's status is not -1; the subtitle is drawn
      // either way.
      if ((icon = ImageBank.getItemIcon(this.itemId)).status != -1) {
         graphics.drawImage(icon.image, ShopScreen.gridWidth / 2 - 7, y - this.left.height / 2, 3);
         // At level 0 or below the level line and bar are skipped and y does not take the extra
         // medium line, so the subtitle sits one line higher.
         if (this.level > 0) {
            GameCanvas.mediumFont.drawString(graphics, "lv" + this.level + "+" + this.percent + "%", ShopScreen.gridWidth / 2 - 7, y, 2);
            y += GameCanvas.mediumFont.lineHeight;
            BattleManager.drawBar(graphics, "", ShopScreen.gridWidth / 2 - 8, y, this.percent);
         }
      }

      // Two medium lines further down; with a level shown the subtitle ends up three medium lines
      // below the slot row.
      y += GameCanvas.mediumFont.lineHeight << 1;
      GameCanvas.textFont.drawString(graphics, this.subtitle, ShopScreen.gridWidth / 2 - 7, y - 5, 2);
   }

   @Override
   public final void onSelect() {
      this.right.showProfile();
   }
}
