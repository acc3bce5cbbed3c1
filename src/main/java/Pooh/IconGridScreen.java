/*
 * Runs the main icon grid as a singleton screen. enter loads the icon sheet, selection frame and
 * logo once, sizes a grid of four columns and fixes the footer layout. update then turns keys and
 * pointer input into the selected cell and a horizontal scroll offset. Per-frame motion lives in
 * tickScroll, which update calls first, so pending taps, flings and the spring that eases
 * scrollPos toward scrollTarget each advance one step per frame. paint draws the grid at the
 * current offset plus the command bar. onCommand maps confirmed commands to dialogs, ItemService
 * states or a Controller2 reset, and release drops the loaded images so the next enter reloads
 * them.
 */
package Pooh;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main menu icon grid with key and drag/fling navigation and a bounce animation.
public final class IconGridScreen extends BaseScreen {

    /**
     * Created by getInstance on first use and reused after that.
     */
    public static IconGridScreen instance;
    /**
     * Never placed in the bar; activateSelection calls its select().
     */
    private MenuEntry backMenu;
    // The entry drawn in the middle of the bottom bar.
    public MenuEntry topCommand;
    // 2 while the grid is the entered screen.
    public int mode;
    /**
     * Index of the highlighted cell, row-major: cell i sits in column i % columns and row i /
     * columns.
     */
    private int selected = 0;
    /**
     * gridX and gridY are the screen position of the first cell's centre; every cell is drawn at
     * column and row multiples from this point.
     */
    private int gridX;
    private int gridY;
    private int cellWidth;
    private int cellHeight;
    /**
     * Fixed at 4 by enter.
     */
    private int columns;
    /**
     * Side of the square touch target per icon: 70*scale, or 40 when loadState is 0, the same size
     * the sheet is cut into.
     */
    private int iconSize;
    /**
     * Static, so it outlives instances until release() nulls it; enter loads images only while it
     * is null.
     */
    private static SpriteSheet iconSheet;

    // Fling-scroll state.
    private static int scrollTarget;
    /**
     * scrollPos is the drawn offset in pixels and scrollTarget the point the spring in tickScroll
     * pulls it toward; scrollVel carries sub-pixel remainders in sixteenths.
     */
    private static int scrollPos;
    private static int scrollVel;
    private static int scrollDelta;
    /**
     * Largest in-range scrollPos; positions below 0 or above this are overscroll that tickScroll
     * pulls back.
     */
    private static int maxScroll;

    /**
     * Set by enter and cleared by close; resetDataOnce does nothing while it is false.
     */
    public static boolean enabled = true;

    // On pointer devices the selection frame is hidden while this is true.
    private static boolean frameHidden;
    private static Image selectFrame;
    /**
     * Set to 1 by command 1 before its code is sent.
     */
    public static int state = 0;

    // Drag / touch-scroll state.
    private float dragStartX = 0f;
    /**
     * A fling moves flingVelocity/15 pixels per frame.
     */
    private float flingVelocity;
    private float touchStartX;
    /**
     * Frames left before a quick tap activates the selection; 0 means no tap is pending.
     */
    private float tapDelay;
    /**
     * Counts update calls; pressTime and sampleFrame hold readings of it.
     */
    private float frameCounter;
    private float pressTime;
    private float sampleFrame;

    // Transient press state for drag detection.
    private boolean pressed = false;
    /**
     * Pointer x at the previous update, so each drag frame scrolls by the movement since then.
     */
    private int lastPointerX;

    // Bounce animation parameters.
    private int bounceSpeed = 2;
    /**
     * bounceAmplitude is the step added to bounceOffset each frame; the animation only steps while
     * it is non-negative.
     */
    private int bounceAmplitude = 0;
    private int bounceOffset = -40;
    private int bounceDir = 1;

    /**
     * After this the next enter loads the images again, because it checks iconSheet for null.
     */
    public static void release() {
        iconSheet = null;
        selectFrame = null;
        ImageCache.logo = null;
    }

    public static IconGridScreen getInstance() {
        if (instance == null) {
            instance = new IconGridScreen();
        }
        return instance;
    }

