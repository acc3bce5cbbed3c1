package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Base for objects that join GameCanvas.tickables through register() and leave through
 * unregister(); subclasses supply update and paint.
 */
public abstract class Sprite2 {
   public boolean active = false;
   public abstract void update();
   public abstract void paint(Graphics g);
   public short zOrder = -1;
   public final void register() {
      GameCanvas.tickables.addElement(this);
   }

   public void unregister() {
      GameCanvas.tickables.removeElement(this);
   }
}
