/*
 * Runs a six-cell placement round for a networked match: the constructor sizes cells and tokens
 * from the screen width and lays out a two-row, three-column grid. draw turns pointer taps and
 * number keys into a cursor position. Outside pick mode a tap adds badges. In pick mode a first
 * and a second cell are chosen and sent as a move. tick derives the countdown from
 * MatchScreen.startTime and selectedOption, and when it runs out it submits the cells or sends the
 * finish message while advancing phase. tick also slides tokens, animates markers and steers
 * popups, and paintStatus draws all of it only while the match is paused or ended. slotIds holds
 * seat indexes as strings, and indexOfValue with mapSlotIndex turns a seat into a sprite row.
 */
package Pooh;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlacementScreen extends MatchScreen {

    public static PlacementScreen instance;

    /**
     * NumberBadge objects. Each addBadges call appends six, one per cell, and submitCells and
     * showOptions empty it.
     */
    private Vector badges = new Vector();
    /**
     * Token objects. queueMoves adds six stationary ones and tick adds replacements and removes
     * those that have arrived.
     */
    private Vector tokens = new Vector();
    /**
     * Seat indexes as decimal strings, leaving out the seat whose playerId equals currentPlayerId.
     * mapSlotIndex takes a position in this Vector, not the stored string.
     */
    Vector slotIds = new Vector();
    /**
     * ScreenGrid markers, added as a group of three by showPlayerMenu. While it is non-empty, the
     * countdown and the pointer image are not drawn.
     */
    private Vector markers = new Vector();
    /**
     * Six Cell objects in row-major order: index 0 to 2 on the top row and 3 to 5 below.
     */
    private Vector cells = new Vector();
    MenuEntry finishCommand;
    private MenuEntry restartCommand;
    /**
     * Top-left corner of cell 0. paintStatus recomputes every cell position from this and the cell
     * size rather than reading Cell.x and Cell.y.
     */
    private int gridX;
    private int gridY;
    /**
     * -1 means no cell is chosen. In pick mode the first tap fills selectedCell and the second
     * fills secondCell, which triggers submitChoice.
     */
    private byte selectedCell = -1;
    private byte secondCell = -1;
    /**
     * Always 0 to 5. The key handling in draw wraps it at both ends and moves it between rows only
     * where the target exists.
     */
    private byte cursorIndex;
    /**
     * In tick, while moveRequested is set, tokens whose cellIndex equals movingId are sent to the
     * cell at moveIndex. rowIndex selects the row of slotValues whose values the tokens show.
     */
    byte movingId;
    byte moveIndex;
    byte rowIndex;
    /**
     * Counts placement taps. addBadges runs only while this is below 6, but the count keeps
     * rising, so a seventh tap adds nothing.
     */
    private byte placedCount;
    public static int tokenWidth;
    public static int tokenHeight;
    /**
     * Indexed by MatchScreen.indexOfPlayer. While the local player's entry is true, draw ignores
     * input and confirm does not resubmit.
     */
    boolean[] playerDone = new boolean[6];
    /**
     * Five rows of six per-cell values. A token made from a value of 0 or less is never drawn.
     */
    public byte[][] slotValues = new byte[5][6];
    /**
     * One face per marker, reset to -1 by clearRoundValues. It is copied into the markers by tick
     * once slotsRevealed is set.
     */
    byte[] markerStates = new byte[3];
    public byte pendingState;
    /**
     * Counts paints while showHint is set and is capped at 100. The hint text shows only for the
     * first 50.
     */
    private byte hintTimer = 0;
    /**
     * tick moves this from 0 to 1 when it submits cells on timeout, and from 2 to 3 when it sends
     * the finish message. Confirming outside pick mode also sets it to 1.
     */
    byte phase;
    boolean pickMode;
    boolean moveRequested;
    boolean showHint;
    private boolean slotsRevealed;
    /**
     * Set by every submission and by a timeout. While true, draw ignores pointer taps.
     */
    public boolean busy;
    /**
     * Per-seat values from the server, indexed by seat 0 to 4. Set by setResults and cleared on
     * restart.
     */
    private int[] results;
    private Image pointerImage;
    /**
     * Static so that layout, painting and hit testing all share one cell size. The constructor
     * sets it before layoutCells runs.
     */
    private static int cellWidth;
    private static int cellHeight;
    /**
     * Five seat positions, indexed through MatchScreen.slotOrder in placePlayers. It is rebuilt on
     * every initSlots call.
     */
    private static Destination[] hotspots;
    /**
     * ViewSprite popups drawn as "+" followed by tileZ. tick steers them toward tileX and tileY
     * and removes them on arrival.
     */
    Vector popups = new Vector();
    private MenuEntry confirmCommand;

    /**
     * Builds hotspots before the inherited start logic runs.
     */
    public final void onStart() {
        initSlots();
        super.onStart();
    }

    /**
     * Returns markers, done flags and slot values to their round-start state. Marker faces become
     * -1 rather than 0.
     */
    private void clearRoundValues() {
        int i;
        for (i = 0; i < this.markerStates.length; ++i) {
            this.markerStates[i] = -1;
        }
        for (i = 0; i < this.playerDone.length; ++i) {
            this.playerDone[i] = false;
        }
        for (i = 0; i < this.slotValues.length; ++i) {
            for (int j = 0; j < this.slotValues[i].length; ++j) {
                this.slotValues[i][j] = 0;
            }
        }
    }

    public PlacementScreen() {
        try {
            // An IOException is swallowed here, which leaves pointerImage null.
            pointerImage = Image.createImage(Strings.getBasePath() + "/on/p.on");
        } catch (IOException ex) {
        }
        this.clearRoundValues();
        this.results = null;
        // 7, 8 and 9 are the action codes that onAction switches on.
        this.finishCommand = new MenuEntry(Strings.commonLabel, 7);
        this.restartCommand = new MenuEntry(Strings.restartLabel, 8);
        this.confirmCommand = new MenuEntry(Strings.commonLabel, 9);
        // These static sizes must be set before layoutCells, which lays out the cells from
        // them. Density 2 doubles only the cells, not the tokens.
        if (GameCanvas.screenWidth > 200) {
            PlacementScreen.tokenHeight = 23;
            PlacementScreen.tokenWidth = 23;
            PlacementScreen.cellHeight = 48;
            PlacementScreen.cellWidth = 48;
            if (Layout.density == 2) {
                PlacementScreen.cellHeight = 96;
                PlacementScreen.cellWidth = 96;
            }
        } else {
            PlacementScreen.tokenHeight = 12;
            PlacementScreen.tokenWidth = 12;
            PlacementScreen.cellHeight = 32;
            PlacementScreen.cellWidth = 32;
        }
        this.layoutCells();
    }

    /**
     * Action 7 sends the finish message and action 8 clears the match flags and visuals for a
     * restart. Action 9 either submits the cells or cancels a pick. The inherited handler then
     * sees every action as well.
     */
    public final void onAction(final int action, final int data) {
        switch (action) {
            case 7: {
                sendFinish();
                break;
            }
            case 8: {
                this.relayout();
                this.popups.removeAllElements();
                MatchScreen.confirming = false;
                MatchScreen.paused = false;
                MatchScreen.ended = false;
                this.turnPlayerId = -1;
                this.results = null;
                this.badges.removeAllElements();
                this.tokens.removeAllElements();
                this.selectedCell = -1;
                this.secondCell = -1;
                break;
            }
            case 9: {
                // Outside pick mode, confirming submits the cells once, only if the local player
                // is not yet done, and marks phase 1 so a later timeout does not submit again.
                if (!this.pickMode) {
                    if (!this.playerDone[MatchScreen.indexOfPlayer(Globals.game.localPlayerId)]) {
                        this.phase = 1;
                        this.submitCells();
                    }
                    break;
                }
                // In pick mode with a first cell chosen, this cancels that choice, restores the
                // left label and puts finishCommand back on the right. secondCell is left as it
                // is.
                if (this.selectedCell != -1) {
                    this.selectedCell = -1;
                    ((MenuEntry) this.leftCommand).label = "Chọn";
                    this.rightCommand = this.finishCommand;
                    break;
                }
                break;
            }
        }
        super.onAction(action, data);
    }

    /**
     * Screens wider than 150 pixels scale the seat offsets by Layout.density and put the side
     * seats at centerY + 60. Narrower screens use fixed offsets. Entry 2 is bottom centre, entries
     * 0 and 1 are on the left edge, and entries 3 and 4 are on the right.
     */
    public final void initSlots() {
        super.initSlots();
        if (GameCanvas.screenWidth > 150) {
            PlacementScreen.hotspots = new Destination[]{new Destination(20 * Layout.density, 50 + 30 * Layout.density, 6), new Destination(20 * Layout.density, GameCanvas.centerY + 60, 6), new Destination(GameCanvas.centerX, GameCanvas.clipHeight - GameCanvas.bottomPadding - 10, 33), new Destination(GameCanvas.screenWidth - 14 * Layout.density, GameCanvas.centerY + 60, 10), new Destination(GameCanvas.screenWidth - 14 * Layout.density, 50 + 30 * Layout.density, 10)};
            return;
        }
        PlacementScreen.hotspots = new Destination[]{new Destination(20, 13, 6), new Destination(20, GameCanvas.centerY - 5, 6), new Destination(GameCanvas.centerX, GameCanvas.clipHeight - GameCanvas.bottomPadding - 10, 33), new Destination(GameCanvas.screenWidth - 14, GameCanvas.centerY - 5, 10), new Destination(GameCanvas.screenWidth - 14, 13, 10)};
    }

    /**
     * Returns every round field to its pre-placement state. Cell frames go back to 0 so badge
     * counts start again from the first tap.
     */
    final void showOptions() {
        this.selectedCell = -1;
        this.secondCell = -1;
        this.movingId = 0;
        this.moveIndex = 0;
        this.rowIndex = 0;
        this.pickMode = false;
        this.moveRequested = false;
        this.showHint = false;
        this.hintTimer = 0;
        this.busy = false;
        this.badges.removeAllElements();
        this.tokens.removeAllElements();
        this.markers.removeAllElements();
        this.placedCount = 0;
        this.slotsRevealed = false;
        MatchScreen.paused = false;
        this.turnPlayerId = -1;
        this.phase = 0;
        MatchScreen.ended = false;
        this.clearRoundValues();
        for (int i = 0; i < this.cells.size(); ++i) {
            ((Cell) this.cells.elementAt(i)).frame = 0;
        }
    }

    private void layoutCells() {
        this.cells.removeAllElements();
        // This centres the three columns. With screenWidth 240 and cellWidth 48, gridX = 120 - 48
        // - 24 - 10 = 38, the columns start at 38, 96 and 154, and the grid ends at 202, leaving
        // 38 pixels on each side.
        this.gridX = GameCanvas.screenWidth / 2 - PlacementScreen.cellWidth - PlacementScreen.cellWidth / 2 - 10;
        this.gridY = GameCanvas.screenHeight / 2 - PlacementScreen.cellHeight - 12;
        // i % 3 gives the column and i / 3 the row, with gaps of 10 pixels across and 8 down.
        // paintStatus and draw use the same arithmetic.
        for (int i = 0; i < 6; ++i) {
            final Cell cell = new Cell();
            cell.index = i;
            cell.x = this.gridX + i % 3 * (PlacementScreen.cellWidth + 10);
            cell.y = this.gridY + i / 3 * (PlacementScreen.cellHeight + 8);
            this.cells.addElement(cell);
        }
    }

    /**
     * Adds the three markers only once, while the list is empty. On wide screens i << 6 spaces
     * them 64 * density apart, starting 64 * density left of centre, so the middle one is centred.
     * Narrow screens use a 49-pixel step.
     */
    final void showPlayerMenu() {
        if (this.markers.size() <= 0) {
            if (GameCanvas.screenWidth > 200) {
                final int left = GameCanvas.screenWidth / 2 - 64 * Layout.density;
                for (int i = 0; i < 3; ++i) {
                    this.addMarker(left + (i << 6) * Layout.density, 10, i, i);
                }
            } else {
                final int left = GameCanvas.screenWidth / 2 - 49;
                for (int j = 0; j < 3; ++j) {
                    this.addMarker(left + j * 49, 0, j, j);
                }
            }
        }
    }

    /**
     * Skipped while moveRequested is set. Otherwise it sends both chosen cells, marks the match
     * ended and sets turnPlayerId to -1 so no seat label blinks.
     */
    private void submitChoice() {
        if (!this.moveRequested) {
            MatchScreen.clearSelection();
            this.busy = true;
            final NetworkClient instance = NetworkClient.getInstance();
            instance.sendMove(this.selectedCell, this.secondCell);
            MatchScreen.ended = true;
            this.turnPlayerId = -1;
        }
    }

    /**
     * Any exception from send is ignored, and flush is still called afterwards.
     */
    private static void sendFinish() {
        MatchScreen.clearSelection();
        MatchScreen.ended = true;
        final NetworkClient instance = NetworkClient.getInstance();
        try {
            instance.send((byte) 49);
        } catch (Exception ex) {
        }
        instance.flush();
    }

    /**
     * Bumps the frame of the cell under the cursor and then appends a badge for every cell with
     * that cell's current frame. The sprite row comes from the local player's position in slotIds,
     * so all six badges share it.
     */
    private void addBadges() {
        ((Cell) this.cells.elementAt(this.cursorIndex)).frame++;
        for (int i = 0; i < 6; ++i) {
            final Cell cell = (Cell) this.cells.elementAt(i);
            // If the local seat is not in slotIds this gives -1, and mapSlotIndex passes -1 on.
            final int indexOfValue = indexOfValue(this.slotIds, MatchScreen.indexOfPlayer(Globals.game.localPlayerId));
            this.badges.addElement(new NumberBadge(cell.x + PlacementScreen.cellWidth / 2, cell.y + PlacementScreen.cellHeight / 2, cell.frame, mapSlotIndex(indexOfValue)));
        }
    }

    /**
     * Lays one stationary token on each cell, with start equal to target, carrying
     * slotValues[rowIndex][i]. All six share a sprite row taken from rowIndex's position in
     * slotIds.
     */
    final void queueMoves() {
        for (int i = 0; i < 6; ++i) {
            final Cell cell = (Cell) this.cells.elementAt(i);
            final int indexOfValue = indexOfValue(this.slotIds, this.rowIndex);
            this.addToken(cell.x, cell.y, cell.x, cell.y, this.slotValues[this.rowIndex][i], mapSlotIndex(indexOfValue), i);
        }
    }

    /**
     * Draws each marker from image 874, using frame as the row. Anchor 17 is TOP | HCENTER, so
     * originX is the marker's horizontal centre.
     */
    private void drawMarkers(final Graphics graphics) {
        if (this.markers.size() > 0) {
            for (int i = 0; i < this.markers.size(); ++i) {
                final ScreenGrid screenGrid = (ScreenGrid) this.markers.elementAt(i);
                if (ImageBank.get((short) 874).index != -1) {
                    graphics.drawRegion(ImageBank.get((short) 874).image, 0, screenGrid.frame * ScreenGrid.faceHeight, ScreenGrid.faceWidth, ScreenGrid.faceHeight, 0, screenGrid.originX, screenGrid.originY, 17);
                }
            }
        }
    }

    // Maps a position in slotIds to the sprite row used for that seat
    private static int mapSlotIndex(final int n) {
        // Position 0 gives row 3 and positions 1 to 3 shift down by one. Anything else, including
        // -1 from indexOfValue, gives -1.
        switch (n) {
            case 0: {
                return 3;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            default: {
                return -1;
            }
        }
    }

    private void addMarker(final int x, final int y, final int pattern, final int face) {
        this.markers.addElement(new ScreenGrid(x, y, pattern, face));
    }

    private void addToken(final int x, final int y, final int targetX, final int targetY, final int value, final int index, final int cellIndex) {
        this.tokens.addElement(new Token(x, y, targetX, targetY, value, index, cellIndex));
    }

    /**
     * The status layer is drawn first and the popups over it, then the inherited paint on top.
     * Popups with kind below 0 are not drawn.
     */
    public final void paint(final Graphics graphics) {
        this.paintStatus(graphics);
        GameCanvas.applyClip(graphics);
        final PlacementScreen screen = this;
        for (int i = 0; i < screen.popups.size(); ++i) {
            final ViewSprite viewSprite = (ViewSprite) screen.popups.elementAt(i);
            if (viewSprite.kind >= 0) {
                GameCanvas.buttonFont.drawString(graphics, new StringBuffer("+").append(viewSprite.tileZ).toString(), viewSprite.x, viewSprite.y, 2);
            }
        }
        super.paint(graphics);
    }

    /**
     * Draws the match layer only while paused or ended. The inherited status runs first and the
     * players are drawn between the cell layer and the overlays.
     */
    public final void paintStatus(final Graphics graphics) {
        super.paintStatus(graphics);
        if (MatchScreen.paused || MatchScreen.ended) {
            GameCanvas.applyClip(graphics);
            final PlacementScreen screen = this;
            if (screen.cells.size() > 0) {
                if (screen.selectedCell != -1) {
                    graphics.setColor(16777215);
                    // Highlights blink: the rectangle is filled on frames 11 to 19 of every 20,
                    // white for the first pick and a separate colour for the second.
                    if (GameCanvas.frameCounter % 20 > 10) {
                        graphics.fillRect(screen.gridX + screen.selectedCell % 3 * (PlacementScreen.cellWidth + 10), screen.gridY + screen.selectedCell / 3 * (PlacementScreen.cellHeight + 8), PlacementScreen.cellWidth, PlacementScreen.cellHeight);
                    }
                }
                if (screen.secondCell != -1) {
                    graphics.setColor(1112500);
                    if (GameCanvas.frameCounter % 20 > 10) {
                        graphics.fillRect(screen.gridX + screen.secondCell % 3 * (PlacementScreen.cellWidth + 10), screen.gridY + screen.secondCell / 3 * (PlacementScreen.cellHeight + 8), PlacementScreen.cellWidth, PlacementScreen.cellHeight);
                    }
                }
                for (int i = 0; i < screen.cells.size(); ++i) {
                    final Cell cell = (Cell) screen.cells.elementAt(i);
                    // Wide screens use image 872 and narrow ones 873. The source row is cell.index
                    // * cellHeight, so each cell shows its own tile.
                    if (ImageBank.get((short) ((GameCanvas.screenWidth > 200) ? 872 : 873)).index != -1) {
                        final int x = screen.gridX + i % 3 * (PlacementScreen.cellWidth + 10);
                        final int y = screen.gridY + i / 3 * (PlacementScreen.cellHeight + 8);
                        graphics.drawRegion(ImageBank.get((short) ((GameCanvas.screenWidth > 200) ? 872 : 873)).image, 0, cell.index * PlacementScreen.cellHeight, PlacementScreen.cellWidth, PlacementScreen.cellHeight, 0, x, y, 0);
                    }
                }
            }
        }
        this.paintPlayers(graphics);
        if (MatchScreen.paused || MatchScreen.ended) {
            GameCanvas.applyClip(graphics);
            for (int j = 0; j < MatchScreen.slots.size(); ++j) {
                final PlayerSlot playerSlot;
                // Labels every seat that has a player, as well as the seat whose id equals
                // currentPlayerId.
                if ((playerSlot = (PlayerSlot) MatchScreen.slots.elementAt(j)).playerId == MatchScreen.currentPlayerId || playerSlot.playerId != -1) {
                    // Hides the label of the seat whose id is turnPlayerId on frames 0 to 4 of
                    // every 10; turnPlayerId = -1 stops the blinking.
                    if (this.turnPlayerId != playerSlot.playerId || GameCanvas.frameCounter % 10 >= 5) {
                        GameCanvas.overlayFont.drawString(graphics, new StringBuffer().append(playerSlot.getLabel()).append(Strings.getSuffix()).toString(), playerSlot.x, playerSlot.y + 5, 2);
                    }
                    final int indexOfValue;
                    // The seat icon is a 12-pixel square at row mapSlotIndex * 12. It appears only
                    // for seats listed in slotIds.
                    if ((indexOfValue = indexOfValue(this.slotIds, MatchScreen.indexOfPlayer(playerSlot.playerId))) != -1 && ImageBank.get((short) 871).index != -1) {
                        graphics.drawRegion(ImageBank.get((short) 871).image, 0, mapSlotIndex(indexOfValue) * 12, 12, 12, 0, playerSlot.x, playerSlot.y + 5 + Layout.badgeOffset, 17);
                    }
                }
            }
            if (MatchScreen.paused || MatchScreen.ended) {
                final int secondsLeft;
                // Remaining seconds are selectedOption minus startTime. They are shown only while
                // positive, outside confirmation and before any marker exists.
                if ((secondsLeft = (int) (MatchScreen.selectedOption - MatchScreen.startTime)) > 0 && !MatchScreen.confirming && this.markers.size() <= 0) {
                    GameCanvas.buttonFont.drawString(graphics, String.valueOf(secondsLeft), GameCanvas.centerX, 10, 2);
                }
                // hintTimer advances once per paint and stops at 100, so the hint text appears for
                // the first 50 paints after showHint is set.
                if (this.showHint) {
                    if (this.hintTimer < 100) {
                        ++this.hintTimer;
                    } else {
                        this.hintTimer = 100;
                    }
                    if (this.hintTimer < 50) {
                        GameCanvas.bubbleFont.drawString(graphics, "Bắt đầu tả", GameCanvas.centerX, this.gridY - 40, 2);
                    }
                }
            }
            if (this.badges.size() > 0) {
                for (int k = 0; k < this.badges.size(); ++k) {
                    final NumberBadge numberBadge;
                    // Badges whose value is 0 or less are skipped.
                    if ((numberBadge = (NumberBadge) this.badges.elementAt(k)).value > 0) {
                        numberBadge.drawBadge(graphics);
                    }
                }
            }
            if (this.tokens.size() > 0) {
                for (int l = 0; l < this.tokens.size(); ++l) {
                    Token token;
                    if ((token = (Token) this.tokens.elementAt(l)).value > 0) {
                        // Only tokens that have not arrived are drawn. tick also removes arrived
                        // tokens.
                        if (!token.arrived) {
                            TextFont textFont = GameCanvas.buttonFont;
                            if (GameCanvas.screenWidth <= 200) {
                                textFont = GameCanvas.overlayFont;
                            }
                            // A positive loadState overrides the font chosen from the screen
                            // width.
                            if (GameCanvas.loadState > 0) {
                                textFont = GameCanvas.textFont;
                            }
                            // token.index picks one of four quadrant centres in the cell: index %
                            // 2 selects the column and index / 2 the row. With index 3 and cell
                            // size 48, the sprite sits 36 pixels right of and below token.x and
                            // token.y.
                            final int x = token.x + PlacementScreen.cellWidth / 4 + token.index % 2 * PlacementScreen.cellWidth / 2;
                            final int y = token.y + PlacementScreen.cellHeight / 4 + token.index / 2 * PlacementScreen.cellHeight / 2;
                            if (ImageBank.get((short) ((GameCanvas.screenWidth > 200) ? 870 : 871)).index != -1) {
                                // Anchor 3 is HCENTER | VCENTER, so the sprite and the value text
                                // above it share the centre x, y.
                                graphics.drawRegion(ImageBank.get((short) ((GameCanvas.screenWidth > 200) ? 870 : 871)).image, 0, token.index * PlacementScreen.tokenHeight, PlacementScreen.tokenWidth, PlacementScreen.tokenHeight, 0, x, y, 3);
                            }
                            textFont.drawString(graphics, String.valueOf(token.value), x, y - textFont.height / 2, 2);
                        }
                    }
                }
            }
            // The pointer shows only to a local player who is not currentPlayerId, while paused
            // and before markers exist. frameCounter % 4 bobs it down 5 to 8 pixels.
            if (Globals.game.localPlayerId != MatchScreen.currentPlayerId && MatchScreen.paused && this.markers.size() == 0) {
                graphics.drawImage(this.pointerImage, this.gridX + PlacementScreen.cellWidth / 2 + this.cursorIndex % 3 * (PlacementScreen.cellWidth + 10), this.gridY + PlacementScreen.cellHeight / 2 + this.cursorIndex / 3 * (PlacementScreen.cellHeight + 8) + GameCanvas.frameCounter % 4 + 5, 3);
            }
            this.drawMarkers(graphics);
        }
    }

    /**
     * Sends the whole cell list and drops the badges. Setting busy stops draw from accepting
     * further taps.
     */
    private void submitCells() {
        MatchScreen.clearSelection();
        this.busy = true;
        final NetworkClient instance = NetworkClient.getInstance();
        instance.sendCells(this.cells);
        this.badges.removeAllElements();
    }

    /**
     * Input is read only while the local player is not done and is not currentPlayerId.
     */
    public final void draw() {
        super.draw();
        if (!this.playerDone[MatchScreen.indexOfPlayer(Globals.game.localPlayerId)] && Globals.game.localPlayerId != MatchScreen.currentPlayerId) {
            final PlacementScreen screen = this;
            // The tap is consumed only when every guard passes. Hit tests include both edges, and
            // the 10- and 8-pixel gaps keep cells from overlapping.
            if (!screen.busy && MatchScreen.paused && !MatchScreen.confirming && screen.cells.size() > 0 && GameCanvas.pointerPressedFlag) {
                GameCanvas.pointerPressedFlag = false;
                for (int i = 0; i < screen.cells.size(); ++i) {
                    final Cell cell = (Cell) screen.cells.elementAt(i);
                    if (GameCanvas.pointerX >= cell.x && GameCanvas.pointerX <= cell.x + PlacementScreen.cellWidth && GameCanvas.pointerY >= cell.y && GameCanvas.pointerY <= cell.y + PlacementScreen.cellHeight) {
                        screen.cursorIndex = (byte) i;
                        // Outside pick mode, a tap on a cell adds badges, following the same rule
                        // as onPause.
                        if (!screen.pickMode) {
                            if (!screen.playerDone[MatchScreen.indexOfPlayer(Globals.game.localPlayerId)]) {
                                if (screen.placedCount < 6) {
                                    screen.addBadges();
                                }
                                // Incremented even past 6, so taps after the sixth add no badges.
                                ++screen.placedCount;
                            }
                            break;
                        }
                        // In pick mode the first tap sets selectedCell, relabels the left command
                        // and offers a reselect. The second tap sets secondCell and sends the
                        // move. After that, taps change only the cursor.
                        if (screen.secondCell == -1) {
                            if (screen.selectedCell == -1) {
                                screen.selectedCell = screen.cursorIndex;
                                ((MenuEntry) screen.leftCommand).label = "Tả";
                                screen.promptReselect();
                                break;
                            }
                            screen.secondCell = screen.cursorIndex;
                            screen.submitChoice();
                            break;
                        }
                        break;
                    }
                }
            }
            // Codes 6 and 4 step the cursor forward and back with wraparound: 2 goes to 3 on the
            // next row, and 0 goes back to 5. Codes 8 and 2 move between the rows.
            if (GameCanvas.consumeKeyPressed(6)) {
                ++this.cursorIndex;
                if (this.cursorIndex > 5) {
                    this.cursorIndex = 0;
                }
            } else if (GameCanvas.consumeKeyPressed(4)) {
                --this.cursorIndex;
                if (this.cursorIndex < 0) {
                    this.cursorIndex = 5;
                }
            } else if (GameCanvas.consumeKeyPressed(8)) {
                // Moves down only from the top row, so the cursor never goes past 5.
                if (this.cursorIndex / 3 <= 0) {
                    this.cursorIndex += 3;
                }
            } else if (GameCanvas.consumeKeyPressed(2) && this.cursorIndex > 2) {
                // Moves up only from the bottom row (indexes 3 to 5), so the cursor never goes
                // below 0.
                this.cursorIndex -= 3;
            }
        }
    }

    /**
     * After the inherited exit handling, the round state is reset if the match is neither paused
     * nor ended.
     */
    protected final void requestExit() {
        super.requestExit();
        if (!MatchScreen.paused && !MatchScreen.ended) {
            this.showOptions();
        }
    }

    /**
     * Outside a running or finished match this only refreshes the buttons. Otherwise it runs the
     * countdown, tokens, markers and popups in that order.
     */
    public final void tick() {
        super.tick();
        if (!MatchScreen.paused && !MatchScreen.ended) {
            this.updateButtons();
            return;
        }
        // startTime holds the elapsed seconds since lastTime, so the seconds remaining are
        // selectedOption minus startTime.
        MatchScreen.startTime = (int) (System.currentTimeMillis() / 1000L - MatchScreen.lastTime);
        // On timeout while paused, a player who is not currentPlayerId auto-submits. Phase 0 sends
        // the cells and phase 2 sends finish, and each step advances phase so it fires once.
        if (MatchScreen.paused && !MatchScreen.confirming && !MatchScreen.ended && MatchScreen.selectedOption - MatchScreen.startTime < 0L) {
            this.busy = true;
            if (Globals.game.localPlayerId != MatchScreen.currentPlayerId) {
                if (this.phase == 0) {
                    this.phase = 1;
                    this.submitCells();
                }
                if (this.phase == 2) {
                    this.phase = 3;
                    sendFinish();
                }
            }
        }
        final PlacementScreen screen = this;
        if (screen.tokens.size() > 0 && screen.cells.size() > 0) {
            for (int i = 0; i < screen.tokens.size(); ++i) {
                final Token token = (Token) screen.tokens.elementAt(i);
                // Each tick closes half the gap and snaps once the half rounds to 0. From 0 toward
                // 10: 5, 7, 8, 9, 10. For negative gaps the arithmetic shift rounds down, so a gap
                // of -1 still moves a full step.
                if (token.x != token.targetX) {
                    if (token.targetX - token.x >> 1 == 0) {
                        token.x = token.targetX;
                    } else {
                        token.x += token.targetX - token.x >> 1;
                    }
                }
                if (token.y != token.targetY) {
                    if (token.targetY - token.y >> 1 == 0) {
                        token.y = token.targetY;
                    } else {
                        token.y += token.targetY - token.y >> 1;
                    }
                }
                // Only tokens marked moving can arrive. The stationary ones from queueMoves stay
                // in place.
                if (token.moving && token.x == token.targetX && token.y == token.targetY) {
                    token.arrived = true;
                }
                if (token.arrived) {
                    // Decrementing i after the removal keeps the next token from being skipped.
                    screen.tokens.removeElement(token);
                    --i;
                    // An arriving token under a pending move is replaced by a stationary token on
                    // cell moveIndex that shows that cell's value. Clearing moveRequested makes
                    // sure only one replacement is made.
                    if (screen.moveRequested) {
                        final Cell cell = (Cell) screen.cells.elementAt(screen.moveIndex);
                        screen.addToken(cell.x, cell.y, cell.x, cell.y, screen.slotValues[screen.rowIndex][screen.moveIndex], mapSlotIndex(indexOfValue(screen.slotIds, screen.rowIndex)), screen.moveIndex);
                        screen.moveRequested = false;
                    }
                }
            }
            final Cell cell = (Cell) screen.cells.elementAt(screen.moveIndex);
            // While the move is still pending, every token from cell movingId is retargeted to
            // cell moveIndex and marked moving.
            if (screen.moveRequested) {
                for (int j = 0; j < screen.tokens.size(); ++j) {
                    final Token token;
                    if ((token = (Token) screen.tokens.elementAt(j)).cellIndex == screen.movingId) {
                        token.targetX = cell.x;
                        token.targetY = cell.y;
                        token.moving = true;
                    }
                }
            }
        }
        // Unrevealed markers step through their pattern row every second frame, and revealed ones
        // show their face.
        if (this.markers.size() > 0) {
            for (int k = 0; k < this.markers.size(); ++k) {
                final ScreenGrid screenGrid = (ScreenGrid) this.markers.elementAt(k);
                if (!screenGrid.revealed) {
                    if (GameCanvas.frameCounter % 2 == 0) {
                        ++screenGrid.step;
                        // step cycles through the row of patterns chosen by pattern,
                        // advancing every second frame. Once revealed, frame is held at
                        // face instead.
                        if (screenGrid.step > ScreenGrid.patterns[screenGrid.pattern].length - 1) {
                            screenGrid.step = 0;
                        }
                    }
                    screenGrid.frame = ScreenGrid.patterns[screenGrid.pattern][screenGrid.step];
                } else {
                    screenGrid.frame = screenGrid.face;
                }
                // Once results arrive, each marker takes its face from markerStates, which has
                // three entries to match showPlayerMenu's three markers. The new face shows from
                // the next tick.
                if (this.slotsRevealed) {
                    screenGrid.face = this.markerStates[k];
                    screenGrid.revealed = true;
                }
            }
        }
        // Each popup turns by accel * mode until its heading is within 10 of the bearing to its
        // target. Then it locks on and its speed kind rises by 2. The shift by 10 divides by 1024,
        // and the popup is removed once it is within kind of the target.
        for (int l = 0; l < this.popups.size(); ++l) {
            final ViewSprite viewSprite;
            final int angle;
            if (MathUtil.abs((angle = MathUtil.angle((viewSprite = (ViewSprite) this.popups.elementAt(l)).tileX - viewSprite.x, -(viewSprite.tileY - viewSprite.y)))- viewSprite.delay) > 10) {
                viewSprite.delay -= viewSprite.accel * viewSprite.mode;
                viewSprite.delay = MathUtil.normalize(viewSprite.delay);
            } else {
                viewSprite.delay = angle;
                viewSprite.kind += 2;
            }
            if (viewSprite.repeatCount >= 4) {
                viewSprite.repeatCount = 0;
            }
            ++viewSprite.repeatCount;
            final int dx = viewSprite.kind * MathUtil.cos(viewSprite.delay) >> 10;
            final int dy = -(viewSprite.kind * MathUtil.sin(viewSprite.delay)) >> 10;
            if (MathUtil.distance(viewSprite.x, viewSprite.y, viewSprite.tileX, viewSprite.tileY) >= viewSprite.kind) {
                viewSprite.x += dx;
                viewSprite.y += dy;
            } else {
                this.popups.removeElement(viewSprite);
            }
        }
    }

    /**
     * results must hold one entry per seat 0 to 4. Each occupied seat gets a bubble and the value
     * appended to its label. Only the restart command remains available.
     */
    public final void setResults(final int[] results) {
        this.results = results;
        this.slotsRevealed = true;
        MatchScreen.confirming = true;
        this.rightCommand = null;
        this.showHint = false;
        this.hintTimer = 0;
        this.leftCommand = this.restartCommand;
        for (byte b = 0; b < 5; ++b) {
            final PlayerSlot playerSlot;
            if ((playerSlot = (PlayerSlot) MatchScreen.slots.elementAt(b)).playerId != -1) {
                MatchScreen.showBubble(playerSlot.playerId, String.valueOf(this.results[b]));
                playerSlot.setLabel(playerSlot.getLabel() + this.results[b]);
            }
        }
    }

    /**
     * Rebuilds slotIds after placing the players, using the same filter as layoutSlots, so
     * queueMoves picks sprite rows from the new seating.
     */
    public final void resetQueue() {
        MatchScreen.paused = false;
        MatchScreen.ended = true;
        this.slotIds.removeAllElements();
        this.placePlayers();
        for (int i = 0; i < MatchScreen.slots.size(); ++i) {
            if (((PlayerSlot) MatchScreen.slots.elementAt(i)).playerId != MatchScreen.currentPlayerId) {
                this.slotIds.addElement(String.valueOf(i));
            }
        }
        this.queueMoves();
        this.leftCommand = MatchScreen.emptyMenu;
    }

    /**
     * The key-driven twin of a pointer tap in draw, using cursorIndex as it stands. Unlike draw,
     * it does not check busy.
     */
    public final void onPause() {
        if (!this.pickMode) {
            if (!this.playerDone[MatchScreen.indexOfPlayer(Globals.game.localPlayerId)]) {
                if (this.placedCount < 6) {
                    this.addBadges();
                }
                ++this.placedCount;
            }
        } else if (this.secondCell == -1) {
            if (this.selectedCell == -1) {
                this.selectedCell = this.cursorIndex;
                ((MenuEntry) this.leftCommand).label = "Tả";
                this.promptReselect();
            } else {
                this.secondCell = this.cursorIndex;
                this.submitChoice();
            }
        }
    }

    /**
     * The labels are set on the entry objects themselves, including the shared
     * MatchScreen.leaveMenu.
     */
    public final void tryStartGame() {
        this.leftCommand = MatchScreen.leaveMenu;
        this.rightCommand = this.confirmCommand;
        ((MenuEntry) this.leftCommand).label = "Đặt";
        ((MenuEntry) this.rightCommand).label = "Xong";
    }

    /**
     * Relabels confirmCommand. In pick mode, action 9 then cancels the first pick.
     */
    private void promptReselect() {
        this.rightCommand = this.confirmCommand;
        ((MenuEntry) this.rightCommand).label = "Chọn lại";
    }

    /**
     * Compares against the decimal string of n and returns the first position, or -1. With slotIds
     * "0", "2", "3" and n 2, the result is 1.
     */
    private static int indexOfValue(final Vector vector, final int n) {
        for (int i = 0; i < vector.size(); ++i) {
            if (((String) vector.elementAt(i)).equals(String.valueOf(n))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps slotIds in step with the seat layout, leaving out currentPlayerId's seat.
     */
    public final void layoutSlots() {
        super.layoutSlots();
        this.slotIds.removeAllElements();
        for (int i = 0; i < MatchScreen.slots.size(); ++i) {
            if (((PlayerSlot) MatchScreen.slots.elementAt(i)).playerId != MatchScreen.currentPlayerId) {
                this.slotIds.addElement(String.valueOf(i));
            }
        }
    }

    /**
     * slotOrder values must be 0 to 4 to index hotspots. Seats placed at positions 2, 3 and 4
     * start with GameState.startingStack chips and the others start with none.
     */
    public final void placePlayers() {
        for (int i = 0; i < MatchScreen.maxPlayers; ++i) {
            final PlayerSlot playerSlot;
            if ((playerSlot = (PlayerSlot) MatchScreen.slots.elementAt(i)).playerId != -1) {
                playerSlot.score = 0;
                playerSlot.bet = 0;
                playerSlot.setBet(playerSlot.bet);
                playerSlot.setPosition(PlacementScreen.hotspots[MatchScreen.slotOrder[i]].x, PlacementScreen.hotspots[MatchScreen.slotOrder[i]].y);
                if (MatchScreen.slotOrder[i] == 2 || MatchScreen.slotOrder[i] == 3 || MatchScreen.slotOrder[i] == 4) {
                    playerSlot.stack = GameState.startingStack;
                    playerSlot.chips = playerSlot.stack;
                } else {
                    playerSlot.stack = 0;
                    playerSlot.chips = 0;
                }
            }
        }
    }
}
