package Pooh;

import java.util.Vector;

/**
 * One conversation of the chat screen: its tab title, the peer, the lines, the unsent draft and
 * the soft keys it shows. The scroll state is static because only the current window is shown.
 */
public class ChatWindow {
	public static int scrollPos;
	public static int scrollTarget;
	public static int scrollVel;
	public static int scrollDelta;
	public static int maxScroll;
	/**
	 * Shared by all windows and reset to the medium font height plus 3 each time a window is made.
	 */
	public static int lineHeight = 15;

	public String title;
	public int peerId;
	public MenuEntry sendCommand;
	public MenuEntry inputCommand;
	public boolean inputVisible;
	public Vector lines = new Vector();
	public String draft = "";
	public boolean unread = false;
	public int viewHeight;
	public int flingSpeed;
	public int dragStart;
	public boolean dragging;
	public int sampleY;
	public long sampleTick = -1L;
	public long ticks;

	/**
	 * sendCommand and inputCommand are the send and input keys; both are null for a read-only window.
	 * Without input the view is one input height taller.
	 */
	public ChatWindow(String title, int peerId, MenuEntry sendCommand, MenuEntry inputCommand, boolean inputVisible) {
		this.title = title;
		this.peerId = peerId;
		this.sendCommand = sendCommand;
		this.inputCommand = inputCommand;
		this.inputVisible = inputVisible;
		if (GameCanvas.mediumFont != null && GameCanvas.mediumFont.height > 0) {
			lineHeight = GameCanvas.mediumFont.height + 3;
		}
		// An estimate from screen metrics, used until refresh can measure the shown panel.
		this.viewHeight = GameCanvas.screenHeight - GameCanvas.messageBarHeight - GameCanvas.bottomPadding - 10
				- (ScreenRouter.margin << 1) - Painter.tabHeight - Layout.headerGap - 40;
		if (!inputVisible) {
			this.viewHeight += 20;
		}
		// Never less than one line, so a very small screen still shows a line.
		if (this.viewHeight < lineHeight) {
			this.viewHeight = lineHeight;
		}
	}

	private boolean isCurrent() {
		return ScreenRouter.instance != null && ScreenRouter.instance.windowAt(ScreenRouter.instance.index) == this;
	}

	/**
	 * Wraps the text to the window width. The current window follows new lines when it was
	 * already at the bottom.
	 */
	public final void addLine(String text) {
		// Read before the new lines are added, so a reader scrolled up is not pulled down.
		boolean atBottom = scrollTarget >= maxScroll;
		// The wrap width is the screen width less both margins and 20 scaled pixels.
		String[] wrapped = GameCanvas.mediumFont.wrap(text, GameCanvas.screenWidth - (ScreenRouter.margin << 1) - 20 * Layout.scale);
		for (int i = 0; i < wrapped.length; ++i) {
			this.lines.addElement(wrapped[i]);
		}
		if (this.isCurrent()) {
			this.refresh();
			if (atBottom) {
				scrollTarget = maxScroll;
			}
		}
	}

	/**
	 * A message from a peer: "sender: text (h:m)".
	 */
	public final void addMessage(String sender, String text) {
		this.addLine(sender + ": " + text + ScreenRouter.timestamp());
	}

	/**
	 * Recomputes the scroll range of this window. While the chat screen shows, the view is the
	 * tab panel below its tabs, less the input box when there is one. Five pixels under the last
	 * line stay visible.
	 */
	public void refresh() {
		Painter painter = Painter.getInstance();
		if (ScreenRouter.instance != null && GameCanvas.currentScreen == ScreenRouter.instance && painter.height > 0) {
			int height = painter.height - Painter.tabHeight - Layout.headerGap - 10;
			if (this.inputVisible && ScreenRouter.inputBox != null) {
				height -= ScreenRouter.inputBox.height;
			}
			if (height >= lineHeight) {
				this.viewHeight = height;
			}
		}
		// For example, 10 lines at 15 pixels plus 5, in a 100-pixel view, gives 55.
		maxScroll = this.lines.size() * lineHeight + 5 - this.viewHeight;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}

	/**
	 * Shown again after a tab switch: any drag or fling of before is dropped and the view starts at
	 * the top, from where it eases to the target.
	 */
	public final void activate() {
		this.dragging = false;
		this.flingSpeed = 0;
		// -1 means no drag sample has been taken yet.
		this.sampleTick = -1L;
		this.refresh();
		// The scroll state is static and shared by all windows, so it has to be reset on every
		// switch.
		scrollPos = 0;
		scrollVel = 0;
	}
}
