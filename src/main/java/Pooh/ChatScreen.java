/*
 * Shows a grid of menu cells over the screen that was current when it was entered, and turns a
 * chosen cell into an action. setItems takes a vector of entries, sizes square cells from the
 * canvas, centres the rows, restarts the slide-in offsets and enters the screen; showMenu,
 * showMainMenu and several runAction codes build those vectors. Each frame, updateScroll keeps the
 * parent scrolling and slides the cells to their columns, handleInput moves the selection by touch
 * or keys, and paint draws the parent, the selected label and the grid. Choosing an entry first
 * returns to the parent, then runs the entry's own action or passes its param and value to
 * runAction.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen
extends Layout {
    /**
     * Single shared instance, created on the first getInstance call; the static menu builders
     * reach and fill it through getInstance.
     */
    public static ChatScreen instance;
    /**
     * Index into items of the highlighted cell; setItems resets it to 0 when the new list is too
     * short for it, and key moves wrap it to stay in range.
     */
    private int selectedIndex;
    /**
     * Top of the first row. Together with x it is the grid origin that paint translates to and
     * that the touch hit tests add to each cell position.
     */
    private int y;
    private int x;
    /**
     * When true, paint gives the selected cell no highlight style; a touch press on a cell clears
     * it and the release sets it again.
     */
    private boolean selectionHidden = false;
    private Vector items;
    /**
     * Side in pixels of each square cell; itemSpace adds a gap of two Layout.unit and is the pitch
     * between both rows and columns.
     */
    private int itemHeight;
    private int itemSpace;
    /**
     * Cells per row, screenWidth / itemSpace; the row and column arithmetic divides by it, so the
     * screen must be at least one itemSpace wide.
     */
    private int colCount;
    /**
     * Horizontal position of each cell relative to x; setItems starts every cell at -40 and
     * updateScroll moves it toward its column.
     */
    private short[] offsets;
    /**
     * Screen that was current when this one was entered; cancelTouch re-enters it and paint and
     * updateScroll delegate to it, so it must be set before those run.
     */
    private Layout parentScreen;
    /**
     * Back soft key that setItems places in thirdCommand when loadState is 0; cancelTouch clears
     * thirdCommand again.
     */
    private MenuEntry backItem;
    /**
     * Set by code 21 and cleared by code 6 in runAction.
     */
    public boolean leaving = false;
    private boolean dragging;
    /**
     * Time of the last press on a cell, in tenths of a second (milliseconds / 100).
     */
    private long dragStartTime = 0L;

    public static ChatScreen getInstance() {
        if (ChatScreen.instance == null) {
            return ChatScreen.instance = new ChatScreen();
        }
        return ChatScreen.instance;
    }

    /**
     * Only a change from another screen updates parentScreen, so the re-entry that setItems
     * performs while this screen is showing keeps the original parent instead of pointing it at
     * itself.
     */
    public final void enter() {
        if (GameCanvas.currentScreen != this) {
            this.parentScreen = GameCanvas.currentScreen;
        }
        this.buildItems();
        super.enter();
    }

    /**
     * Command 1 runs the selected entry and command 0 only closes; other commands do nothing.
     * cancelTouch comes first, so the parent is current again before the action runs, and an
     * action that calls setItems re-enters this screen over it.
     */
    public final void onItemSelected(int command, int value) {
        MenuEntry menuItem;
        switch (command) {
            case 1: {
                this.cancelTouch();
                menuItem = (MenuEntry)this.items.elementAt(this.selectedIndex);
                // An entry's own action takes precedence; without one, its param and value go to
                // runAction as the code and the value.
                if (menuItem.action != null) {
                    menuItem.action.execute();
                    break;
                }
                this.runAction(menuItem.param, menuItem.value);
                break;
            }
            case 0: {
                this.cancelTouch();
            }
        }
    }

    /**
     * The soft keys carry the same codes as onItemSelected.
     */
    public final void handleCommand(int command, int value) {
        this.onItemSelected(command, value);
    }

    /**
     * Runs on every enter. With loadState 0 the left soft key becomes HOME; otherwise the
     * selection highlight starts hidden. backItem is rebuilt each time.
     */
    public final void buildItems() {
        if (GameCanvas.loadState == 0) {
            this.leftCommand = new MenuEntry(Strings.HOME, 0);
        } else {
            this.selectionHidden = true;
        }
        this.backItem = new MenuEntry(Strings.BACK, 1);
    }

    /**
     * Closes the grid: re-enters parentScreen, clears the target highlight that setItems set,
     * drops the back key and ends any drag.
     */
    private void cancelTouch() {
        this.parentScreen.enter();
        if (BattleManager.currentTarget != null) {
            BattleManager.currentTarget.highlighted = false;
        }
        this.thirdCommand = null;
        this.dragging = false;
    }

    /**
     * code is the action code and value an entry's value, an index into BattleManager.entries for
     * 16 and 18, an option index for 19 and an id for 17. Unknown codes do nothing.
     */
    public final void runAction(int code, int value) {
        switch (code) {
            case 1: {
                // Code 1: four action cells from MENU_LABELS 0 to 3, each with an IndexedAction of
                // its index and a third argument of index + 7, so 7 to 10.
                BattleManager.getInstance();
                Vector vector = new Vector();
                int n3 = 0;
                while (n3 < 4) {
                    ChatScreen.getInstance();
                    vector.addElement(ChatScreen.createActionItem(Strings.MENU_LABELS[n3], new IndexedAction(n3), n3 + 7));
                    ++n3;
                }
                ChatScreen.getInstance();
                ChatScreen.getInstance().setItems(vector);
                break;
            }
            case 21: {
                Menu.getInstance().removeFriend(Globals.player.id);
                this.leaving = true;
                break;
            }
            case 16: {
                // value must be a valid index into BattleManager.entries. Only kind 1 lines send a
                // trade here; case 18 takes kind 0 lines. Without a current target the trade is
                // sent with -1.
                TextLine textLine = (TextLine)BattleManager.entries.elementAt(value);
                if (textLine.kind == 1) {
                    Menu.getInstance().sendTrade(textLine.id, BattleManager.currentTarget != null ? BattleManager.currentTarget.id : -1);
                    break;
                }
                break;
            }
            case 19: {
                // Maps option index 0..8 onto 4..12; index 0 gives 4 either way. A value outside
                // 0..8 throws.
                byte[] byArray = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
                if (value == 0) {
                    BattleManager.getInstance();
                    BattleManager.sendCommand(4);
                    break;
                }
                BattleManager.getInstance();
                BattleManager.sendCommand(byArray[value]);
                break;
            }
            case 18: {
                TextLine textLine = (TextLine)BattleManager.entries.elementAt(value);
                if (textLine.kind == 0) {
                    Menu.getInstance().sendTrade(textLine.id, BattleManager.currentTarget != null ? BattleManager.currentTarget.id : -1);
                    break;
                }
                break;
            }
            case 15: {
                BattleManager.getInstance();
                // Code 15: shows the selected item as the only entry under one SEND tab with
                // scrolling locked; ShopScreen is entered only when it is not already current.
                ItemRef itemRef = Globals.selectedItem;
                Vector vector = new Vector();
                vector.addElement(BattleManager.entryFor(itemRef));
                ShopScreen.getInstance().scrollLocked = true;
                ShopScreen.getInstance().setItems(new String[]{Strings.SEND}, new Vector[1], vector);
                if (GameCanvas.currentScreen != ShopScreen.getInstance()) {
                    ShopScreen.getInstance().enter();
                    break;
                }
                break;
            }
            case 12: {
                BattleManager battleManager = BattleManager.getInstance();
                // Requires a current target; a null target
                // throws.
                ScreenRouter.getInstance().openWindow(BattleManager.currentTarget.id, BattleManager.currentTarget.name);
                ScreenRouter.getInstance().openConnection(battleManager);
                break;
            }
            case 7: {
                BattleManager.getInstance();
                BattleManager.select(BattleManager.currentTarget);
                break;
            }
            case 2: {
                // Code 2: nine option rows, each given the same 4 to 12 table and its own index
                // n3.
                byte[] byArray = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
                Vector vector = new Vector();
                int n3 = 0;
                while (n3 < 9) {
                    vector.addElement(new OptionRow("", n3, byArray, n3));
                    ++n3;
                }
                this.setItems(vector);
                break;
            }
            case 11: {
                // waiting is set before openRequests runs; code 4 likewise sets it before its
                // request is sent.
                BattleManager.waiting = true;
                BattleManager.getInstance();
                BattleManager.openRequests();
                break;
            }
            case 20: {
                // Runs only while online and with a player state of 0 or -5; any other state, or
                // being offline, leaves the grid unchanged.
                if (!(Globals.player.state != 0 && Globals.player.state != -5 || NetState.offline)) {
                    // A focused kind 5 target is treated as a pending request and declined instead
                    // of opening the menu.
                    if (Display2.focusTarget != null && ((Scale)Display2.focusTarget).kind == 5) {
                        Network.getInstance().sendDecline(((PendingRequest)Display2.focusTarget).requestId);
                        break;
                    }
                    Vector vector = new Vector();
                    MenuEntry menuItem = ChatScreen.createTextItem(Strings.REQUEST, 4, 17);
                    MenuEntry menuItem2 = ChatScreen.createTextItem(Strings.SETTINGS, 6, 14);
                    MenuEntry menuItem3 = ChatScreen.createTextItem(Strings.PROFILE, 21, 14);
                    MenuEntry menuItem4 = ChatScreen.createTextItem(Strings.PLAY, 15, 17);
                    // Added as REQUEST, PLAY, PROFILE, SETTINGS rather than in creation order; the
                    // list is not shown while ShopScreen is current.
                    vector.addElement(menuItem);
                    vector.addElement(menuItem4);
                    vector.addElement(menuItem3);
                    vector.addElement(menuItem2);
                    if (GameCanvas.currentScreen != ShopScreen.getInstance()) {
                        ChatScreen.getInstance().setItems(vector);
                    }
                }
                break;
            }
            case 13: {
                BattleManager.getInstance();
                BattleManager.closeConnection();
                break;
            }
            case 9: {
                BattleManager.getInstance();
                BattleManager.reload();
                break;
            }
            case 6: {
                this.leaving = false;
                Menu.getInstance().removeFriend(Globals.player.id);
                break;
            }
            case 5: {
                ItemTarget.getInstance().refresh(false);
                break;
            }
            case 4: {
                BattleManager.waiting = true;
                // Without a current target the request carries the player's own id.
                Network.getInstance().sendRequest(BattleManager.currentTarget != null ? BattleManager.currentTarget.id : Globals.player.id);
                break;
            }
            case 17: {
                Menu.getInstance().acceptRequest(value);
                break;
            }
            case 10: {
                BattleManager.getInstance();
                BattleManager.openTrades();
                break;
            }
            case 8: {
                GameCanvas.showDefaultDialog();
                Menu.getInstance().sendCommand(26);
                break;
            }
            case 3: {
                // Code 3 rebuilds the grid through showMenu.
                this.showMenu();
            }
        }
    }

    /**
     * Does nothing without a current target. Lists seven fixed entries, then one SpriteItemAlt for
     * each kind 1 line, carrying that line's index in BattleManager.entries; with kinds [0, 1, 1]
     * the added indices are 1 and 2. setItems then shows and enters the grid.
     */
    public final void showMenu() {
        if (BattleManager.currentTarget != null) {
            int by;
            Vector vector = new Vector();
            MenuEntry menuItem2 = ChatScreen.createTextItem(Strings.INVITE, 9, 13);
            MenuEntry menuItem3 = ChatScreen.createTextItem(Strings.KICK, 12, 2);
            MenuEntry menuItem4 = ChatScreen.createTextItem(Strings.LIST, 7, 11);
            MenuEntry menuItem5 = ChatScreen.createTextItem(Strings.BLOCK, 8, 12);
            MenuEntry menuItem6 = ChatScreen.createTextItem(Strings.REPORT, 10, 21);
            MenuEntry menuItem7 = ChatScreen.createTextItem(Strings.MUTE, 11, 19);
            MenuEntry menuItem8 = ChatScreen.createTextItem(Strings.TRADE, 13, 22);
            vector.addElement(menuItem2);
            vector.addElement(menuItem3);
            vector.addElement(menuItem4);
            vector.addElement(menuItem5);
            vector.addElement(menuItem6);
            vector.addElement(menuItem7);
            vector.addElement(menuItem8);
            if (BattleManager.entries.size() > 0) {
                by = 0;
                while (by < BattleManager.entries.size()) {
                    TextLine textLine = (TextLine)BattleManager.entries.elementAt(by);
                    if (textLine.kind == 1) {
                        vector.addElement(new SpriteItemAlt(textLine.text, by, textLine));
                    }
                    ++by;
                }
            }
            this.setItems(vector);
        }
    }

    /**
     * Uses the same gate as code 20: acts only while online with player state 0 or -5. A focused
     * pending request is declined, and a focused kind 0 slot with id -100 opens a leave
     * confirmation; both replace the menu. Otherwise it lists the fixed entries, with SHARE and
     * the invite entry only at loadState 0 and REMOVE unless rank is 14, then pending lines when
     * loadState is above 0, then kind 0 battle lines, then whatever buildAdminMenu appends.
     */
    public static void showMainMenu() {
        if (!(Globals.player.state != 0 && Globals.player.state != -5 || NetState.offline)) {
            int by;
            if (Display2.focusTarget != null && ((Scale)Display2.focusTarget).kind == 5) {
                Network.getInstance().sendDecline(((PendingRequest)Display2.focusTarget).requestId);
                return;
            }
            // The casts expect a kind 0 focus to be a PlayerSlot and a kind 5 focus to be a
            // PendingRequest; any other class throws ClassCastException.
            if (Display2.focusTarget != null && (((Scale)Display2.focusTarget).kind == 0 && ((PlayerSlot)Display2.focusTarget).id == -100)) {
                Action action = new ApplyStateAction2();
                GameCanvas.showOptionDialog(Strings.CONFIRM_LEAVE, action);
                return;
            }
            Vector vector = new Vector();
            MenuEntry menuItem2 = ChatScreen.createTextItem(Strings.REMOVE, 1, 1);
            MenuEntry menuItem3 = ChatScreen.createTextItem(Strings.RENAME, 2, 0);
            MenuEntry menuItem4 = ChatScreen.createTextItem(Strings.SHARE, 3, 20);
            MenuEntry menuItem5 = ChatScreen.createTextItem(Strings.SEND, 20, 17);
            MenuEntry menuItem6 = ChatScreen.createTextItem(Strings.EXIT, 5, 18);
            if (GameCanvas.loadState == 0) {
                vector.addElement(menuItem4);
            }
            vector.addElement(menuItem5);
            vector.addElement(menuItem3);
            if (GameCanvas.loadState == 0) {
                vector.addElement(BattleManager.getInstance().inviteEntry);
            }
            if (Globals.player.rank != 14) {
                vector.addElement(menuItem2);
            }
            vector.addElement(menuItem6);
            vector.addElement(ChatScreen.createActionItem("Mini game", new PortalAction(), 13));
            // Pending lines carry their index in BattleManager.pending, while the kind 0 lines
            // below carry their index in BattleManager.entries.
            if (GameCanvas.loadState > 0 && BattleManager.pending != null && BattleManager.pending.size() > 0) {
                by = 0;
                while (by < BattleManager.pending.size()) {
                    TextLine textLine = (TextLine)BattleManager.pending.elementAt(by);
                    vector.addElement(new SpriteItem(textLine.text, by, textLine));
                    ++by;
                }
            }
            if (BattleManager.entries.size() > 0) {
                by = 0;
                while (by < BattleManager.entries.size()) {
                    TextLine textLine = (TextLine)BattleManager.entries.elementAt(by);
                    if (textLine.kind == 0) {
                        vector.addElement(new ImageMenuItem(textLine.text, by, textLine));
                    }
                    ++by;
                }
            }
            AutoActionTask.buildAdminMenu(vector);
            // While ShopScreen is current the list is built but not shown.
            if (GameCanvas.currentScreen != ShopScreen.getInstance()) {
                ChatScreen.getInstance().setItems(vector);
            }
        }
    }

    /**
     * Opens the player's profile and items as two tabs in ShopScreen, unless this grid is the
     * current screen. setItems receives the action list and the friend list filtered by the
     * player's id; tabItems 0 and 1 are filled after that call with entries for the player's item
     * and for the friend list.
     */
    public static void showProfileMenu() {
        PlayerSlot friendRow = Globals.player;
        if (GameCanvas.currentScreen != ChatScreen.instance) {
            ShopScreen.getInstance().scrollLocked = true;
            ShopScreen itemGridScreen = ShopScreen.getInstance();
            String[] stringArray = new String[]{Strings.PROFILE, Strings.ITEMS};
            Vector[] vectorArray = new Vector[2];
            BattleManager.getInstance();
            vectorArray[0] = BattleManager.buildActions(friendRow);
            BattleManager.getInstance();
            vectorArray[1] = BattleManager.listFor(Globals.friendList, friendRow.id, 1);
            itemGridScreen.setItems(stringArray, vectorArray, null);
            ShopScreen itemGridScreen2 = ShopScreen.getInstance();
            itemGridScreen2.tabItems[0] = BattleManager.getInstance().createEntry(friendRow.itemRef, 0, 0, false);
            ShopScreen itemGridScreen3 = ShopScreen.getInstance();
            itemGridScreen3.tabItems[1] = BattleManager.getInstance().createEntry(Globals.friendList, 1, 0, true);
            if (GameCanvas.currentScreen != ShopScreen.getInstance()) {
                ShopScreen.getInstance().enter();
            }
        }
    }

    private static MenuEntry createTextItem(String string, int n, int n2) {
        return new TextMenuItem(string, n, n2);
    }

    /**
     * The action is wrapped in a DelegatingAction before the icon item receives it.
     */
    public static MenuEntry createActionItem(String string, Action action, int n) {
        return new IconMenuItem3(string, new DelegatingAction(action), n);
    }

    /**
     * Example: with a pointer and Layout.unit 1, itemHeight is 40 and itemSpace 42, and on a 240
     * pixel screen colCount is 5. Three items (126 px) are centred with x = 57. Eight items
     * overflow, so x = (240 - 210) / 2 = 15 centres the full rows. Without a pointer itemHeight is
     * 30.
     */
    public final void setItems(Vector items) {
        this.items = items;
        if (GameCanvas.hasPointer) {
            this.itemHeight = 40 * Layout.unit + (Layout.unit - 1) * 20;
            if (GameCanvas.loadState == 1 && GameCanvas.screenWidth > 300) {
                this.itemHeight += 20;
            }
        } else {
            this.itemHeight = 30;
        }
        this.itemSpace = this.itemHeight + 2 * Layout.unit;
        this.y = Layout.margin << 1;
        this.x = 0;
        this.colCount = GameCanvas.screenWidth / this.itemSpace;
        if (items.size() * this.itemSpace < GameCanvas.screenWidth) {
            this.x = (GameCanvas.screenWidth - items.size() * this.itemSpace) / 2;
        } else {
            this.x = (GameCanvas.screenWidth - this.colCount * this.itemSpace) / 2;
        }
        // Restarts the slide-in on every new list.
        this.offsets = new short[items.size()];
        int n = 0;
        while (n < this.offsets.length) {
            this.offsets[n] = (short)-40;
            ++n;
        }
        if (this.selectedIndex >= items.size()) {
            this.selectedIndex = 0;
        }
        if (BattleManager.currentTarget != null && GameCanvas.loadState > 0) {
            BattleManager.currentTarget.highlighted = true;
        }
        // With loadState above 0 the grid is centred vertically: eight items, colCount 5,
        // itemHeight 40 and centerY 160 give y = 160 - 2 * 40 / 2 = 120.
        if (GameCanvas.loadState > 0) {
            this.y = GameCanvas.centerY - (items.size() / this.colCount + 1) * this.itemHeight / 2;
        }
        // enter runs buildItems and re-enters this screen; the back key is assigned after it, and
        // only at loadState 0.
        this.enter();
        if (GameCanvas.loadState == 0) {
            this.thirdCommand = this.backItem;
        }
    }

    /**
     * The cells slide in and the parent keeps scrolling before the keys are read.
     */
    public final void update() {
        this.updateScroll();
        super.update();
    }

    public final void updateScroll() {
        this.parentScreen.updateScroll();
        int n = 0;
        // slide each cell a third of the way toward its column position
        while (n < this.offsets.length) {
            int n2 = n % this.colCount * this.itemSpace;
            // Example: a cell bound for 84 that starts at -40 moves to 1, then 28, then 46. Once
            // the gap is under 3 pixels the integer step is 0, so a cell can rest up to 2 pixels
            // short of its column.
            if (this.offsets[n] != n2) {
                this.offsets[n] = (short)(this.offsets[n] + (n2 - this.offsets[n]) / 3);
            }
            ++n;
        }
    }

    /**
     * A press is tested against the cells from last to first; a hit selects the cell and starts a
     * drag, a miss closes the grid. Keys 4 and 6 step left and right with wrap at the ends, and
     * keys 2 and 8 move a row up or down.
     */
    public final void handleInput() {
        int n;
        if (GameCanvas.pointerPressedFlag) {
            n = 0;
            int n2 = this.items.size() - 1;
            while (n2 >= 0) {
                // Cell n2 occupies a square of side itemHeight, at offsets[n2] + x across and y +
                // row * itemSpace down.
                if (GameCanvas.isTouchInside(this.offsets[n2] + this.x, this.y + n2 / this.colCount * this.itemSpace, this.itemHeight, this.itemHeight)) {
                    this.selectedIndex = n2;
                    this.dragging = true;
                    this.selectionHidden = false;
                    n = 1;
                    this.dragStartTime = System.currentTimeMillis() / 100L;
                    break;
                }
                --n2;
            }
            if (n == 0) {
                this.cancelTouch();
            }
        }
        if (this.dragging) {
            // More than 10 tenths, one second, since the press.
            if (System.currentTimeMillis() / 100L - this.dragStartTime > 10L) {
                this.selectionHidden = false;
            }
            if (GameCanvas.pointerReleasedFlag) {
                this.dragging = false;
                this.selectionHidden = true;
                int n3 = this.items.size() - 1;
                while (n3 >= 0) {
                    if (GameCanvas.isTouchInside(this.offsets[n3] + this.x, this.y + n3 / this.colCount * this.itemSpace, this.itemHeight, this.itemHeight)) {
                        // The entry runs only when the release lands on the pressed cell; a
                        // release on another cell just ends the drag with the highlight hidden.
                        if (n3 == this.selectedIndex) {
                            this.cancelTouch();
                            this.onItemSelected(1, -1);
                        }
                        break;
                    }
                    --n3;
                }
                // The release is consumed here so later handlers do not act on it.
                GameCanvas.pointerReleasedFlag = false;
            }
        }
        if (GameCanvas.consumeKeyPressed(4)) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
        } else if (GameCanvas.consumeKeyPressed(6)) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
            }
        } else if (GameCanvas.consumeKeyPressed(2)) {
            // Example: with eight items in five columns, up from 1 gives n = -4 and n4 = 5 + 5 - 4
            // = 6; up from 3 gives 8, which is past the end, so the selection stays at 3.
            n = this.selectedIndex - this.colCount;
            if (n < 0) {
                // wrap to the same column in the last row, if that cell exists
                int n4 = (this.items.size() - 1) / this.colCount * this.colCount + this.colCount + n;
                if (n4 < this.items.size()) {
                    this.selectedIndex = n4;
                }
            } else {
                this.selectedIndex = n;
            }
        } else if (GameCanvas.consumeKeyPressed(8)) {
            // Moving down past the end returns to the same column in the first row: with eight
            // items in five columns, 6 gives 11 and then 11 % 5 = 1.
            this.selectedIndex += this.colCount;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex %= this.colCount;
            }
        }
        // The base class reads its input after the grid has moved the selection.
        super.handleInput();
    }

    /**
     * The parent is painted first so the grid overlays it. The player is drawn at its position
     * times Layout.unit minus the camera unless rank is 14, and the selected entry's label is
     * centred 15 pixels above the grid.
     */
    public final void paint(Graphics graphics) {
        this.parentScreen.paintScreen(graphics);
        GameCanvas.applyClip(graphics);
        if (Globals.player.rank != 14) {
            Globals.player.draw(graphics, Globals.player.x * Layout.unit - Camera.getInstance().x, Globals.player.y * Layout.unit - Camera.getInstance().y, false);
        }
        MenuEntry menuItem = (MenuEntry)this.items.elementAt(this.selectedIndex);
        GameCanvas.bubbleFont.draw(graphics, menuItem.label, GameCanvas.centerX, this.y - 15, 2);
        // After the translate, cell positions are relative to x and y. Each cell is drawn with
        // style 4 when it is selected and the highlight is visible, 0 otherwise, and its entry is
        // drawn half an itemSpace in from the cell's corner.
        graphics.translate(this.x, this.y);
        int n = this.items.size() - 1;
        while (n >= 0) {
            byte by = 0;
            MenuEntry menuItem2 = (MenuEntry)this.items.elementAt(n);
            if (n == this.selectedIndex && !this.selectionHidden) {
                by = 4;
            }
            GameCanvas.renderer.drawCell(graphics, this.offsets[n], n / this.colCount * this.itemSpace, this.itemHeight, this.itemHeight, by);
            menuItem2.draw(graphics, this.itemSpace / 2 + this.offsets[n], this.itemSpace / 2 + n / this.colCount * this.itemSpace);
            --n;
        }
        super.paint(graphics);
    }
}
