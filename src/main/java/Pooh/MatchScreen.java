/*
 * Runs a card table screen of up to maxPlayers seats whose state is mostly static: the seat
 * vector, the local seat, the current player, the room and table numbers, and the pause, end and
 * confirm flags are read and written by tick, paint and the network callbacks alike. Most methods
 * index slots, so startSession must have filled it; it marks the current player and calls
 * layoutSlots, which maps each slot to one of four seat positions built by initSlots, and
 * placePlayers snaps avatars there. Soft keys reach processKeys, which sends plain entries to
 * onAction by command number, while list rows come back through handleAction into handleCommand,
 * whose codes without a case also fall through to onAction. Ready, start, chat, rename and join
 * requests go out through NetworkClient.
 */
package Pooh;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MatchScreen extends Layout implements ResultListener {
    /**
     * Soft key entries built in the constructor; pressed as soft keys, processKeys hands their
     * command to onAction, where 0 (default) opens the table menu, 2 (owner) tries to start, 5
     * (ready) toggles ready through requestExit and 6 (empty) does nothing.
     */
    private static MenuEntry defaultMenu;
    private static MenuEntry ownerMenu;
    public static MenuEntry voteMenu;
    public static MenuEntry leaveMenu;
    private static MenuEntry readyMenu;
    public static MenuEntry emptyMenu;

    /**
     * With paused or ended set, seats are snapped by placePlayers; while paused, badges are hidden
     * and tick stops following the camera.
     */
    public static boolean paused;
    public static boolean ended = false;
    /**
     * While set, the ready code 5 in handleCommand resets at once instead of asking for
     * confirmation; resetState clears it.
     */
    public static boolean confirming;

    public int turnPlayerId;
    public int scrollY;

    public static Image background;
    private static Image[] badgeImages;

    public static byte roomNumber;
    public static byte tableNumber;
    public static int maxPlayers = 4;

    /**
     * Index of the local player in slots, set by startSession; layoutSlots always seats this slot
     * at position 2, and requestExit reads its ready flag.
     */
    public static byte mySlot;
    /**
     * The player drawn with the owner badge; when it is the local player, updateButtons offers the
     * start command and the table menu adds reset and start.
     */
    public static int currentPlayerId;
    /**
     * Set by startSession and resetTurn and drawn in the status text; requestExit and tryStartGame
     * compare it with limits[3] when capped.
     */
    private static int moveCount;

    /**
     * Ticks left before the ready command comes back: requestExit sets 100 when the player gets
     * ready, tick lowers it by one, and updateButtons hides the left key until it is 0.
     */
    public static int cooldown;
    public static long lastTime;
    public static long startTime;
    public static int selectedOption;

    /**
     * Central message bubble used by showPopup for id -1; tick drops it once its tick returns
     * true.
     */
    private static SpeechBubble toast;
    /**
     * One PlayerSlot per seat, id -1 meaning empty; loops read indexes 0 to maxPlayers-1, so it
     * must hold at least maxPlayers entries.
     */
    public static Vector slots;

    public static int slotWidth;
    public static int slotHeight;

    public int pad = 10;
    public int pendingId = -1;

    /**
     * slotOrder maps a slot index to a seat index in slotPositions; layoutSlots replaces the whole
     * array each time.
     */
    public static Destination[] slotPositions;
    public static MatchScreen instance;
    public static int[] slotOrder = new int[4];
    public static Vector pendingInvites = new Vector();
    public static Vector chatHistory = new Vector();
    private static Vector pendingRequests = new Vector();

    // The card table's play command; a turn lasts turnSeconds and ends at turnDeadline.
    public static MenuEntry playCommand = new MenuEntry("\u0110\u00e1nh", 30);
    public static int turnSeconds = 30;
    public static long turnDeadline;

    /**
     * Makes this screen the active match screen.
     */
    public void onStart() {
        // Key flags left from the previous screen are cleared first, so processKeys here does not
        // act on a press made before this screen opened.
        GameCanvas.clearKeyPressed();
        super.onStart();
        // The static helpers such as clearSelection and tryStartGame write through instance, so it
        // must be set before they run.
        instance = this;
    }

    public MatchScreen() {
        initSlots();
        defaultMenu = new MenuEntry(Strings.playLabel, 0);
        new MenuEntry(Strings.inviteLabel, 1);
        ownerMenu = new MenuEntry(Strings.ownerLabel, 2);
        voteMenu = new MenuEntry(Strings.voteLabel, 3);
        leaveMenu = new MenuEntry(Strings.leaveLabel, 4);
        readyMenu = new MenuEntry(Strings.readyLabel, 5);
        emptyMenu = new MenuEntry(Strings.emptyLabel, 6);
    }

    /**
     * Establishes slot positions around the screen perimeter
     */
    public void initSlots() {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;

        // Seats are 0 top centre, 1 left edge, 2 bottom centre, 3 right edge; only seat 2's y
        // differs between layouts: height minus 28 on wide screens, clip height minus bottom
        // padding minus 5 on narrow ones.
        if (w >= 200) {
            // Standard layout for larger screens
            slotWidth = 54;
            slotHeight = 72;
            slotPositions = new Destination[]{new Destination(GameCanvas.centerX, 30 + 23 * Layout.scale, 2),
                new Destination(13 * Layout.scale, GameCanvas.centerY - 20, 0),
                new Destination(GameCanvas.centerX, h - 28, 2),
                new Destination(w - 13 * Layout.scale, GameCanvas.centerY - 20, 1)
            };
        } else {
            // Compact layout for smaller screens
            slotWidth = 26;
            slotHeight = 32;
            slotPositions = new Destination[]{new Destination(GameCanvas.centerX, 30 + 23 * Layout.scale, 2),
                new Destination(13 * Layout.scale, GameCanvas.centerY - 20, 0),
                new Destination(GameCanvas.centerX, GameCanvas.clipHeight - GameCanvas.bottomPadding - 5, 2),
                new Destination(w - 13 * Layout.scale, GameCanvas.centerY - 20, 1)
            };
        }

        // Scale 2 overrides both size branches with 144 by 194.
        if (Layout.scale == 2) {
            slotWidth = 144;
            slotHeight = 194;
        }

        // Positions were just rebuilt, so avatars in the paused or ended layout are snapped to
        // them again.
        if (paused || ended) {
            placePlayers();
        }
        Layout.pendingScreen = null;
    }

    /**
     * Drops the pending requests and recenters the camera.
     */
    private static void resetQueue() {
        pendingRequests.removeAllElements();
        centerView();
        TooltipPanel.getInstance().onShow();
    }

    /**
     * Displays an on-screen message without handler callbacks.
     */
    public final void showMessage(String message) {
        // Dropping the third and left commands leaves only the right soft key; id 50 is the case
        // onAction uses to restore the layout and unpause.
        thirdCommand = null;
        leftCommand = null;
        GameCanvas.showInfoDialogWithId(message, 50, null);
    }

    protected void requestExit() {
        // A local slot in state 1 ignores the request; the result of findPlayer is used directly,
        // so the local player must be seated.
        if (((PlayerSlot) findPlayer(Globals.player.id)).state == 1) {
            return;
        }
        // When capped and moveCount exceeds the fourth limit, the round-state screen is shown
        // instead; tryStartGame makes the same check.
        if (BattleManager.capped && moveCount > Globals.player.limits[3]) {
            RoundState.reset();
            RoundState.getInstance().show();
            return;
        }
        // Only the request flips the flag; the local slot's ready value is not changed here.
        boolean newReady = !((PlayerSlot) slots.elementAt(mySlot)).ready;

        if (newReady) {
            // Only getting ready starts the cooldown; cancelling does not.
            cooldown = 100;
        }
        // The left key becomes the no-op empty entry until updateButtons replaces it.
        clearSelection();
        GameCanvas.showDefaultDialog();
        NetworkClient.getInstance().sendReady(newReady);
    }

    public static void clearSelection() {
        instance.leftCommand = emptyMenu;
        instance.rightCommand = null;
    }

    protected void onPause() {
        // Override in subclass if needed
    }

    private static void tryStartGame() {
        if (paused) {
            return;
        }
        if (BattleManager.capped && moveCount > Globals.player.limits[3]) {
            RoundState.reset();
            RoundState.getInstance().show();
            return;
        }
        // Only other seated players are counted; the local player and empty seats are skipped.
        // Example: two others ready and one not gives 2 and 1, so the alert shows; two ready and
        // one empty seat gives 2 and 0, so code 20 is sent.
        int readyCount = 0;
        int notReadyCount = 0;

        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot entry = (PlayerSlot) slots.elementAt(i);
            if (entry.id != Globals.player.id && entry.id != -1) {
                if (entry.ready) {
                    readyCount++;
                } else {
                    notReadyCount++;
                }
            }
        }
        if (readyCount != 0 && notReadyCount <= 0) {
            // On the lobby screen only the soft keys are cleared; elsewhere the default dialog is
            // shown.
            if (MatchScreen.instance == LobbyScreen.instance) {
                MatchScreen.instance.leftCommand = emptyMenu;
                MatchScreen.instance.rightCommand = null;
            } else {
                GameCanvas.showDefaultDialog();
            }
            instance.refresh();
            NetworkClient client = NetworkClient.getInstance();
            client.sendCode((byte) 20);
            client.flush();
        } else {
            GameCanvas.showAlert(Strings.notAllowedText);
        }
    }

    // --- ScreenHandler Implementation ---
    public final void handleCommand(int action, int data) {
        // Codes 10 to 15 match the list rows built in case 1, showOptions, showPlayerList and
        // showPlayerMenu; codes without a case, such as 50, 100 and 101, go to onAction.
        switch (action) {
            case 1: {
                Vector inviteOptions = new Vector();
                MenuEntry joinItem = new MenuEntry(Strings.joinLabel, 10);
                MenuEntry settingsItem = new MenuEntry(Strings.optionsLabel, 11);
                MenuEntry renameItem = new MenuEntry(Strings.renameLabel, 12);
                inviteOptions.addElement(joinItem);
                // The options row is offered only when Display2.model is 61.
                if (Display2.model == 61) {
                    inviteOptions.addElement(settingsItem);
                }
                inviteOptions.addElement(renameItem);
                ScrollMenu.getInstance().showList(inviteOptions, 0);
                return;
            }
            case 2:
                showPlayerList();
                return;
            case 3:
                showPlayerMenu();
                return;
            case 4:
                LeaveDialog.getInstance().show(instance);
                return;
            case 5: {
                // The confirmation dialog appears only while paused, not ended and not already
                // confirming; otherwise the reset runs at once.
                boolean triggered = paused && !ended && !confirming;
                if (triggered) {
                    GameCanvas.showOptionDialogWithId(Strings.confirmText, 0, this);
                    return;
                }
                resetGame(0);
                return;
            }
            case 10:
                // Ids 100 and 101 are the onAction cases that read the typed text.
                GameCanvas.textInput.show(Strings.idPrompt, 100, 1);
                return;
            case 11:
                showOptions();
                return;
            case 12:
                GameCanvas.textInput.show(Strings.renameLabel, 101, 3);
                return;
            case 13:
                // data is the slot index stored in the row; values out of range fall through the
                // break and do nothing.
                if (data < slots.size()) {
                    PlayerSlot player = (PlayerSlot) slots.elementAt(data);
                    BattleManager.prepare();
                    BattleManager.selectOpponent(player);
                    return;
                }
                break;
            case 14:
                if (data >= 0 && data < slots.size()) {
                    PlayerSlot player = (PlayerSlot) slots.elementAt(data);
                    NetworkClient.getInstance().requestProfile(player.id);
                    return;
                }
                break;
            case 15:
                // showOptions numbers its rows 0 to 2, so the value sent is 2 to 4.
                NetworkClient.getInstance().chooseSlot(data + 2);
                break;
            case 0: // the reset confirmation
                resetGame(0);
                return;
            default:
                onAction(action, data);
                return;
        }
    }

    /**
     * Clears the timers and the pause, end and confirm flags.
     */
    protected void resetState() {
        startTime = 0;
        lastTime = 0;
        paused = false;
        ended = false;
        confirming = false;
    }

    /**
     * Repositions the camera viewport to the centre of the map.
     */
    private static void centerView() {
        final Camera cam = Camera.getInstance();
        final int mapH = Display2.mapHeight * Display2.tileSize * Layout.scale;
        final int mapW = Display2.mapWidth * Display2.tileSize * Layout.scale;

        // Example: 20 tiles of 16 at scale 1 make a 320-pixel map; on a 240-pixel screen the
        // offset is 40, and a map smaller than the screen gives a negative offset.
        cam.offsetY = cam.targetY = (mapH - GameCanvas.screenHeight) / 2;
        cam.offsetX = cam.targetX = (mapW - GameCanvas.screenWidth) / 2;
    }

    public void relayout() {
        centerView();
        refresh();
    }

    public void draw() {
        // While loading, only the soft key bar is drawn.
        if (GameCanvas.loadState != 0) {
            GameCanvas.renderer.drawMenu(thirdCommand, leftCommand, rightCommand);
            return;
        }
        super.draw();
    }

    public void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (!paused) {
            // While not paused, the centre key is forced back to the table menu entry on every
            // tick.
            thirdCommand = defaultMenu;
            final Camera cam = Camera.getInstance();
            cam.follow();
        }
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot entry = (PlayerSlot) slots.elementAt(i);
            // Only seated slots update.
            if (entry.id != -1) {
                entry.update();
            }
        }
        if (toast != null && toast.tick()) {
            toast = null;
        }
    }

    public final void updateButtons() {
        // The current player gets the start command unless the left key holds the empty entry;
        // other players get the ready command, except after the game ended.
        if (currentPlayerId == Globals.player.id) {
            if (leftCommand != emptyMenu) {
                leftCommand = ownerMenu;
                ((MenuEntry) ownerMenu).label = Strings.ownerLabel;
            }
            // readyZero stays true only when every seat is taken and every other player is ready.
            // Example: four seats with one empty gives false, so the label never blinks.
            boolean readyZero = true;

            for (int i = 0; i < maxPlayers; ++i) {
                PlayerSlot p = (PlayerSlot) slots.elementAt(i);
                if (p.id == -1) {
                    readyZero = false;
                } else if (p.id != Globals.player.id && !p.ready) {
                    readyZero = false;
                }
            }
            // Blink the owner label once every other player is ready
            if (readyZero) {
                // frameCounter % 10 is 8 or 9 on two frames of every ten, so the label is blank on
                // those frames.
                if (GameCanvas.frameCounter % 10 > 7) {
                    ((MenuEntry) ownerMenu).label = "";
                }
            }
        } else {
            if (ended) {
                return;
            }
            leftCommand = readyMenu;
            ((MenuEntry) readyMenu).label = Strings.readyLabel;

            for (int i = 0; i < maxPlayers; ++i) {
                PlayerSlot p = (PlayerSlot) slots.elementAt(i);
                if (p.id == Globals.player.id) {
                    // Not ready: the ready label blinks the same way. Ready: the label shows the
                    // ready status, and the key is hidden while the cooldown runs.
                    if (!p.ready) {
                        if (GameCanvas.frameCounter % 10 > 7) {
                            ((MenuEntry) readyMenu).label = "";
                        }
                    } else {
                        ((MenuEntry) readyMenu).label = Strings.readyStatus;
                        if (cooldown == 0) {
                            leftCommand = readyMenu;
                        } else {
                            leftCommand = null;
                        }
                    }
                }
            }
        }
    }

    // Key Events
    /**
     * Passes the key to the input dispatcher, then to the base handling.
     */
    public final void onKeyPressed(int keyCode) {
        InputDispatcher.getInstance().dispatch(keyCode, this);
        super.onKeyPressed(keyCode);
    }

    public void paint(Graphics g) {
        // The toast is drawn first, so the soft key bar and the Display2 overlay paint over it.
        if (toast != null) {
            toast.draw(g);
        }
        if (IconGridScreen.enabled) {
            IconGridScreen.paintScreen(g, thirdCommand, leftCommand, rightCommand);
        } else {
            super.paint(g);
        }
        Display2.draw(g);
    }

    /**
     * Draws each player's sprite and badge at their board positions.
     */
    public void paintPlayers(Graphics g) {
        GameCanvas.applyClip(g);
        for (int i = 0; i < maxPlayers; ++i) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            if (p.id != -1) {
                p.drawAvatar(g, p.x, p.y);

                // The badge sits 50 pixels above the avatar, raised a further 10 times scale when
                // not paused and cornerStyle is -1; at scale 2 that is 70 above.
                int badgeY = p.y - 50 - (!paused && Display2.cornerStyle == -1
                        ? 5 * 2 * Layout.scale : 0);
                paintBadge(g, p.x, badgeY, p);
                p.drawOverlay(g, p.x, p.y, false);
            }
        }
    }

    /**
     * Renders any speech bubbles queued by connected players.
     */
    public static void paintBubbles(Graphics g) {
        // Walks the whole vector rather than the first maxPlayers entries.
        for (int i = 0; i < slots.size(); i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            if (p.id != -1 && p.bubble != null) {
                p.bubble.draw(g);
            }
        }
    }

    /**
     * Draws player stats (points, moves) over the board during play.
     */
    public void paintStatus(Graphics g) {
        GameCanvas.applyClip(g);
        // The clip covers the screen plus the bottom padding.
        g.setClip(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight + GameCanvas.bottomPadding);

        // In play, unless the icon grid is on, the map is drawn in camera space: black fill,
        // translation by the camera offset, and text placed at the offset plus the screen centre
        // so it lands mid-screen.
        if (!paused && !ended) {
            GameCanvas.applyClip(g);
            if (!IconGridScreen.enabled) {
                g.setClip(0, 0, GameCanvas.screenWidth,
                        GameCanvas.screenHeight + GameCanvas.bottomPadding);
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.screenWidth,
                        GameCanvas.screenHeight + GameCanvas.bottomPadding);

                final Camera cam = Camera.getInstance();
                g.translate(-cam.offsetX, -cam.offsetY);

                GameCanvas.mapScene.render(g);
                final int cx = cam.offsetX + GameCanvas.centerX;
                final int baseY = cam.offsetY + GameCanvas.centerY;

                // Screens 150 wide or narrower get only the map, with no text or bubbles.
                if (GameCanvas.screenWidth > 150) {
                    int lineHeight = Layout.fontHeight;
                    // Example with a 12-pixel font: the room name sits at the centre minus 23, the
                    // room and table line at minus 11, and the move count at plus 1.
                    GameCanvas.mediumFont.drawText(g, RoomInfo.name, cx, baseY - lineHeight - lineHeight / 2 - 5, 2);

                    GameCanvas.mediumFont.drawText(g, "P: " + roomNumber + " - B: " + tableNumber, cx, baseY - lineHeight / 2 - 5, 2);

                    GameCanvas.overlayFont.drawText(g, moveCount + Strings.separator(), cx, baseY - 5 + lineHeight / 2, 2);

                    paintBubbles(g);
                    return;
                }
                return;
            }
        }

        // Paused, ended or icon-grid cases draw in screen space: room, table and moves around the
        // middle when not paused, otherwise the board background when the board screen is current.
        Renderer.begin(g);
        if (!paused) {
            final String stats
                    = "P: " + roomNumber + " - B: " + tableNumber;
            GameCanvas.textFont.drawText(g, stats, GameCanvas.centerX,
                    GameCanvas.screenHeight / 2 - 10 * Layout.scale,
                    2);
            final String moves = moveCount + Strings.separator();
            GameCanvas.overlayFont.drawText(g, moves, GameCanvas.centerX,
                    GameCanvas.screenHeight / 2 + 10 * Layout.scale,
                    2);
            return;
        }
        if (GameCanvas.currentScreen == BoardScreen.instance) {
            BoardScreen.instance.drawBoardBackground(g);
        }
    }

    /**
     * Draws the ready or current-player indicator badge above a player.
     */
    public static void paintBadge(Graphics g, int xx, int yy, PlayerSlot player) {
        // Nothing is drawn while paused; the owner image wins over the ready image, and both are
        // loaded by startSession, so it must have run.
        if (paused) {
            return;
        }
        if (player.id == currentPlayerId) {
            g.drawImage(badgeImages[1], xx, yy,
                    Graphics.HCENTER | Graphics.VCENTER);
        } else if (player.ready) {
            g.drawImage(badgeImages[0], xx, yy,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static void showOptions() {
        Vector options = new Vector();

        // Each row carries command 15 with its index as value.
        for (int i = 0; i < 3; i++) {
            options.addElement(
                    new MenuEntry(Strings.slotLabels[i], 15, i));
        }
        ScrollMenu.getInstance().showList(options, 0);
    }

    private static void showPlayerList() {
        Vector entries = new Vector();

        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot player = (PlayerSlot) slots.elementAt(i);
            // Rows list the other seated players with command 14 and the slot index, so picking
            // one requests that player's profile.
            if (player.id != Globals.player.id && player.id != -1) {
                entries.addElement(new MenuEntry(player.profileLabel, 14, i));
            }
        }
        ScrollMenu.getInstance().showList(entries, 0);
    }

    private static void showPlayerMenu() {
        Vector entries = new Vector();

        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot player = (PlayerSlot) slots.elementAt(i);
            if (player.id != Globals.player.id && player.id != -1) {
                entries.addElement(new MenuEntry(player.displayName, 13, i));
            }
        }

        // With exactly one opponent the row is activated at once instead of showing a list.
        if (entries.size() == 1) {
            ((MenuEntry) entries.elementAt(0)).activate();
            return;
        }
        ScrollMenu.getInstance().showList(entries, 0);
    }

    public final void resetGame(int mode) {
        // Only mode 0 acts: it clears the timers and flags, sends code 15, joins roomNumber again
        // and recentres.
        switch (mode) {
            case 0:
                GameCanvas.curtainState = 0;
                resetState();
                NetworkClient client;

                client = NetworkClient.getInstance();
                client.sendCode((byte) 15);
                client.flush();
                NetworkClient.getInstance().joinGame(roomNumber);

                // With two seats the empty message also drops the left and third commands.
                if (maxPlayers == 2) {
                    showMessage("");
                }
                centerView();
                GameCanvas.showDefaultDialog();
        }
    }

    public void onAction(int mode, int option) {
        final NetworkClient netClient;
        switch (mode) {
            case 0: {
                final MenuEntry reset = new MenuEntry(Strings.resetLabel, 1);
                final MenuEntry start = new MenuEntry(Strings.startLabel, 2);
                final MenuEntry addPlayer = new MenuEntry(Strings.addLabel, 3);
                final MenuEntry pauseOpt = new MenuEntry(Strings.pauseLabel, 4);
                final MenuEntry exitOpt = new MenuEntry(Strings.exitLabel, 5);

                // Seated players are counted, the local one included. Example: the local current
                // player with one opponent, not paused, gets reset, start, add, pause and exit; a
                // non-current player alone gets only pause and exit.
                int playerCount = 0;

                for (int i = 0; i < maxPlayers; i++) {
                    if (((PlayerSlot) slots.elementAt(i)).id != -1) {
                        ++playerCount;
                    }
                }
                Vector options = new Vector();
                if ((currentPlayerId == Globals.player.id) && !paused) {
                    options.addElement(reset);
                    if (playerCount > 1) {
                        options.addElement(start);
                    }
                }
                if (playerCount > 1) {
                    options.addElement(addPlayer);
                }
                options.addElement(pauseOpt);
                options.addElement(exitOpt);
                ScrollMenu.getInstance().showList(options, 0);
                return;
            }
            case 100: // player id entered in the text input
                try {
                    // Text that is not a number throws and is swallowed, and a negative number
                    // returns early; both leave the input popup open.
                    final String inputText = GameCanvas.textInput.pane.text;
                    final int playerIdInput = Integer.parseInt(inputText);

                    if (playerIdInput < 0) {
                        return;
                    }
                    GameCanvas.closePopup();
                    // When capped, an id above the fourth limit shows the round-state screen
                    // instead of joining.
                    if (BattleManager.capped
                            && playerIdInput > Globals.player.limits[3]) {
                        RoundState.reset();
                        RoundState.getInstance().show();
                    } else {
                        NetworkClient.getInstance().joinGame(playerIdInput);
                    }
                } catch (Exception e) {
                }
                return;
            case 50:
                // Restores the board: recentres, drops queued requests, unpauses and clears the
                // pending id and the selected option.
                relayout();
                resetQueue();
                paused = false;
                pendingId = -1;
                selectedOption = 0;
                return;
            // Command 6 belongs to the empty soft key, so pressing it does nothing.
            case 6:
                return;
            case 1: // menu callback: reset
                resetQueue();
                return;
            case 2: // menu callback: start game
                tryStartGame();
                return;
            case 3:
                instance.relayout();
                return;
            case 4: // menu callback: pause
                instance.onPause();
                return;
            case 5: // menu callback: exit
                instance.requestExit();
                return;
            case 101: // text input callback: rename player
                netClient = NetworkClient.getInstance();
                // The typed text is sent as the new name as it stands.
                netClient.setName(GameCanvas.textInput.pane.text);
                GameCanvas.showAlert(Strings.sentText);
                return;
            default: {
            }
        }
    }

    public final void removePlayer(int playerId) {
        PlayerSlot leftPlayer = findPlayer(playerId);
        if (leftPlayer != null) {
            // The popup comes before the id is cleared, because showPopup finds the bubble's slot
            // by id.
            showPopup(leftPlayer.displayName + Strings.leftText, 30, leftPlayer.id);
            // id -1 marks the seat empty for every loop in the class.
            leftPlayer.id = -1;
            leftPlayer.setName("");
            leftPlayer.setIcon(0);
            leftPlayer.ready = false;
        }
        // Seats are reassigned for the new count, then snapped if the layout is fixed.
        layoutSlots();
        if (paused || ended) {
            placePlayers();
        }
    }

    public static void setCurrentPlayer(int playerId) {
        currentPlayerId = playerId;
        PlayerSlot player = findPlayer(playerId);

        // An id not seated only changes currentPlayerId.
        if (player != null) {
            player.ready = true;
        }
    }

    public void startSession(byte room, byte table, int currentTurn, int turns, Vector opponents) {
        // Badge images load once; on a read failure the entries stay null.
        if (badgeImages == null) {
            badgeImages = new Image[2];
            try {
                badgeImages[0] = Image.createImage(Strings.resourceRoot() + "/on/ready.on");
                badgeImages[1] = Image.createImage(Strings.resourceRoot() + "/on/owner.on");

            } catch (IOException e) {
            }
        }
        roomNumber = room;
        tableNumber = table;
        moveCount = turns;

        // The old vector is emptied before the caller's vector replaces it.
        if (slots != null) {
            slots.removeAllElements();
        }
        slots = opponents;
        setCurrentPlayer(currentTurn);
        // Animation and state are reset for slots up to and including the local player's, then the
        // loop stops; mySlot keeps its old value if the local id is absent.
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            p.animFrame = 0;
            p.state = 2;
            p.setState(p.state);
            if (p.id == Globals.player.id) {
                mySlot = (byte) i;
                break;
            }
        }
        // layoutSlots reads mySlot, so it must follow the loop.
        layoutSlots();
        if (maxPlayers > 2) {
            Renderer.flush();
        }
    }

    public static void clearAllReady() {
        PlayerSlot p;
        // Every seat is cleared, the current player's included, so the owner still shows its own
        // badge through currentPlayerId.
        for (int slot = 0; slot < maxPlayers; slot++) {
            p = (PlayerSlot) slots.elementAt(slot);
            p.ready = false;
        }
    }

    public static void resetTurn(int turns) {
        moveCount = turns;
        clearAllReady();
    }

    public static void setReady(int playerId, boolean gotReady) {
        PlayerSlot p = findPlayer(playerId);
        // An id that is not seated is ignored.
        if (p != null) {
            p.ready = gotReady;
        }
    }

    public final void onError(String message) {
        // Blank or whitespace-only text is dropped; otherwise it is sent as chat and shown over
        // the local avatar.
        if (message.trim().equals("")) {
            return;
        }
        NetworkClient.getInstance().sendChat(message);
        MatchScreen.showBubble(Globals.player.id, message);
    }

    /**
     * Shows a chat bubble over the given player's avatar.
     */
    public static void showBubble(int playerId, String text) {
        PlayerSlot player = MatchScreen.findPlayer(playerId);
        // A temporary slot copies the found player's position and id; showPopup places the bubble
        // from the seated slot with that id, for duration 50.
        PlayerSlot opponent = new PlayerSlot();

        if (player != null) {
            opponent.x = player.x;
            opponent.y = player.y;
            opponent.id = player.id;

            if (opponent.id != -1) {
                if (paused && RoundState.pending == 0) {
                    opponent.x = GameCanvas.centerX;
                    opponent.y = (opponent.id != Globals.player.id ? 30 : GameCanvas.screenHeight - 40);
                }
                showPopup(text, 50, opponent.id);
            }
        }
    }

    /**
     * Triggers a visual effect burst on a specified player's avatar.
     */
    public static void playEffect(int playerId, int effectId) {
        // Effect 0 means none.
        if (effectId == 0) {
            return;
        }
        // In play the effect goes to the player's seat position through slotOrder; while paused it
        // goes to the avatar's own position, so the player must be seated either way.
        if (!paused) {
            int opponentIndex = MatchScreen.indexOfPlayer(playerId);

            GameCanvas.addEffect(effectId, MatchScreen.slotPositions[MatchScreen.slotOrder[opponentIndex]].x, MatchScreen.slotPositions[MatchScreen.slotOrder[opponentIndex]].y, -1);
        } else {
            PlayerSlot player = MatchScreen.findPlayer(playerId);
            GameCanvas.addEffect(effectId, player.x, player.y, -1);
        }
    }

    /**
     * Checks whether the incoming session matches
     * the current player's game parameters.
     */
    public static boolean isSameSession(byte room, byte table) {
        // True only when both room and table match.
        if (roomNumber == room && tableNumber == table) {
            return true;
        }
        return false;
    }

    public static void showPopup(String text, int duration, int playerId) {
        // Id -1 uses the central toast, 20 above the centre; any other id puts a bubble 45 above
        // each matching slot. An existing bubble only gets new text and duration and keeps the
        // position it was created with.
        if (playerId == -1) {
            if (toast == null) {
                toast = new SpeechBubble(duration, text, (byte) 0);
                toast.setPosition(GameCanvas.centerX, GameCanvas.centerY - 20);
            } else {
                toast.setText(duration, text);
            }
        } else {
            for (int i = 0; i < slots.size(); i++) {
                PlayerSlot p = (PlayerSlot) slots.elementAt(i);
                if (p.id == playerId) {
                    if (p.bubble == null) {
                        p.bubble = new SpeechBubble(duration, text, (byte) 0);
                        p.bubble.setPosition(p.x, p.y - 45);
                    } else {
                        p.bubble.setText(duration, text);
                    }
                }
            }
        }
    }

    // Layout
    /**
     * Assigns each slot its seat index around the board edges.
     */
    public void layoutSlots() {
        // remoteCount counts every seated slot, the local one included, and firstRemoteSlot ends
        // as the last seated slot that is not local; each slot's state is reset to 0 on the way.
        int remoteCount = 0;
        int firstRemoteSlot = 0;

        // Count occupied slots
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            p.state = 0;
            if (p.id != -1) {
                remoteCount++;
                if (p.id != Globals.player.id) {
                    firstRemoteSlot = i;
                }
            }
        }

        int[] order = new int[maxPlayers];
        int nextOrder = 2;
        // 1-on-1: opponent goes opposite local player
        if (remoteCount == 2) {
            // Slots not named here keep the array default of seat 0.
            order[mySlot] = 2;
            order[firstRemoteSlot] = 0;
        } // Multiplayer: distribute other players around perimeter
        else {
            // The walk starts at mySlot, wraps past the end and hands out seats 2, 3, 0, 1 in
            // turn, so the local player is at the bottom and the next slots follow at the right,
            // top and left. Example: four seats with mySlot 1 gives order 1, 2, 3, 0 for slots 0
            // to 3.
            for (int i = mySlot; i < mySlot + maxPlayers; ++i) {
                int idx = i;
                if (idx > maxPlayers - 1) {
                    idx -= maxPlayers;
                }
                order[idx] = nextOrder++;
                if (nextOrder >= maxPlayers) {
                    nextOrder = 0;
                }
            }
        }
        slotOrder = order;
    }

    /**
     * Returns the player with the given id, or null if no slot holds it.
     */
    public static PlayerSlot findPlayer(int playerId) {
        // Only the first maxPlayers slots are searched; passing -1 returns the first empty slot.
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            if (p.id == playerId) {
                return p;
            }
        }
        return null;
    }

    public static int indexOfPlayer(int playerId) {
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            if (p.id == playerId) {
                return i;
            }
        }
        // Returns -1 when none of the first maxPlayers slots holds the id.
        return -1;
    }

    /**
     * Snaps all players to their computed slot positions.
     */
    public void placePlayers() {
        Camera.getInstance().clamp();

        // Each seated slot gets its seat position as both its current and its home point, with its
        // timer and state reset.
        for (int i = 0; i < maxPlayers; i++) {
            PlayerSlot p = (PlayerSlot) slots.elementAt(i);
            if (p.id != -1) {
                p.moveTimer = 0;
                p.state = 0;
                p.setState(p.state);
                p.x = slotPositions[slotOrder[i]].x;
                p.y = slotPositions[slotOrder[i]].y;
                p.homeX = p.x;
                p.homeY = p.y;

                // Seats 0 and 1 start their animation at frame 0; seats 2 and 3 start at
                // Config.idleFrames.
                if (slotOrder[i] != 2 && slotOrder[i] != 3) {
                    p.animTime = 0;
                    p.animFrame = 0;
                } else {
                    p.animFrame = p.animTime = Config.idleFrames;
                }
            }
        }
    }


    /**
     * A reply that reaches the match screen as a listener goes to the table handlers.
     */
    public void onResult(PacketBuffer packet) {
        PacketHandler3.instance.onResult(packet);
    }

    /**
     * The match tick does not run the base input step, so the soft keys are read after it.
     */
    public void update() {
        super.update();
        updateInput();
    }

    /**
     * Soft commands of a table go to onAction with their command and value; fire takes the third
     * command, or the left one when there is none. Entries with an action or a target run it.
     */
    public void processKeys() {
        MenuEntry hit = null;
        // At most one command is taken per call, tried in the order left key 12, right key 13,
        // fire key 5, then the pointer.
        if (leftCommand != null && GameCanvas.consumeKeyPressed(12)) {
            hit = leftCommand;
        } else if (rightCommand != null && GameCanvas.consumeKeyPressed(13)) {
            hit = rightCommand;
        } else if ((thirdCommand != null || leftCommand != null) && GameCanvas.consumeKeyPressed(5)) {
            hit = thirdCommand != null ? thirdCommand : leftCommand;
        } else if (GameCanvas.hasPointer && GameCanvas.pointerReleasedFlag) {
            hit = Renderer.commandAt(GameCanvas.pointerX, GameCanvas.pointerY, leftCommand, thirdCommand, rightCommand);
            // The pointer release is cleared only when it landed on a command.
            if (hit != null) {
                GameCanvas.pointerReleasedFlag = false;
            }
        }
        if (hit == null) {
            return;
        }
        if (hit.action != null || hit.sub != null || hit.target != null) {
            hit.activate();
        } else {
            onAction(hit.command, hit.value);
        }
    }

    /**
     * A list row hands over its value first and its command second.
     */
    public void handleAction(int value, int command) {
        handleCommand(command, value);
    }

    /**
     * The tick of a table while no game runs: the ready or start command, and the room title once
     * a seat changed.
     */
    public void idleTick() {
        updateButtons();
        if (RoomState.getInstance().dirty) {
            RoomState.refresh();
        }
    }

    /**
     * Drops the bubbles, the toast and the queued requests left from the last game.
     */
    public void clearBoard() {
        toast = null;
        pendingRequests.removeAllElements();
        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                ((PlayerSlot) slots.elementAt(i)).bubble = null;
            }
        }
    }
}
