package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen list of menu entries under a title, drawn over the screen it was opened from.
 * Up and down move the highlight, fire or the right key runs the entry, the left key goes back.
 */
public final class MenuScreen extends Layout {
	public static MenuScreen instance;
	private String title = "";
	private Vector entries = new Vector();
	private Layout parent;
	private int scrollTop;
	private int rowHeight;

	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	public MenuScreen() {
		this.rowHeight = Layout.defaultRowHeight;
	}

	/**
	 * Shows the entries over the current screen, the first one selected.
	 */
	public final void setItems(String title, Vector entries) {
		this.title = title != null ? title : "";
		this.entries = entries != null ? entries : new Vector();
		this.selectedIndex = 0;
		this.scrollTop = 0;
		if (GameCanvas.currentScreen != this) {
			this.parent = GameCanvas.currentScreen;
		}
		this.show();
	}

	public final void initCommands() {
		this.rowHeight = Layout.defaultRowHeight;
		this.leftCommand = new MenuEntry(Strings.backLabel, 0);
		this.rightCommand = new MenuEntry(Strings.selectLabel, 1);
		this.thirdCommand = this.rightCommand;
	}

	private int visibleRows() {
		int rows = (GameCanvas.screenHeight - Layout.bottomBarHeight - 3 * this.rowHeight) / this.rowHeight;
		return rows < 1 ? 1 : rows;
	}

	private int top() {
		return Layout.topOffset + this.rowHeight + Layout.padding;
	}

	/**
	 * 0 goes back to the screen beneath, 1 runs the selected entry.
	 */
	public final void handleCommand(int command, int index) {
		switch (command) {
			case 0:
				this.back();
				break;
			case 1:
				if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
					((MenuEntry) this.entries.elementAt(this.selectedIndex)).activate();
				}
				break;
		}
	}

	private void back() {
		Layout screen = this.parent;
		this.parent = null;
		if (screen != null && screen != this) {
			screen.show();
		} else {
			BattleManager.getInstance().show();
		}
	}

	private void select(int index) {
		int size = this.entries.size();
		if (size == 0) {
			return;
		}
		if (index < 0) {
			index = size - 1;
		}
		if (index >= size) {
			index = 0;
		}
		this.selectedIndex = index;
		this.highlightHidden = false;
		int rows = this.visibleRows();
		if (index < this.scrollTop) {
			this.scrollTop = index;
		} else if (index >= this.scrollTop + rows) {
			this.scrollTop = index - rows + 1;
		}
	}

	public final void handleInput() {
		if (GameCanvas.consumeKeyPressed(2)) {
			this.select(this.selectedIndex - 1);
		} else if (GameCanvas.consumeKeyPressed(8)) {
			this.select(this.selectedIndex + 1);
		}
		// A tap selects a row; a tap on the selected row runs it.
		if (GameCanvas.pointerReleasedFlag) {
			int row = (GameCanvas.pointerY - this.top()) / this.rowHeight;
			if (GameCanvas.pointerY >= this.top() && row < this.visibleRows() && this.scrollTop + row < this.entries.size()) {
				GameCanvas.pointerReleasedFlag = false;
				if (this.scrollTop + row == this.selectedIndex) {
					this.handleCommand(1, this.selectedIndex);
				} else {
					this.select(this.scrollTop + row);
				}
			}
		}
		super.handleInput();
	}

	public final void paint(Graphics g) {
		if (this.parent != null) {
			this.parent.paintBackground(g);
		}
		GameCanvas.applyClip(g);
		int width = GameCanvas.screenWidth - (Layout.margin << 2);
		int x = Layout.margin << 1;
		int rows = this.visibleRows();
		int shown = this.entries.size() - this.scrollTop;
		if (shown > rows) {
			shown = rows;
		}
		Renderer.drawPanel(g, x, Layout.topOffset, width, this.top() - Layout.topOffset + (shown < 1 ? 1 : shown) * this.rowHeight + Layout.padding);
		GameCanvas.textFont.drawString(g, this.title, GameCanvas.screenWidth / 2, Layout.topOffset + Layout.padding, 17);
		for (int i = 0; i < shown; ++i) {
			int index = this.scrollTop + i;
			int y = this.top() + i * this.rowHeight;
			if (index == this.selectedIndex && !this.highlightHidden) {
				Renderer.drawHighlight(g, x + 2, y, width - 4, this.rowHeight);
			}
			MenuEntry entry = (MenuEntry) this.entries.elementAt(index);
			GameCanvas.textFont.drawString(g, entry.label, x + Layout.padding, y + (this.rowHeight - Layout.fontHeight) / 2, 20);
		}
		super.paint(g);
	}
}
