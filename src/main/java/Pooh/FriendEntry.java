package Pooh;

/**
 * One row of a kind 0 server list: an icon id, a name and a line of text. The text scrolls
 * sideways when it is wider than the row.
 */
public final class FriendEntry {
	public int id;
	public int friendId;
	public String name;
	public String text;
	public int width;
	public int textWidth;
	/**
	 * Starting at -20 makes new text rest at its start for 10 calls too.
	 */
	public int scrollOffset = -20;

	/**
	 * Moves the text 2 px per call while it is wider than viewWidth. After the end it restarts at
	 * -20, so the text rests at its start for 10 calls.
	 */
	public final void updateScroll(int viewWidth) {
		// A textWidth of 0 means not yet measured. Changing text needs textWidth set back to 0.
		if (this.textWidth == 0 && this.text != null) {
			this.textWidth = GameCanvas.mediumFont.stringWidth(this.text);
		}
		if (this.textWidth <= viewWidth) {
			this.scrollOffset = 0;
			return;
		}
		this.scrollOffset += 2;
		// For example, 150 px text in a 100 px view steps from -20 up to 50, then restarts.
		if (this.scrollOffset > this.textWidth - viewWidth) {
			this.scrollOffset = -20;
		}
	}
}
