package Pooh;

public final class ScreenGrid
{
	// Where the marker is drawn, which spin pattern it runs (tileWidth) and the face it shows once
	// revealed (tileHeight); tileRows steps through the pattern and tileCols is the face drawn.
	int originX;
	int tileRows;
	int tileCols;
	int originY;
	int tileWidth;
	int tileHeight;

	static int[][] cornerTable={
			{ 6, 0, 7, 1, 6, 2, 7, 3},
			{ 6, 5, 7, 4, 6, 3, 7, 2},
			{ 7, 4,6,1,7,3,6, 5},
	};
	
	boolean dirty;
	// Face size in the marker strip: speed is its width, delay its height.
	static byte delay;
	static byte speed;

	public ScreenGrid(int x, int y, int width, int height)
	{
		this.originX = x;
		this.originY = y;
		this.tileWidth = width;
		this.tileHeight = height;
		this.dirty = false;
			
		// Base cell size is static, so every new grid resets it for all grids; scale 2 uses 108 by
		// 108.
		speed=50;
		
		delay=54;
		
		// double-size layout
		if (Layout.scale==2)
		{
			speed=108;
			delay=108;
		}
	}
}
