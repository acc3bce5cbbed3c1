/*
 * Treats an image as a grid of equal cells. drawTile picks a cell by row and column, and drawFrame
 * picks it by one index counted along each row in turn. createIcons paints such a sheet, eight
 * cells to a row, and wraps it the same way. A cell outside the grid draws nothing.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon sheet laid out as a grid of equal cells, read left to right and top to bottom.
 */
public final class Palette
{
	public Image image;
	public int cellWidth;
	public int cellHeight;
	public int columns;
	public int rows;

	public Palette(Image image, int cellWidth, int cellHeight)
	{
		this.image = image;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		// Integer division drops any partial cell at the right or bottom edge. Columns is raised
		// to at least 1 so drawFrame's index % columns cannot divide by zero, but rows is not.
		columns = image.getWidth() / cellWidth;
		rows = image.getHeight() / cellHeight;
		if (columns < 1)
			columns = 1;
	}

	/**
	 * count generated icons, each a rounded tile in its own colour with a simple mark, for menus
	 * whose icon sheet is not shipped.
	 */
	public static Palette createIcons(int count, int size)
	{
		int cols = 8;
		// Rounds up: 10 icons give (10 + 7) / 8 = 2 rows.
		int rowCount = (count + cols - 1) / cols;
		Image img = Image.createImage(cols * size, rowCount * size);
		Graphics g = img.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, cols * size, rowCount * size);
		for (int i = 0; i < count; i++)
		{
			int x = i % cols * size;
			int y = i / cols * size;
			// For example, i = 3 gives hue 141, which falls in the middle band, so the colour is
			// 0x30a040 + 21 = 0x30a055.
			int hue = i * 47 % 360;
			int color = hue < 120 ? 0xd0a020 + (hue << 8) : hue < 240 ? 0x30a040 + (hue - 120) : 0x4060c0 + ((hue - 240) << 16);
			g.setColor(color & 0xffffff);
			g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, size / 3, size / 3);
			g.setColor(0x3a2308);
			g.drawRoundRect(x + 1, y + 1, size - 3, size - 3, size / 3, size / 3);
			g.setColor(0xffffff);
			int m = size / 4;
			// The white mark cycles circle, square, triangle, cross.
			switch (i % 4)
			{
			case 0:
				g.fillArc(x + m, y + m, size - 2 * m, size - 2 * m, 0, 360);
				break;
			case 1:
				g.fillRect(x + m, y + m, size - 2 * m, size - 2 * m);
				break;
			case 2:
				g.fillTriangle(x + size / 2, y + m, x + m, y + size - m, x + size - m, y + size - m);
				break;
			default:
				g.fillRect(x + m, y + size / 2 - 1, size - 2 * m, 3);
				g.fillRect(x + size / 2 - 1, y + m, 3, size - 2 * m);
			}
		}
		return new Palette(img, size, size);
	}

	public final void drawTile(int row, int column, int x, int y, int anchor, Graphics g)
	{
		if (row < 0 || row >= rows || column < 0 || column >= columns)
			return;
		g.drawRegion(image, column * cellWidth, row * cellHeight, cellWidth, cellHeight, 0, x, y, anchor);
	}

	public final void drawFrame(int index, int x, int y, int transform, int anchor, Graphics g)
	{
		if (index < 0 || index >= rows * columns)
			return;
		// With 8 columns, index 10 reads column 2 of row 1.
		g.drawRegion(image, index % columns * cellWidth, index / columns * cellHeight, cellWidth, cellHeight, transform, x, y, anchor);
	}

	public final void drawIcon(int row, int x, int y, int column, int anchor, Graphics g)
	{
		drawTile(row, column, x, y, anchor, g);
	}
}
