/*
 * Draws frames cut from one image, with each frame width by height stacked down the image, so
 * frameCount is the image height divided by height. drawFrame and the two column methods skip
 * indexes outside 0 to frameCount-1. The column methods step across by width and down by row, but
 * check only the column. drawFrameSimple has no check and uses anchor 0.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	public int width;
	public int height;
	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	public Image image;

	public SpriteSheet(Image image, int width, int height)
	{
		this.image = image;
		this.width = width;
		this.height = height;
		this.frameWidth = width;
		this.frameHeight = height;
		// Integer division: a 100-pixel image with height 24 gives 4 frames, and the leftover 4
		// pixels form no frame.
		this.frameCount = (image.getHeight() / height);
	}

	public static SpriteSheet load(String spriteId, int width, int height)
	{
		Image image = ImageBundle.loadImage(spriteId);
		return new SpriteSheet(image, width, height);
	}

	public final void drawFrame(int index, int x, int y, int transform, int anchor, Graphics g)
	{
		if ((index < 0) || (index >= this.frameCount))
			return;

		g.drawRegion(this.image, 0, index * this.height, this.width, this.height, transform, x, y, anchor);
	}

	public final void drawFrameSimple(int index, int x, int y, int transform, Graphics g)
	{
		g.drawRegion(this.image, 0, index * this.height, this.width, this.height, transform, x, y, 0);
	}

	public final void drawColumn(int column, int row, int x, int y, Graphics g)
	{
		if ((column < 0) || (column >= this.frameCount))
			return;

		g.drawRegion(this.image, column * this.width, row * this.height, this.width, this.height, 0, x, y, 0);
	}

	public final void drawColumnClipped(int column, int row, int x, int y, int anchor, Graphics g)
	{
		if ((column < 0) || (column >= this.frameCount))
			return;
		g.drawRegion(this.image, column * this.width, row * this.height, this.width, this.height, 0, x, y, anchor);
	}
}
