/*
 * Popup dialog drawn above the soft buttons. setup sizes the box to the wrapped text, builds a
 * fresh input pane and a close command (120), and installs the box as GameCanvas.popup. show,
 * showWithCallback and addOption each call setup and then add a left command; show and addOption
 * also activate the pane. Each tick advances the pane, and once the pane finishes its result
 * becomes the third command.
 */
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
 // The map scene the box belongs to.
 public Display2 scene = GameCanvas.mapScene;

 public MessageBox() {
  pane.visible = false;
 }

 /**
  * 120 is the close command that setup assigns. Any other command goes to the current screen.
  */
 public final void handleCommand(int key, int action) {
  switch (key) {
   case 120:
   	GameCanvas.popup = null;
    return;

   default:
   	GameCanvas.currentScreen.handleCommand(key, action);
  }
 }

 /**
  * Call this after a show method, because setup clears the image and resets the height. The box
  * then grows by the image height.
  */
 public final void setImage(Image img) {
  this.image = img;
  this.height += image.getHeight();
  this.layout();
 }

 public final void layout() {
  // Centres the pane horizontally. It uses the current paneHeight, so call it again after anything
  // that changes that height.
  this.pane.x = GameCanvas.centerX - this.pane.paneWidth / 2;
  // Keeps the pane above GameCanvas.softButtons[0].y, with a 5 px bottom margin and an 8 px gap.
  this.pane.y = GameCanvas.screenHeight - 5 - (GameCanvas.screenHeight - GameCanvas.softButtons[0].y) - this.pane.paneHeight - 8;
 }

 public final void show(String text, int command, int flags) {
  this.setup(text, flags);
  this.leftCommand = new MenuEntry(Strings.back,command);
  GameCanvas.popup = this;
  this.pane.setActive(true);
 }

 /**
  * The width starts at screen width minus 40, shrinks to text width plus 20, and is floored at
  * half the screen. On a 240 px screen, text 100 px wide gives 120, and text 50 px wide gives 70,
  * which is raised to 120.
  */
 private void setup(String text, int flags) {
  this.image = null;
  this.width = GameCanvas.screenWidth - 40;
  this.height = 70 * Layout.scale;
  if(GameCanvas.textFont.width(text) + 20 < this.width) {
   this.width = GameCanvas.textFont.width(text) + 20;
  }

  if(this.width < GameCanvas.screenWidth / 2) {
   this.width = GameCanvas.screenWidth / 2;
  }

  this.lines = GameCanvas.textFont.wrap(text, this.width - 20);
  // A new pane each time drops any input or state left from an earlier showing.
  this.pane = new Part();
  this.pane.visible = false;
  this.pane.paneWidth = this.width - 10;
  this.layout();
  this.pane.setContent("");
  this.pane.flags = flags;
  this.rightCommand = new MenuEntry(Strings.close,120);
  this.scene = GameCanvas.mapScene;
  GameCanvas.popup = this;
 }

 public final void showWithCallback(String text, Action action, int flags) {
  this.setup(text, flags);
  this.callback = action;
  this.leftCommand = new MenuEntry(Strings.back, this.callback);
  GameCanvas.popup = this;
 }

 public final void addOption(String text, Action action, int flags) {
  this.showWithCallback(text, action, flags);
  this.pane.setActive(true);
 }

 public final void paint(Graphics graphics) {
  GameCanvas.applyClip(graphics);
  GameCanvas.renderer.drawPanel(graphics, GameCanvas.centerX - this.width / 2, GameCanvas.screenHeight - this.height - 5 - (GameCanvas.screenHeight - GameCanvas.softButtons[0].y), this.width, this.height, 0);
  // Centres the text block in the part of the box above the pane and its 8 px gap, then lifts it
  // by half the line count times lineSpacing.
  int textY = GameCanvas.screenHeight - this.height - 5 - (GameCanvas.screenHeight - GameCanvas.softButtons[0].y) + (this.height - this.pane.paneHeight - 8) / 2 - (this.lines.length >> 1) * Layout.lineSpacing - Layout.lineSpacing / 2;
  int line;
  if(this.image != null) {
   // Anchor 3 centres the image on the point. The text moves up by half the image height to make
   // room.
   graphics.drawImage(this.image, GameCanvas.centerX, this.pane.y - this.image.getHeight() / 2 - 5 * Layout.scale, 3);
   textY -= this.image.getHeight() / 2;
  }

  for(line = 0; line < this.lines.length; textY += Layout.lineSpacing) {
   GameCanvas.textFont.drawString(graphics, this.lines[line], GameCanvas.centerX, textY, 2);
   ++line;
  }

  this.pane.draw(graphics);
  if(IconGridScreen.enabled) {
   GameCanvas.applyClip(graphics);
   GameCanvas.renderer.drawBackground(graphics);
   // With IconGridScreen enabled, the renderer draws the buttons in place of the base screen's
   // paint.
   GameCanvas.renderer.drawButtons(graphics, super.rightCommand, super.leftCommand, super.thirdCommand);
  } else {
   super.paint(graphics);
  }

 }

 /**
  * Typed keys go to the input pane while it takes input.
  */
 public final void keyPressed(int key) {
  this.pane.keyPressed(key);
  // Both the pane and the base screen receive every key.
  super.keyPressed(key);
 }

 public final void onScroll(int amount) {
  this.pane.scroll(amount);
 }

 public final void tick() {
  this.pane.update();
  if(this.pane.finished) {
   // The pane's result replaces the third command on each tick once the pane reports finished.
   super.thirdCommand = this.pane.result();
  }

  if(IconGridScreen.enabled && GameCanvas.loadState != 0) {
   GameCanvas.renderer.updateButtons(super.rightCommand, super.leftCommand, super.thirdCommand);
  } else {
   super.tick();
  }

 }
}