    /**
     * Resources load only while iconSheet is null, but the layout values below are recomputed from
     * the current screen size on every entry.
     */
    public final void enter() {
        mode = 2;
        GameCanvas.subScreen = null;
        GameCanvas.closePopup();
        if (iconSheet == null) {
            ImageBundle.load(Strings.iconBundle);
            SpriteSheet.load("up", 13 * Layout.scale, 11 * Layout.scale);
            ImageBundle.release();
            try {
                // The sheet's frame size must match iconSize below: hit tests use iconSize while
                // drawing and row height use the sheet's frames.
                int iconSizeH = 70 * Layout.scale;
                if (GameCanvas.loadState == 0) {
                    iconSizeH = 40;
                }
                iconSheet = new SpriteSheet(
                        Image.createImage(new StringBuffer().append(Strings.basePath())
                                .append("/on/iconGame0.on").toString()),
                        iconSizeH, iconSizeH);
                selectFrame = Image.createImage(new StringBuffer().append(Strings.basePath())
                        .append("/on/select.on").toString());
                if (ImageCache.logo == null) {
                    ImageCache.logo = Image.createImage(new StringBuffer().append(Strings.basePath())
                            .append("/on/logo.on").toString());
                }
            } catch (IOException e) {
            }
        }
        super.enter();
        gridY = GameCanvas.screenHeight / 2 - Layout.fontHeight;
        columns = 4;
        iconSize = 70 * Layout.scale;
        if (GameCanvas.loadState == 0) {
            iconSize = 40;
        }
        // Example: a 240-pixel screen at scale 1 gives cellWidth 60 and gridX (240-240)/2+30 = 30;
        // a 480-pixel screen gives 120, capped to 100, and gridX (480-400)/2+50 = 90.
        cellWidth = GameCanvas.screenWidth / columns;
        if (cellWidth > 100 * Layout.scale) {
            cellWidth = 100 * Layout.scale;
        }
        // Row pitch is one icon frame plus a caption line and a 5*scale gap, so iconSheet must be
        // loaded above.
        cellHeight = iconSheet.frameHeight + Layout.fontHeight + 5 * Layout.scale;
        gridX = (GameCanvas.screenWidth - columns * cellWidth) / 2 + cellWidth / 2;
        // Width of the rows beyond the screen, floored at 0 so an overhang-free grid cannot
        // scroll.
        maxScroll = columns * cellWidth - GameCanvas.screenWidth;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        layoutGrid();
        // Only curtain state 0 is moved to 1; any other state is left as it is.
        if (GameCanvas.curtainState == 0) {
            GameCanvas.curtainState = 1;
        }
        // Starts with the frame hidden until a touch shows it.
        frameHidden = true;
        enabled = true;
    }

    /**
     * With loadState 0 the footer shrinks to spacing+5. Screen height follows the background
     * height. Expects at least three softButtons.
     */
    private static void layoutGrid() {
        GameCanvas.bottomPadding = BaseScreen.footerHeight;
        if (GameCanvas.loadState == 0) {
            GameCanvas.bottomPadding = Layout.spacing + 5;
        }
        // The footer height is taken off the canvas height, so layout above it uses the reduced
        // screenHeight.
        GameCanvas.screenHeight = GameCanvas.canvas.getHeight() - GameCanvas.bottomPadding;
        int i = 0;
        while (i < 3) {
            // Only the first three soft buttons are resized, each to the clip height less the
            // footer.
            GameCanvas.softButtons[i].height = GameCanvas.clipHeight - GameCanvas.bottomPadding;
            i++;
        }
    }

    /**
     * Case numbers match the second argument of the MenuEntry objects built here: backMenu 0,
     * rightCommand 1, topCommand 2, leftCommand 3.
     */
    public final void onCommand(int menuAction, int commandCode) {
        ItemService service;
        switch (menuAction) {
            case 0:
                // Confirm the selected grid cell.
                switch (selected) {
                    // Cells 0 to 3 store their index as BattleManager's pending mode before
                    // requesting state 3; cell 4 resets Controller2 and any other index does
                    // nothing.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        GameCanvas.showDefaultDialog();
                        BattleManager.pendingMode = (byte) selected;
                        ItemService.getInstance().setState(3);
                        break;
                    case 4:
                        Controller2.getInstance().reset();
                        break;
                }
                break;
            case 1:
                // Disables scrolling, shows the dialog, then sends code -96 and flushes.
                state = 1;
                GameCanvas.scrollController.scrollEnabled = false;
                GameCanvas.showDefaultDialog();
                service = ItemService.getInstance();
                service.sendCode((byte) -96);
                service.flush();
                break;
            case 2:
                ItemService.getInstance().setMode(1);
                GameCanvas.showDefaultDialog();
                break;
            case 3:
                activateSelection();
                break;
        }
    }

