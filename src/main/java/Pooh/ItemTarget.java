package Pooh;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A single shared screen that shows a list of players decoded from byte blobs. refresh and
 * restoreFromCache take a blob from cache, and parseFriends decodes its header, rows and commands.
 * setFriends then installs the rows into the static friends vector and lays them out. The list
 * stored under cacheKey is also kept as cachedFriends. paint draws either FriendEntry rows (mode
 * 5) or PlayerSlot rows (modes 0 and 6), scrolled by TouchScroller and a horizontal marquee on the
 * selected row. Soft keys carry codes that handleCommand routes to handleAction or handleKey.
 */
public final class ItemTarget extends Layout {
	/**
	 * 5 means FriendEntry rows, 6 means PlayerSlot rows of another list, and 0 means the list
	 * stored under cacheKey. paint and setFriends branch on this value.
	 */
	private int mode = 0;
	/**
	 * The rows on screen. setFriends replaces them, and close action 1 sets them to null.
	 */
	public static Vector friends = new Vector();
	private MenuEntry closeCommand;
	/**
	 * Rows of the last cacheKey list. findFriendById and action 4 read them. They are null until
	 * such a list is parsed and again after clearCache.
	 */
	public static Vector cachedFriends;
	private int rowHeight;
	/**
	 * Read only by setFriends in mode 0. A value of 1 starts the last battle, 2 requests list 1
	 * instead of showing. It always resets to 0.
	 */
	public static byte pendingAction = 0;
	public static boolean loading = false;
	public int selectedIndex;
	public static String cacheKey = "friendlist";
	/**
	 * Raw list bytes by key; restoreFromCache parses from here.
	 */
	public static Hashtable cache = new Hashtable();
	/**
	 * Set by refresh(true) so that the next parse keeps retryItem instead of replacing it. Cleared
	 * at the end of each parse.
	 */
	private boolean pendingRefresh = false;
	private String title;
	private boolean selectionHidden = false;
	/**
	 * Marquee offset of the selected row's long text. It grows by 2 each paint and counts as 0
	 * while negative, so -20 holds the text still for ten frames before it scrolls.
	 */
	private int scrollOffset = -20;
	MenuEntry retryItem;
	public static ItemTarget instance;
	/**
	 * Screen painted behind the list and shown again on close; when null, BattleManager takes both
	 * roles.
	 */
	public Layout returnScreen;

	public static ItemTarget getInstance() {
		if (instance == null)
			instance = new ItemTarget();
		return instance;
	}

	public void show() {
		this.selectedIndex = 0;
		// Code 1 matches the close branch of handleAction.
		this.closeCommand = new MenuEntry(Strings.friendsLabel, 1);
		thirdCommand = this.closeCommand;
		returnScreen = null;
		// Menu, shop and this screen are not kept as return screens, so leaving toward them paints
		// and returns to BattleManager.
		if ((GameCanvas.currentScreen != MenuScreen.getInstance())
				&& (GameCanvas.currentScreen != ShopScreen.getInstance())
				&& (GameCanvas.currentScreen != getInstance()))
			returnScreen = GameCanvas.currentScreen;
		layoutPanel();
		super.show();
		// When loadState is above zero, the selection highlight starts hidden.
		if (GameCanvas.loadState > 0)
			selectionHidden = true;
	}

	/**
	 * Configures the scroller with x 20, a top below header, footer and gap, the row height, and a
	 * content height of rows times rowHeight. For example, 12 rows of 40 give 480. The scroll bar
	 * range is only set for a non-empty list.
	 */
	public void layoutRows() {
		GameCanvas.scrollController.configure(20,
				Painter.getInstance().headerHeight + Painter.footerHeight
						+ Layout.gap, GameCanvas.screenWidth - 40, rowHeight,
				GameCanvas.screenWidth - 40,
				friends.size() * rowHeight, GameCanvas.screenWidth - 40,
				Painter.getInstance().height - 5
						- (Painter.footerHeight + 2 * Layout.gap),
				friends.size());
		if (friends.size() > 0)
			ScrollBar.getInstance().setRange(
					friends.size() * rowHeight,
					Painter.getInstance().height - 5
							- (Painter.footerHeight + 2 * Layout.gap));
	}

