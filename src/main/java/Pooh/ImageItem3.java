/*
 * Menu entry shown as an icon: draw passes the TextLine's iconId and the position to
 * ImageBank.drawIcon, with 3 as the last argument.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ImageItem3 extends MenuEntry {
   private final TextLine imageRef;

   ImageItem3(String label, Action action, TextLine imageRef) {
      super(label, action);
      this.imageRef = imageRef;
   }

   @Override
   public final void draw(Graphics g, int x, int y) {
      ImageBank.drawIcon(g, this.imageRef.iconId, x, y, 3);
   }
}
