/*
 * Menu entry of kind 7 that paints the animation registered for its ActionState's itemId at the
 * given point.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class TypeButton extends MenuEntry {
 private final ActionState source;

 TypeButton(String label, int id, ActionState src) {
  super(label, 7, id);
  this.source = src;
 }

 public final void paint(Graphics graphics, int x, int y) {
  AnimationRegistry.getAnimation(this.source.itemId).draw(graphics, 7, x, y, 3);
 }
}