	/**
	 * The panel size depends on loadState; IconGridScreen adds 7 pixels per scale step in the
	 * second case.
	 */
	public void layoutPanel() {
		if (GameCanvas.loadState == 0) {
			Painter.getInstance().layout(title, GameCanvas.screenWidth - 20,
					GameCanvas.clipHeight - GameCanvas.bottomPadding - 20, 1);
		} else {
			Painter.getInstance().layout(
					title,
					GameCanvas.screenWidth - 20 * Layout.scale,
					GameCanvas.screenHeight - GameCanvas.messageBarHeight
							- GameCanvas.bottomPadding - 10
							+ (IconGridScreen.enabled ? 7 * Layout.scale : 0),
					1);
		}
		// headerHeight is reset on every call, and layoutRows and paint use it to place the top of
		// the list.
		Painter.getInstance().headerHeight = (10 + GameCanvas.messageBarHeight);
		// friends is null after the close action, so layoutRows is skipped then.
		if (friends != null)
			layoutRows();
	}

	public ItemTarget() {
		// One row is 40 pixels per scale step; scale 2 gives 80.
		rowHeight = 40 * Layout.scale;
	}

	/**
	 * A confirmed pick of the row that is already selected runs retryItem. An out-of-range index
	 * keeps the old selection but still restarts the marquee.
	 */
	public void selectFriend(int index, boolean flag) {
		if ((flag) && (index == selectedIndex))
			handleCommand(retryItem);
		this.scrollOffset = -20;
		if ((index >= 0) && (index < friends.size()))
			selectedIndex = index;
	}

	public void setSelectionHidden(boolean flag) {
		selectionHidden = flag;
	}

	/**
	 * The list's scroller picks rows through these (a confirmed tap comes with flag set).
	 */
	public void setSelectedIndex(int index, boolean flag) {
		selectFriend(index, flag);
	}

