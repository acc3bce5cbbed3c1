/*
 * A menu entry whose icon is image 64 when the land status level is above 0, and 63 otherwise.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class IconPanel extends MenuEntry
{
	IconPanel(String s)
	{
		super(s, 13);
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (ActionHandler.landStatus.level > 0)
		{
			ImageBank.drawIcon(g, 64, x, y, 3);
		}
		else
		{
			ImageBank.drawIcon(g, 63, x, y, 3);
		}
	}
}
