package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The frame picker (60): a grid of the frames the server offers, over the map. Keys or taps move
 * the selection through GameCanvas.scrollController; fire or a tap picks the frame, which the
 * avatar then shows and the world manager sends; the right soft key closes the grid.
 */
public final class Sprite extends Layout {
	public static Sprite instance;
	public int cellSize = 20;
	public int columns = 4;
	public int rows = 3;
	public int[] frameIds = new int[0];
	private BattleManager manager;
	private int selected;

	public static Sprite getInstance() {
		if (instance == null) {
			instance = new Sprite();
		}
		// The cell size follows Layout.scale on every getInstance: 20 at scale 1, 40 at scale 2.
		instance.cellSize = 20 * Layout.scale;
		return instance;
	}

	/**
	 * Opens the grid over the world of this manager.
	 */
	public final void bind(BattleManager manager) {
		this.manager = manager;
		// Each opening starts the selection at the first frame.
		this.selected = 0;
		show();
	}

	public void initCommands() {
		this.leftCommand = new MenuEntry(Strings.select, 1, this);
		this.rightCommand = new MenuEntry(Strings.closeLabel, 0, this);
		this.thirdCommand = null;
	}

	public void onCommand(int command, int index) {
		if (command == 1) {
			pick(this.selected);
		} else {
			close();
		}
	}

	public void setSelectedIndex(int index, boolean silent) {
		super.setSelectedIndex(index, silent);
		// An out-of-range index still reaches super but neither moves the selection nor picks.
		if (index >= 0 && index < this.frameIds.length) {
			this.selected = index;
			// A tap is confirmed silently by the scroller: that picks the frame.
			if (silent && GameCanvas.hasPointer) {
				pick(index);
			}
		}
	}

	public void handleInput() {
		if (GameCanvas.consumeKeyPressed(5)) {
			pick(this.selected);
			return;
		}
		super.handleInput();
	}

	private void pick(int index) {
		if (index < 0 || index >= this.frameIds.length) {
			return;
		}
		int frame = this.frameIds[index];
		// The grid closes before the pose is set and the command is sent.
		close();
		Globals.player.setPose((byte) frame);
		BattleManager.sendCommand(frame);
	}

	public void close() {
		// The scroller is switched off first, so it stops driving this grid.
		GameCanvas.scrollController.active = false;
		// The grid returns to the manager's screen only while it is itself on screen. Otherwise it
		// falls back to the normal close.
		if (this.manager != null && GameCanvas.currentScreen == this) {
			this.manager.show();
		} else {
			super.close();
		}
	}

	public void update() {
		if (this.manager != null) {
			this.manager.update();
		}
		super.update();
	}

	public void paintScreen(Graphics g) {
		if (this.manager != null) {
			this.manager.paintScene(g);
		}
		GameCanvas.applyClip(g);
		// 5 px of margin on each side: 4 columns of 20 give a panel 90 wide.
		int width = this.cellSize * this.columns + 10;
		int height = this.cellSize * this.rows + 10;
		int left = GameCanvas.centerX - width / 2;
		int top = GameCanvas.centerY - this.cellSize * this.rows / 2 - 5;
		Renderer.drawPanel(g, left, top, width, height);
		int x0 = left + 5;
		int y0 = top + 5;
		g.setClip(x0, y0, this.cellSize * this.columns, this.cellSize * this.rows);
		// Rows scroll by the scroller's offset inside the clip. The shift is undone after the loop
		// so later drawing is not moved.
		g.translate(0, -TouchScroller.scrollX2);
		for (int i = 0; i < this.frameIds.length; i++) {
			// The cell position comes from the index. With 4 columns, index 5 is column 1, row 1.
			int cx = x0 + i % this.columns * this.cellSize;
			int cy = y0 + i / this.columns * this.cellSize;
			if (i == this.selected) {
				g.setColor(0xFFD040);
				g.drawRect(cx, cy, this.cellSize - 1, this.cellSize - 1);
			}
			ImageBank.drawIcon(g, this.frameIds[i], cx + this.cellSize / 2, cy + this.cellSize / 2, 3);
		}
		g.translate(0, TouchScroller.scrollX2);
		super.paintScreen(g);
	}
}