	public void setHighlightHidden(boolean flag) {
		setSelectionHidden(flag);
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (returnScreen != null) {
			returnScreen.paintBackground(g);
		} else
			BattleManager.getInstance().paintBackground(g);
		Painter.getInstance().render(g);
		// From here on, y 0 is the top of the list area below the panel header.
		g.translate(0, Painter.getInstance().headerHeight
				+ Painter.footerHeight + Layout.gap);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int firstVisible;
		// With a scroll of 130 and rows of 40, the first row drawn is 3. On a 320-pixel screen the
		// last bound is 3 + 280/40 + 1 = 11, capped at the list size.
		if ((firstVisible = TouchScroller.savedScrollX / rowHeight) < 0)
			firstVisible = 0;
		int lastVisible;
		if ((lastVisible = firstVisible + (GameCanvas.screenHeight - 40)
				/ rowHeight + 1) > friends.size())
			lastVisible = friends.size();
		if (mode == 5) {
			Graphics canvas = g;
			ItemTarget self = this;
			int rowY = 0 + rowHeight * firstVisible;
			// Each row shifts by -savedScrollX before drawing and shifts back in the loop update,
			// so rows land at rowY minus the scroll while the net translation stays zero.
			for (int row = firstVisible; row < lastVisible; ++row, rowY += self.rowHeight, canvas
					.translate(0, TouchScroller.savedScrollX)) {
				canvas.setClip(10 * Layout.scale + 4 + Layout.scale, 0,
						Painter.getInstance().width - 8 - (Layout.scale << 1),
						Painter.getInstance().height - 5
								- (Painter.footerHeight + 2 * Layout.gap));
				canvas.translate(0, -TouchScroller.savedScrollX);
				FriendEntry entry = (FriendEntry) ItemTarget.friends
						.elementAt(row);
				int textOffset = 0;
				if ((!self.selectionHidden) && (row == self.selectedIndex)) {
					GameCanvas.renderer.drawHighlight(canvas, 10 * Layout.scale
							+ 3 + 2 * Layout.scale, rowY + 2,
							GameCanvas.screenWidth - 20 * Layout.scale - 6
									- 4 * Layout.scale, self.rowHeight - 4);
					// Text wider than the panel minus 40 scrolls 2 pixels a frame and wraps back
					// to -20 once it passes the overflow.
					if (entry.width > (Painter.getInstance().width - 40)) {
						self.scrollOffset += 2;
						if (self.scrollOffset > (entry.width - (Painter
								.getInstance().width - 40)))
							self.scrollOffset = -20;
					}
					if ((textOffset = self.scrollOffset) < 0)
						textOffset = 0;
				}
				// The icon's width plus 4 of padding pushes the name to the right of the icon.
				int iconWidth = ImageBank.getInfo((short) entry.id).width + 4;
				ImageBank.drawIcon(canvas, entry.id, 10 * Layout.scale + 10
						+ iconWidth / 2, rowY + self.rowHeight / 2
						- 12 * Layout.scale + Layout.iconPad / 2, 3);
				GameCanvas.textFont.drawText(canvas, entry.name, 10 * Layout.scale
						+ 10 + iconWidth, rowY + self.rowHeight / 2
						- 12 * Layout.scale, 0);
				GameCanvas.mediumFont.drawText(canvas, entry.text, 10
						* Layout.scale + 10 - textOffset, rowY
						+ self.rowHeight / 2 + 3 * Layout.scale, 0);
			}
		} else if ((mode == 6) || (mode == 0)) {
			Graphics canvas = g;
			ItemTarget self = this;
			int rowY = 0 + rowHeight * firstVisible;
			for (int row = firstVisible; row < lastVisible; ++row, rowY += self.rowHeight, canvas
					.translate(0, TouchScroller.savedScrollX)) {
				canvas.setClip(
						10 * Layout.scale + 4,
						0,
						Painter.getInstance().width - 8,
						Painter.getInstance().height - 5
								- (Painter.footerHeight + 2 * Layout.gap));
				canvas.translate(0, -TouchScroller.savedScrollX);
				PlayerSlot info = (PlayerSlot) ItemTarget.friends
						.elementAt(row);
				int scrollPos = 0;
				if ((!self.selectionHidden) && (row == self.selectedIndex)) {
					GameCanvas.renderer.drawHighlight(canvas, 10 * Layout.scale
							+ 3 + 2 * Layout.scale, rowY + 2,
							GameCanvas.screenWidth - 20 * Layout.scale - 6
									- 4 * Layout.scale, self.rowHeight - 4);
					int fullValueWidth;
					// For PlayerSlot rows the marquee measures the value text against the panel
					// width minus 57, plus 30 for each scale step above 1.
					if ((fullValueWidth = GameCanvas.mediumFont
							.measureText(info.valueText)) > (Painter
							.getInstance().width - (57 + (Layout.scale - 1)
							* 30))) {
						self.scrollOffset += 2;
						if (self.scrollOffset > (fullValueWidth - (Painter
								.getInstance().width - (57 + (Layout.scale - 1)
								* 30))))
							self.scrollOffset = -20;
					}
					if ((scrollPos = self.scrollOffset) < 0)
						scrollPos = 0;
				}

				info.draw(canvas, 10 * Layout.scale + 25 + (Layout.scale - 1)
						* 20, rowY + (1 * self.rowHeight) - 5 * Layout.scale,
						false);

				int iconItemW = 0;
				int leftIconWidth = 0;
				// -1 marks a missing icon. A left icon takes 6 pixels per scale step, and the name
				// then moves right by twice that.
				if (info.leftIcon != -1) {
					leftIconWidth = 6 * Layout.scale;

					ImageBank.drawIcon(canvas, info.leftIcon, 60 + leftIconWidth
							+ (Layout.scale - 1) * 30, rowY
							+ self.rowHeight / 2 - 12 * Layout.scale
							+ Layout.iconPad / 2, 3);
				}

				int nameX = 60 + (Layout.scale - 1) * 30;
				// The clip starts at the name column. Its y equals savedScrollX because the canvas
				// is currently shifted by -savedScrollX, which puts the clip at the list top.
				canvas.setClip(nameX, TouchScroller.savedScrollX,
						Painter.getInstance().width - (47 + (Layout.scale - 1)
								* 30),
						Painter.getInstance().height - 5
								- (Painter.footerHeight + 2 * Layout.gap));
				
				GameCanvas.textFont.drawText(canvas, info.nameText, 60
						+ 2 * leftIconWidth + (Layout.scale - 1) * 30, rowY
						+ self.rowHeight / 2 - 12 * Layout.scale, 0);

				if (info.rightIcon != -1) { 
					// The right icon follows the measured width of the name.
					ImageBank.drawIcon(canvas, info.rightIcon, 60
							+ 6 * Layout.scale + 2 * leftIconWidth
							+ (Layout.scale - 1) * 30 + GameCanvas.textFont.measureText(info.nameText),
							rowY + self.rowHeight / 2 - 12 * Layout.scale
							+ Layout.iconPad / 2, 3);
				}

				if (info.extraIcon != -1) {
					iconItemW = 12 * Layout.scale;
					// The extra icon scrolls with the value text and pushes that text right by 12
					// pixels per scale step.
					ImageBank.drawIcon(canvas, info.extraIcon, 60 - scrollPos
							+ (Layout.scale - 1) * 30 + 6 * Layout.scale,
							rowY + self.rowHeight / 2 + 3 * Layout.scale
							+ Layout.rowPad / 2, 3);
				}
				GameCanvas.mediumFont.drawText(canvas, info.valueText, 60
						- scrollPos + (Layout.scale - 1) * 30 + iconItemW,
						rowY + self.rowHeight / 2 + 3 * Layout.scale, 0);
			}

		}
		// The scroll bar is drawn at the right edge after the translation above, so it scrolls in
		// list coordinates.
		ScrollBar.getInstance().draw(
				g,
				GameCanvas.screenWidth - 10 * Layout.scale - 9
						- Layout.scale);
		GameCanvas.applyClip(g);
		if (IconGridScreen.enabled)
			IconGridScreen.paintScreen(g, leftCommand, rightCommand, thirdCommand);
		else
			super.paint(g);
	}

