package Pooh;

import javax.microedition.lcdui.Graphics;

final class DetailButton extends MenuEntry {
 private final ProductInfo info;
 private final int index;

 DetailButton(String label, int id, ProductInfo info, int index) {
  super(label, 8, id);
  this.info = info;
  this.index = index;
 }

 public final void paint(Graphics graphics, int x, int y) {
  // Anchor 3 centres the sprite in its grid cell.
  ImageBank.draw(graphics, this.info.spriteId, x + ItemGridScreen.cellSize / 2, y + ItemGridScreen.cellSize / 2, 3);
 }

 public final void showDetails() {
  // Only the button at the selected slot fills the messages; selectedIndex counts animation
  // entries first, so their number is subtracted.
  if(this.index == ItemGridScreen.selectedIndex - AnimationRegistry.animations.length && ItemGridScreen.needsRedraw) {
   ItemGridScreen.clearMessages();
   ItemGridScreen.addMessage(this.info.displayName + "(" + this.info.value + Strings.valueLabel + ")");
   ItemGridScreen.addMessage(Strings.priceLabel + GameView.formatRange(this.info.stats[0], this.info.stats[1], false));
   ItemGridScreen.addMessage(this.info.description);
   ItemGridScreen.addMessage(BattleManager.describe());
  }
 }
}
