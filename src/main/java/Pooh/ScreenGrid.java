package Pooh;

public final class ScreenGrid
{
	// Where the marker is drawn, which spin pattern it runs (pattern) and the face it shows once
	// revealed (face); step walks through the pattern and frame is the face drawn.
	int originX;
	int step;
	int frame;
	int originY;
	int pattern;
	int face;

	static int[][] patterns={
			{ 6, 0, 7, 1, 6, 2, 7, 3},
			{ 6, 5, 7, 4, 6, 3, 7, 2},
			{ 7, 4,6,1,7,3,6, 5},
	};
	
	boolean revealed;
	// Face size in the marker strip: faceWidth is its width, faceHeight its height.
	static byte faceHeight;
	static byte faceWidth;

	public ScreenGrid(int x, int y, int pattern, int face)
	{
		this.originX = x;
		this.originY = y;
		this.pattern = pattern;
		this.face = face;
		this.revealed = false;
			
		// Base cell size is static, so every new grid resets it for all grids; scale 2 uses 108 by
		// 108.
		faceWidth=50;
		
		faceHeight=54;
		
		// double-size layout
		if (Layout.scale==2)
		{
			faceWidth=108;
			faceHeight=108;
		}
	}
}