	public void drawOverlay() {
		// Soft keys come from the renderer only in icon-grid mode with a non-zero loadState.
		if ((IconGridScreen.enabled) && (GameCanvas.loadState != 0))
			GameCanvas.renderer.drawSoftKeys(leftCommand, rightCommand,
					thirdCommand);
		else
			super.drawOverlay();
	}

	public void update() {
		updateScroll();
		super.update();
	}

	/**
	 * The screen behind keeps scrolling too; the scroll bar then follows the touch scroller's two
	 * values.
	 */
	public void updateScroll() {
		if (returnScreen != null)
			returnScreen.updateScroll();
		ScrollBar.getInstance().setPosition(
				TouchScroller.savedScrollX,
				TouchScroller.scrollX2);
	}

	private void setFriends(Vector list, Layout previous) {
		// The previous screen only becomes the return screen when this screen is not already
		// current.
		if (GameCanvas.currentScreen != getInstance())
			this.returnScreen = previous;
		switch (this.mode) {
		case 0:
			// In mode 0 the list is cached as cachedFriends and pendingAction decides what
			// follows. With no pending action, the screen is shown if needed.
			loading = true;
			cachedFriends = list;
			if (pendingAction == 1) {
				BattleManager.getInstance();
				BattleManager.startBattle(BattleManager.lastBattleId);
			} else if (pendingAction == 2) {
				loading = false;
				GameCanvas.showDefaultDialog();
				Network.getInstance().requestList(1);
			} else if (GameCanvas.currentScreen != this)
				show();
			pendingAction = 0;
			break;
		default:
			break;
		}
		friends = null;
		friends = list;
		// Rows in any mode other than 5 are treated as PlayerSlot and reset, then refreshed.
		if (this.mode != 5) {
			for (int i = 0; i < friends.size(); ++i) {
				PlayerSlot slot = (PlayerSlot) friends
						.elementAt(i);
				slot.reset();
				slot.refresh();
			}
		}
		// Selection returns to the top, and the close entry comes back to the third soft key that
		// action 1 cleared.
		this.selectedIndex = 0;
		thirdCommand = this.closeCommand;
		layoutRows();
	}

