/*
 * Menu entry of kind 8 for one UnitInfo in the shop grid. It paints the unit's sprite centred in a
 * ShopScreen cell. When selected while it matches the shop's current selection, it replaces the
 * shop's messages with the unit's details.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class DetailButton extends MenuEntry {
 private final UnitInfo info;
 private final int index;

 DetailButton(String label, int id, UnitInfo info, int index) {
  super(label, 8, id);
  this.info = info;
  this.index = index;
 }

 public final void paint(Graphics graphics, int x, int y) {
  ImageBank.draw(graphics, this.info.spriteId, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
 }

 public final void onSelect() {
  // The shop counts the AnimationRegistry templates before these buttons, so with 5 templates a
  // selectedIndex of 7 matches index 2. Nothing happens unless ShopScreen.needsRedraw is set.
  if(this.index == ShopScreen.selectedIndex - AnimationRegistry.templates.length && ShopScreen.needsRedraw) {
   ShopScreen.clearMessages();
   ShopScreen.addMessage(this.info.displayName + "(" + this.info.value + Strings.valueLabel + ")");
   ShopScreen.addMessage(Strings.priceLabel + GameCanvas.formatRange(this.info.stats[0], this.info.stats[1], false));
   ShopScreen.addMessage(this.info.description);
   ShopScreen.addMessage(BattleManager.describe());
  }
 }
}
