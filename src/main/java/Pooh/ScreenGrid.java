package Pooh;

public final class ScreenGrid
{
	int x;
	int cellWidth;
	int cellHeight;
	int y;
	int width;
	int height;

	static int[][] patterns={
			{ 6, 0, 7, 1, 6, 2, 7, 3},
			{ 6, 5, 7, 4, 6, 3, 7, 2},
			{ 7, 4,6,1,7,3,6, 5},
	};
	
	boolean active;
	static byte baseHeight;
	static byte baseWidth;

	public ScreenGrid(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.active = false;
			
		// Base cell size is static, so every new grid resets it for all grids; scale 2 uses 108 by
		// 108.
		baseWidth=50;
		
		baseHeight=54;
		
		// double-size layout
		if (Layout.scale==2)
		{
			baseWidth=108;
			baseHeight=108;
		}
	}
}