	/**
	 * Without a cached list, it shows the default dialog and opens the main menu instead.
	 * withRetry keeps a retry entry with code 4 for the next parse; it becomes the right soft key
	 * only when loadState is 0.
	 */
	public void refresh(boolean withRetry) { 
		this.mode = 0;
		if (cachedFriends == null) {
			GameCanvas.showDefaultDialog();
			MainMenu.getInstance().open();
		} else {
			this.returnScreen = GameCanvas.currentScreen;
			restoreFromCache(cacheKey);
			if (GameCanvas.currentScreen != this)
				show();
		}
		if (withRetry) {
			this.pendingRefresh = true;
			this.retryItem = new MenuEntry(Strings.retryLabel, 4);
			if (GameCanvas.loadState == 0)
				this.rightCommand = this.retryItem;
		}
	}

	/**
	 * Linear search by player id that returns null when there is no match. cachedFriends must not
	 * be null.
	 */
	public static PlayerSlot findFriendById(int playerId) {
		int size = cachedFriends.size();
		for (int j = 0; j < size; ++j) {
			PlayerSlot slot = (PlayerSlot) cachedFriends
					.elementAt(j);
			if (slot.playerId == playerId)
				return slot;
		}
		return null;
	}

	/**
	 * The popup closes even when the key holds no data; the method then returns false without
	 * touching the list.
	 */
	public boolean restoreFromCache(String key) {
		byte[] data = (byte[]) cache.get(key);
		GameCanvas.closePopup();
		if (data == null)
			return false;
		parseFriends(data, key);
		return true;
	}

	/**
	 * Layout: UTF title, int list id, byte kind, byte category and short row count. Kind 0 rows
	 * are a short id and two UTF strings. Other rows are a byte skill count with that many shorts,
	 * an int player id, a short left icon, two more icon shorts only for cacheKey, and two UTF
	 * strings. Then come a byte command count and (byte id, UTF label) pairs. On an IOException
	 * the rest is skipped, and changes already made remain.
	 */
	public void parseFriends(byte[] data, String key) {
		String[] commandLabels = null;
		byte[] commandIds = null;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(
				data);
		DataInputStream in = new DataInputStream(
				byteStream);
		try {
			String header = in.readUTF();
			int listId = in.readInt();
			byte kind = in.readByte();
			byte category = in.readByte();
			short count = in.readShort();
			Vector entries = new Vector();
			if (kind == 0) {
				this.mode = 5;
				for (int i1 = 0; i1 < count; ++i1) {
					FriendEntry friendEntry = new FriendEntry();
					friendEntry.id = in.readShort();
					friendEntry.name = in.readUTF();
					friendEntry.text = in.readUTF();
					friendEntry.width = GameCanvas.mediumFont
							.measureText(friendEntry.text);
					entries.addElement(friendEntry);
				}
			} else {
				this.mode = 6;
				for (int i1 = 0; i1 < count; ++i1) {
					PlayerSlot slot = new PlayerSlot();
					slot.index  = 0;
					int skillCount = in.readByte(); 
					slot.skills = new Vector();
					for (int ii = 0; ii < skillCount; ii++) {
						ItemInfo item = new ItemInfo(
								in.readShort());
						slot.addSkill(item);
					}
					slot.playerId = in.readInt();
					slot.leftIcon = in
							.readShort();
					// Only the cacheKey list carries right and extra icons; rows of other lists
					// keep whatever PlayerSlot starts with.
					if (key.equals(cacheKey)) {
						slot.rightIcon = in
								.readShort();
						slot.extraIcon = in
								.readShort();
					}
					slot.nameText = in
							.readUTF();
					slot.name = slot.nameText;
					slot.valueText = in
							.readUTF();
					entries.addElement(slot);
					System.out.println(slot.index + " "
							+ slot.playerId
							+ " "
							+ slot.leftIcon
							+ " "
							+ slot.rightIcon
							+ " "
							+ slot.extraIcon
							+ slot.nameText + " "
							+ slot.valueText);
				}
			}
			int commandCount = in.readByte();
			if (commandCount > 0) {
				commandLabels = new String[commandCount];
				commandIds = new byte[commandCount];
				for (int i1 = 0; i1 < commandCount; ++i1) {
					commandIds[i1] = in.readByte();
					commandLabels[i1] = in.readUTF();
				}
			}
			// Forcing mode 0 makes setFriends store this list as cachedFriends.
			if ((key.equals(cacheKey)))
				this.mode = 0;
			// The rows go in before the title and panel layout, so layoutPanel sizes the scroller
			// for the new list.
			getInstance().setFriends(entries,
					GameCanvas.currentScreen);
			this.title = header;
			layoutPanel();
			if (GameCanvas.currentScreen != this)
				show();
			this.leftCommand = null;
			// The left soft key exists only when the blob lists commands; otherwise it stays null.
			if (commandCount > 0)
				this.leftCommand = new MenuEntry(Strings.openLabel,
						new FriendCommandAction(this,
								key, commandLabels, listId, category,
								commandIds));
			// Unless refresh(true) asked to keep its retry entry, the right entry is rebuilt. The
			// cacheKey list gets refresh code 0; other lists get a retry action bound to their
			// list id and category.
			if (!this.pendingRefresh) {
				if ((key.equals(cacheKey))) {
					this.retryItem = new MenuEntry(Strings.refreshLabel,
							0);
					if (GameCanvas.loadState == 0)
						this.rightCommand = this.retryItem;
				} else if (!this.pendingRefresh) {
					this.retryItem = new MenuEntry(Strings.retryLabel,
							new ItemCommandAction(this, listId,
									category));
					if (GameCanvas.loadState == 0)
						this.rightCommand = this.retryItem;
				}
			}
			this.pendingRefresh = false;
		} catch (IOException ex) {
		}
	}