    /**
     * leftCommand and thirdCommand are assigned only when loadState is 0.
     */
    public IconGridScreen() {
        backMenu = new MenuEntry(Strings.backLabel, 0);
        rightCommand = new MenuEntry(Strings.selectLabel, 1);
        topCommand = new MenuEntry("Top", 2);
        if (GameCanvas.loadState == 0) {
            leftCommand = new MenuEntry(Strings.backLabel, 3);
            // Layout.update takes the middle entry from thirdCommand.
            thirdCommand = topCommand;
        }
    }

    // Hides the selection frame and activates the item for command 0.
    private void activateSelection() {
        frameHidden = true;
        backMenu.select();
    }

    /**
     * After a quick tap, tapDelay counts down 5 frames. At zero it activates the selection
     * unless ShopScreen is current.
     */
    public final void tickScroll() {
        // Example: a tap released on some update sets tapDelay to 5; the fifth following update
        // brings it to 0 and activates the cell.
        if (tapDelay > 0f) {
            tapDelay -= 1f;
            if (tapDelay == 0f && GameCanvas.currentScreen != ShopScreen.instance) {
                activateSelection();
            }
        }
        // In overscroll a fling is clamped to ±500 and loses a fifth per frame, and it is dropped
        // to 0 once |velocity/10| is 10 or less, ending the fling near the edge.
        if (flingVelocity != 0f) {
            if (scrollPos < 0 || scrollPos > maxScroll) {
                if (flingVelocity > 500f) {
                    flingVelocity = 500f;
                } else if (flingVelocity < -500f) {
                    flingVelocity = -500f;
                }
                flingVelocity -= flingVelocity / 5f;
                if (MathUtil.abs((int) (flingVelocity / 10f)) <= 10) {
                    flingVelocity = 0f;
                }
            }
            // Each frame moves velocity/15 pixels, makes that the target too, then loses a
            // twentieth; example: 300 moves 20 pixels and becomes 285.
            scrollTarget = scrollPos += (int) (flingVelocity / 15f);
            flingVelocity -= flingVelocity / 20f;
        } else {
            // With no fling, an overscrolled position gets the nearest end as target so the spring
            // below pulls it back.
            if (scrollPos < 0) {
                scrollTarget = 0;
            } else if (scrollPos > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        if (scrollPos != scrollTarget) {
            // Spring step: four times the gap is added to scrollVel, scrollPos moves by
            // scrollVel/16, and the low 4 bits stay as remainder. Example from 0 toward 100: vel
            // 400, pos 25, vel 0; next gap 75 gives vel 300, pos 43, remainder 12. Each frame
            // covers about a quarter of what is left.
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollVel += scrollDelta;
            scrollPos += scrollVel >> 4;
            scrollVel &= 15;
        }
        // Per-frame bounce animation step.
        if (bounceAmplitude >= 0) {
            // Trace from the initial values: the offset -40 rises by 0, 2, 4, … 12 and reaches 2
            // on the seventh frame; passing 0 flips the direction and cuts the amplitude by 4,
            // which then shrinks by 2 a frame until reaching 0 flips the direction again.
            bounceOffset += bounceDir * bounceAmplitude;
            bounceAmplitude += bounceDir * bounceSpeed;
            if (bounceAmplitude <= 0) {
                bounceDir = -bounceDir;
            }
            if (bounceOffset > 0) {
                bounceDir = -bounceDir;
                bounceAmplitude -= 2 * bounceSpeed;
            }
        }
    }

    public final void update() {
        tickScroll();
        frameCounter += 1f;

        // Keyboard navigation across the icon grid.
        if (GameCanvas.consumeKeyPressed(4)) {
            // Key 4 moves one cell back within the row and key 6 one forward; neither wraps
            // between rows, and key 6 stops at the sheet's last frame.
            if (selected % columns > 0) {
                selected--;
            }
        } else if (GameCanvas.consumeKeyPressed(6)) {
            if (selected < iconSheet.frameCount - 1 && selected % columns < columns - 1) {
                selected++;
            }
        } else if (GameCanvas.consumeKeyPressed(2)) {
            // Key 2 moves up a row; key 8 moves down only if a cell exists below. Example with 5
            // frames and 4 columns: cell 0 goes to 4, but cell 1 stays.
            if (selected / columns > 0) {
                selected -= columns;
            }
        } else if (GameCanvas.consumeKeyPressed(8) && selected / columns < iconSheet.frameCount / columns
                && selected + columns < iconSheet.frameCount) {
            selected += columns;
        }

        // Touch down on a grid icon — start drag detection.
        if (GameCanvas.pointerPressedFlag) {
            int i = 0;
            while (i < Strings.gridLabels.length) {
                if (GameCanvas.isPointInRect(gridX + i % columns * cellWidth - iconSize / 2,
                        gridY + i / columns * cellHeight - iconSize / 2,
                        iconSize, iconSize + Layout.fontHeight + 10)) {
                    lastPointerX = GameCanvas.pressX;
                    pressTime = frameCounter;
                    // Scroll at press time; each drag frame builds on it.
                    dragStartX = scrollPos;
                    flingVelocity = 0f;
                    GameCanvas.pointerPressedFlag = false;
                    pressed = true;
                    break;
                }
                i++;
            }
        }

        // Active drag — update scroll offset, track velocity, or hit-test a cell for selection.
        if (pressed) {
            float dragElapsed = frameCounter - pressTime;
            int dx = lastPointerX - GameCanvas.pointerX;
            lastPointerX = GameCanvas.pointerX;
            if (GameCanvas.pointerDown) {
                // Every second frame the pointer x and time are sampled, giving the release code a
                // recent start for the swipe speed.
                if (frameCounter % 2f == 0f) {
                    touchStartX = GameCanvas.pointerX;
                    sampleFrame = frameCounter;
                }
                flingVelocity = 0f;
                // Inside the range each frame adds the pointer's own movement; at or past either
                // end the scroll becomes dragStartX plus half the whole press delta, so overscroll
                // drags at half speed.
                if (scrollTarget > 0 && scrollTarget < maxScroll) {
                    scrollTarget = (int) (dragStartX + dx);
                    dragStartX = scrollTarget;
                } else {
                    scrollTarget = (int) (dragStartX + GameCanvas.getPressDeltaX() / 2);
                }
                scrollPos = scrollTarget;
                // During the first 20 frames of a press the cell under the pointer is selected.
                // Example with gridX 30, cellWidth 60 and scroll 0: x 130 gives column 130/60 = 2.
                // The result is clamped to the label range.
                if (dragElapsed < 20f) {
                    int colHit = (scrollTarget + GameCanvas.pointerX - (gridX - cellWidth / 2)) / cellWidth;
                    selected = colHit + columns * ((GameCanvas.pointerY - (gridY - cellWidth / 2)) / cellHeight);
                    if (selected < 0) {
                        selected = 0;
                    }
                    if (selected >= Strings.gridLabels.length) {
                        selected = Strings.gridLabels.length - 1;
                    }
                }

                // A move of 10*scale on either axis hides the frame; a still press shows it only 4
                // to 7 frames after pressing.
                if (MathUtil.abs(GameCanvas.getPressDeltaY()) >= 10 * Layout.scale
                        || MathUtil.abs(GameCanvas.getPressDeltaX()) >= 10 * Layout.scale) {
                    frameHidden = true;
                } else if (dragElapsed > 3f && dragElapsed < 8f) {
                    frameHidden = false;
                }
            }

            // Release — compute fling velocity and dispatch actions.
            if (GameCanvas.pointerReleasedFlag) {
                float swipeX = touchStartX - GameCanvas.pointerX;
                int dt = (int) (frameCounter - sampleFrame);
                // A fling needs more than 40 pixels since the last sample, under 20 frames since
                // it, and a scroll strictly between 0 and maxScroll; example: 60 pixels over 2
                // frames gives 300.
                if (MathUtil.abs((int) swipeX) > 40 && dt < 20 && scrollTarget > 0
                        && scrollTarget < maxScroll) {
                    flingVelocity = swipeX / (float) dt * 10f;
                }
                // -1 marks that no sample is taken until a later press takes one.
                sampleFrame = -1f;
                // A release within 10*scale of the press point is a tap: within 4 frames it is
                // deferred through tapDelay, later it activates at once but only while the frame
                // is visible.
                if (MathUtil.abs(GameCanvas.getPressDeltaY()) < 10 * Layout.scale
                        && MathUtil.abs(GameCanvas.getPressDeltaX()) < 10 * Layout.scale) {
                    if (dragElapsed <= 4f) {
                        tapDelay = 5f;
                        frameHidden = false;
                    } else if (!frameHidden) {
                        activateSelection();
                    }
                }
                pressed = false;
                GameCanvas.pointerReleasedFlag = false;
            }
        }

        // With loadState 0 the base class handles the bar; otherwise the renderer gets the three
        // entries directly.
        if (GameCanvas.loadState != 0) {
            GameCanvas.renderer.updateMenus(topCommand, leftCommand, rightCommand);
        } else {
            super.update();
        }
    }

    /**
     * After translating to the first cell's centre and then left by scrollPos, each cell is drawn
     * at plain column and row multiples.
     */
    public final void paintGrid(Graphics g) {
        Renderer.drawBackdrop(g);
        if (GameCanvas.mode != 2) {
            // The logo's y is half the space above the first icon row, centring it in that gap.
            Renderer.drawLogo(g, GameCanvas.centerX, (gridY - iconSheet.frameHeight / 2) / 2);
        }
        g.translate(gridX, gridY);
        g.translate(-scrollPos, 0);
        int i = 0;
        while (i < Strings.gridLabels.length) {
            iconSheet.drawFrame(i, i % columns * cellWidth, i / columns * cellHeight, 0, 3, g);
            // The caption sits 5 pixels below the icon's bottom edge, at the cell's centre x, with
            // mode 2.
            GameCanvas.captionFont.drawString(g, Strings.gridLabels[i],
                    i % columns * cellWidth, i / columns * cellHeight + iconSheet.frameHeight / 2 + 5, 2);
            // The selection frame is always drawn without a pointer, and with one only while
            // frameHidden is false.
            if (selected == i && (!GameCanvas.hasPointer || !frameHidden)) {
                g.drawImage(selectFrame, i % columns * cellWidth, i / columns * cellHeight, 3);
            }
            i++;
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.applyClip(g);
        paintGrid(g);
        paintScreen(g, topCommand, leftCommand, rightCommand);
        GameCanvas.applyClip(g);
    }

    /**
     * Takes the three entries as arguments, so it draws any set of them; the background is always
     * drawn, but the menus are skipped under a sub-screen or under any popup except portalPopup.
     */
    public static void paintScreen(Graphics g, MenuEntry top, MenuEntry left, MenuEntry right) {
        GameCanvas.applyClip(g);
        Renderer.drawMenuBackground(g);
        if (GameCanvas.subScreen == null
                && (GameCanvas.popup == null || GameCanvas.popup == Controller2.portalPopup)) {
            Renderer.drawMenus(g, top, left, right);
        }
    }

    // Leaving the grid (event 9 after Controller2.reset) ends the mini-game mode.
    public final void close() {
        enabled = false;
        super.close();
    }

    // Re-applies the layout once after the menu state was marked dirty.
    public static void resetDataOnce() {
        // Clearing dirty first makes this run once per marking; it also zeroes slot 4 of the menu
        // state and closes the canvas before the footer layout is redone.
        if (enabled && MenuState.dirty) {
            MenuState.dirty = false;
            MenuState.getInstance().slots[4] = 0;
            GameCanvas.canvas.close();
            layoutGrid();
        }
    }
}
