/*
 * Popup panel, created lazily, that lists lines of text in a box. onShow makes it the active popup
 * only when it has lines, and paint draws the box and then each line one lineHeight below the
 * last. Command 0 closes the popup and drops the shared instance, so the next getInstance builds a
 * fresh panel.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TooltipPanel extends BaseScreen {
	private static TooltipPanel instance;

	public int top = 0;
	public int left;
	public int height;
	public int width;
	public String title = "";
	public int minWidth;
	public Vector lines;
	public MenuEntry backItem;

	public static TooltipPanel getInstance() {
		if (instance == null) instance = new TooltipPanel();
		return instance;
	}

	public final void onCommand(int menuId) {
		switch (menuId) {
			case 0:
				GameCanvas.closePopup();
				instance = null;
				break;
		}
	}

	public TooltipPanel() {
		// The close entry uses command id 0, the only id onCommand handles.
		backItem = new MenuEntry(Strings.closeLabel, 0);
	}

	public final void onShow() {
		if (lines == null || lines.size() <= 0) return;
		GameCanvas.popup = this;
	}

	/**
	 * The panel's soft commands: the screen's menu entry on the left, close on the right.
	 */
	public final void tick() {
		leftCommand = menu;
		rightCommand = backItem;
		super.tick();
	}

	public final void paint(Graphics g) {
		GameCanvas.renderer.drawBox(g, left, top, width, height, 0);
		int py = top + MenuLayout.headerHeight + (5 + BaseCanvas.baseline - BaseCanvas.lineHeight / 2);
		for (int i = 0; i < lines.size(); i++) {
			// Each line needs at least one character, since substring(0, 1) throws on an empty
			// string; a leading "0" is stripped before the line is drawn.
			String ss;
			// lines starting with "0" are drawn centred with the rest of the text
			if ((ss = (String)lines.elementAt(i)).substring(0, 1).equals("0"))
				GameCanvas.overlayFont.drawNumber(g, ss.substring(1), left + width / 2,
						py + 3 + BaseCanvas.lineHeight / 2 - BaseCanvas.fontHeight / 2, 2);
			else GameCanvas.textFont.drawText(g, ss, left + 15, py + 3, 0);
			py += BaseCanvas.lineHeight;
		}
		super.paint(g);
	}
}