	/**
	 * Action 0 opens a chat with the selected player and then pushes returnScreen. Action 1 closes
	 * and drops friends. Action 3 removes the selected player. Action 4 indexes cachedFriends with
	 * the current list's selection. Actions 0, 3 and 4 do nothing when the selection is not a row.
	 */
	public void handleAction(int action, int arg) { 
		switch (action) {
		case 0:
			if ((this.selectedIndex >= 0)
					&& (this.selectedIndex < friends.size())) {
				PlayerSlot slot = (PlayerSlot) friends
						.elementAt(this.selectedIndex);
				ScreenRouter.getInstance().openWindow(slot.playerId,
						slot.nameText); 
				// After opening the chat window, the screen to return to is pushed.
				ScreenRouter.getInstance().pushScreen(this.returnScreen);
			}
			break;
		case 1:
			this.rightCommand = null;
			this.thirdCommand = null;
			this.leftCommand = null;
			// With friends null, layoutPanel skips the row layout until a new list arrives.
			friends = null;
			GameCanvas.scrollController.active = false;
			if (this.returnScreen != null) {
				this.returnScreen.show();
			} else
				BattleManager.getInstance().show();
			break;
		case 2:
			break;
		case 3: {
			if ((this.selectedIndex < 0)
					|| (this.selectedIndex >= friends.size()))
				break;
			PlayerSlot slot = (PlayerSlot) friends
					.elementAt(getInstance().selectedIndex);
			Network.getInstance().removeFriend(slot.playerId);
			GameCanvas.showDefaultDialog();
			break;
		}
		case 4:
			if ((this.selectedIndex < 0)
					|| (this.selectedIndex >= cachedFriends.size()))
				break;
			GameCanvas.showDefaultDialog();
			LandScreen.getInstance().setFlag(
					((PlayerSlot) cachedFriends
							.elementAt(this.selectedIndex)).playerId, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Soft keys and menu rows carry action codes; 50 and above are the key codes of handleKey.
	 */
	public void handleCommand(int command, int arg) {
		if (command >= 50)
			handleKey(command, arg);
		else
			handleAction(command, arg);
	}

	/**
	 * Only key 50 does anything: it opens the main menu.
	 */
	public void handleKey(int key, int arg) {
		switch (key) {
		case 50:
			MainMenu.getInstance().open();
			break;
		default:
			break;
		}
	}

	/**
	 * After this, refresh no longer finds a cached list and takes the main-menu path.
	 */
	public static void clearCache() {
		cache.remove(cacheKey);
		cachedFriends = null;
	}

	static boolean isPendingRefresh(ItemTarget screen) {
		return screen.pendingRefresh;
	}
}
