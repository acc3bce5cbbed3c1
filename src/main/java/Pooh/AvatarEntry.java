/*
 * Menu entry whose icon is drawn from the AnimationRegistry template named by its ActionState's
 * templateId, at the given coordinates.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class AvatarEntry extends MenuEntry {

   private final ActionState item;

AvatarEntry(String itemName, int itemStateID, ActionState specificItem) {
      super(itemName, 5, itemStateID);
      this.item = specificItem;
   }

   public final void drawIcon(Graphics g, int x, int y) {
      AnimationRegistry.getTemplate(this.item.templateId).draw(g, 7, x, y, 3);
   }
}
