package Pooh;

/**
 * The floor of the home zone: the map id and one tile byte per cell, row by row.
 */
public final class HomeMap {
	public short id = -1;
	public byte[] data = new byte[0];

	/**
	 * The map is square unless the world map of the same id says otherwise: 100 tiles give 10
	 * columns.
	 */
	public final int columns() {
		if (Display2.mapId == this.id && Display2.mapWidth > 0) {
			return Display2.mapWidth;
		}
		int n = 1;
		// Smallest n with n * n covering the tiles: 90 tiles give 10 columns, none give 1.
		while (n * n < this.data.length) {
			++n;
		}
		return n;
	}

	public final int rows() {
		int columns = this.columns();
		// Rounds up: 90 tiles in 10 columns give 9 rows, 95 give 10.
		return (this.data.length + columns - 1) / columns;
	}

	public final int tileAt(int column, int row) {
		int columns = this.columns();
		if (column < 0 || row < 0 || column >= columns) {
			return -1;
		}
		int index = row * columns + column;
		if (index >= this.data.length) {
			return -1;
		}
		// Read as unsigned, 0..255.
		return this.data[index] & 0xFF;
	}
}
