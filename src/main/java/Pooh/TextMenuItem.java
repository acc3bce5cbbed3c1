package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A menu cell with a code and an icon from the menu icon sheet; the label shows above the grid
 * while the cell is selected. Built with a label alone it is a text row of the popup menu.
 */
public final class TextMenuItem extends MenuEntry
{
	private final int iconIndex;

	public TextMenuItem(String label, int command, int iconIndex)
	{
		super(label, command, iconIndex);
		this.iconIndex = iconIndex;
	}

	public TextMenuItem(String label)
	{
		// Command and icon -1 mark a text row.
		super(label, -1);
		this.iconIndex = -1;
	}

	public final void draw(Graphics g, int x, int y)
	{
		// Without an icon index or a loaded palette the label is drawn instead, centred on x and
		// vertically on y.
		if (iconIndex >= 0 && ScrollMenu.palette != null)
			ScrollMenu.palette.drawFrame(iconIndex, x, y, 0, 3, g);
		else
			GameCanvas.textFont.drawString(g, label, x, y - GameCanvas.textFont.height / 2, 2);
	}
}
