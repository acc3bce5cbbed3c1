package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends BaseScreen {
   
 private String[] lines;
 public Part pane = new Part();
 private Action callback;
 private Image image;
 private int width;
 private int height;

 public MessageBox() {
  pane.visible = false;
 }

 /**
  * Command 120 is the close button built in setup and dismisses the popup; all other keys go to
  * the current screen.
  */
 public final void handleCommand(int key, int action) {
  switch (key) {
   case 120:
   	GameView.popup = null;
    return;

   default:
   	GameView.currentScreen.handleCommand(key, action);
  }
 }

 public final void setImage(Image img) {
  this.image = img;
  // Adds to the height on every call, so it belongs after setup, which resets the height; calling
  // it twice adds the image twice.
  this.height += image.getHeight();
  this.layout();
 }

 public final void layout() {
  this.pane.x = GameView.centerX - this.pane.paneWidth / 2;
  // Keeps the pane above GameView.dragSamples[0].y, with a 5 px bottom margin and an 8 px gap.
  this.pane.y = GameView.screenHeight - 5 - (GameView.screenHeight - GameView.dragSamples[0].y) - this.pane.paneHeight - 8;
 }

 public final void show(String text, int command, int flags) {
  this.setup(text, flags);
  this.leftCommand = new MenuEntry(Strings.back,command);
  GameView.popup = this;
  this.pane.setActive(true);
 }

 private void setup(String text, int flags) {
  this.image = null;
  // Width is the text width plus 20, held between half the screen and the screen minus 40; a 240
  // px screen gives 120 to 200.
  this.width = GameView.screenWidth - 40;
  this.height = 70 * Layout.scale;
  if(GameView.textFont.width(text) + 20 < this.width) {
   this.width = GameView.textFont.width(text) + 20;
  }

  if(this.width < GameView.screenWidth / 2) {
   this.width = GameView.screenWidth / 2;
  }

  this.lines = GameView.textFont.wrap(text, this.width - 20);
  // Each setup replaces the pane, so state from an earlier popup does not carry over.
  this.pane = new Part();
  this.pane.visible = false;
  this.pane.paneWidth = this.width - 10;
  this.layout();
  this.pane.setContent("");
  this.pane.flags = flags;
  this.rightCommand = new MenuEntry(Strings.close,120);
  GameView.popup = this;
 }

 public final void showWithCallback(String text, Action action, int flags) {
  this.setup(text, flags);
  this.callback = action;
  this.leftCommand = new MenuEntry(Strings.back, this.callback);
  GameView.popup = this;
 }

 public final void paint(Graphics graphics) {
  GameView.applyClip(graphics);
  GameView.assetLoader.drawPanel(graphics, GameView.centerX - this.width / 2, GameView.screenHeight - this.height - 5 - (GameView.screenHeight - GameView.dragSamples[0].y), this.width, this.height, 0);
  // Centres the wrapped lines vertically in the box space left above the pane.
  int textY = GameView.screenHeight - this.height - 5 - (GameView.screenHeight - GameView.dragSamples[0].y) + (this.height - this.pane.paneHeight - 8) / 2 - (this.lines.length >> 1) * Layout.lineSpacing - Layout.lineSpacing / 2;
  int line;
  if(this.image != null) {
   graphics.drawImage(this.image, GameView.centerX, this.pane.y - this.image.getHeight() / 2 - 5 * Layout.scale, 3);
   textY -= this.image.getHeight() / 2;
  }

  for(line = 0; line < this.lines.length; textY += Layout.lineSpacing) {
   GameView.textFont.drawString(graphics, this.lines[line], GameView.centerX, textY, 2);
   ++line;
  }

  this.pane.draw(graphics);
  if(IconGridScreen.enabled) {
   GameView.applyClip(graphics);
   GameView.assetLoader.drawBackground(graphics);
   GameView.assetLoader.drawButtons(graphics, super.rightCommand, super.leftCommand, super.thirdCommand);
  } else {
   super.paint(graphics);
  }

 }

 public final void onScroll(int amount) {
  this.pane.scroll(amount);
 }

 public final void tick() {
  this.pane.update();
  if(this.pane.finished) {
   // Once the pane finishes, its result becomes the third command.
   super.thirdCommand = this.pane.result();
  }

  if(IconGridScreen.enabled && GameView.loadState != 0) {
   GameView.assetLoader.updateButtons(super.rightCommand, super.leftCommand, super.thirdCommand);
  } else {
   super.tick();
  }

 }
}
