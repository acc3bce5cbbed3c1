/*
 * A map entity of type 8 that draws a sign image with a text label above it and an effect sprite
 * between them, both bobbing with a frame counter that advanceFrame cycles from 0 to 7.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends MapEntity {
	private byte frame;
	private String label;

	public FrameSprite(String label, int x, int y) {
		type = 8;
		super.x = x;
		this.y = y;
		this.label = label;
		this.frame = (byte) MathUtil.random(8);
	}

	public final void advanceFrame() {
		frame++;
		if(frame >= 8) {
			frame = 0;
		}
	}

	/**
	 * Draws only when profile flag 1 isn't 1, no transition runs, and the chat screen isn't
	 * current. The scaled point must also lie inside the camera view, with 10 pixels of slack
	 * below. frame/2 lifts the effect and label by 0 to 3 units.
	 */
	public final void draw(Graphics g) {
		if(Profile.getInstance().flags[1] != 1 && GameCanvas.transition == null &&
				super.x * Scale.factor >= Camera.getInstance().x && super.x * Scale.factor <= Camera.getInstance().x + GameCanvas.screenWidth &&
				y * Scale.factor >= Camera.getInstance().y && y * Scale.factor <= Camera.getInstance().y + GameCanvas.screenHeight + 10 &&
				GameCanvas.currentScreen != ChatScreen.getInstance()) {
			g.drawImage(Display2.signImage, (super.x * Scale.factor), (y * Scale.factor), 3);
			if(GameState.getInstance().effectSprite != null) {
				GameState.getInstance().effectSprite.drawFrame(0, (super.x * Scale.factor),
						((y - 10 +(frame/2)) * Scale.factor),
						0, 33, g);
			}
			GameCanvas.overlayFont.drawString(g, label, (super.x * Scale.factor), ((y - 32 +(frame/2)) * Scale.factor), 2);
		}
	}
}
