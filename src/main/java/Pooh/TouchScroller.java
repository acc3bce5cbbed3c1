/*
 * Keeps a grid selection and its scroll position inside a view rectangle, driven by direction keys
 * and pointer drags. configure sets the geometry and resets all scroll state. updateInput runs
 * once per frame: it copies the eased offsets into the scroll values when no touch is held, then
 * pollInput handles keys, drags, flings and taps and reports index and highlight changes to
 * GameCanvas.currentScreen. scrollX2 and savedScrollX hold the vertical scroll, limited by
 * maxScrollY, while scrollY and savedScrollY hold the horizontal one, limited by maxScrollX; these
 * and the eased offsets are static, so every instance shares them.
 */
package Pooh;

public final class TouchScroller {

    public int scrollX;
    public int scrollY2;
    /**
     * contentHeight - viewHeight, never below 0.
     */
    public int maxScrollY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Width of the visible strip across; maxScrollX is viewWidth minus this.
     */
    public int selectorWidth;
    private int columnCount;
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    private int viewX;
    public int viewY;
    private int itemCount;
    public int dragStep;
    public int hitIndex;
    public int maxScrollX;
    /**
     * Scroll values at the start of a drag or the last settle; a drag adds pointer motion to a
     * start copied from them.
     */
    public static int savedScrollX;
    public static int scrollX2;
    public static int savedScrollY;
    public static int scrollY;
    private int selectedIndex;
    public boolean active = false;
    private long touchStartFrame;
    /**
     * Counts pollInput calls; every touch timing below is measured in these frames.
     */
    private long frameCounter = 0L;
    private boolean dragging;
    private int startScrollX = 0;
    private int startScrollY = 0;
    public int flingY;
    public int flingX;
    private int touchDownX;
    private int touchDownY;
    /**
     * Frames left after a short tap before the selection is confirmed; while it is above 0, no
     * touch is started or tracked.
     */
    private int cooldown;
    public boolean touchHeld = false;
    /**
     * Frames of the last pointer samples, used for fling speed; both are set to -1 on release.
     */
    private long lastTapFrame = 0L;
    private long lastMoveFrame = 0L;
    private int touchX;
    private int touchY;
    // The eased scroll the canvas loop advances each frame: offset moves towards target in
    // 1/16 steps carried by fraction, and a fling velocity moves both.
    public static int offsetX;
    public static int offsetY;
    public static int targetX;
    public static int targetY;
    public int velocityX;
    public int velocityY;
    public int maxX;
    public int maxY;
    public int stepX;
    public int stepY;
    public int fractionX;
    public int fractionY;
    public boolean enabled = true;
    public boolean scrollEnabled = true;

    /**
     * Example: cellHeight 50, contentHeight 300 and viewHeight 200 give rowCount 6 and maxScrollY
     * 100, and cellWidth 60 in a 240 wide view gives columnCount 4. Later code divides by
     * cellWidth, cellHeight and columnCount, so none may be 0 and cellWidth may not exceed
     * viewWidth. The selection returns to 0, and every scroll, offset and velocity value to 0.
     */
    public final void configure(int viewX, int viewY, int cellWidth, int cellHeight, int viewWidth, int contentHeight, int selectorWidth, int viewHeight, int itemCount) {
        this.viewX = viewX;
        this.viewY = viewY;
        this.rowCount = contentHeight / cellHeight;
        this.columnCount = viewWidth / cellWidth;
        this.itemCount = itemCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.selectorWidth = selectorWidth;
        this.selectedIndex = 0;
        scrollX2 = 0;
        savedScrollX = 0;
        this.maxScrollY = contentHeight - this.viewHeight;
        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }
        scrollY = 0;
        savedScrollY = 0;
        this.maxScrollX = viewWidth - this.selectorWidth;
        if (this.maxScrollX < 0) {
            this.maxScrollX = 0;
        }
        this.active = true;
        this.enabled = true;
        this.scrollEnabled = true;
        this.frameCounter = 0L;
        offsetX = targetX = offsetY = targetY = 0;
        this.velocityX = this.velocityY = 0;
        this.maxX = this.maxScrollX;
        this.maxY = this.maxScrollY;
    }

    public final void scrollTo(int index) {
        this.setSelectedIndex(index);
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.scrollToSelection();
    }

    /**
     * Does nothing while enabled is false.
     */
    public final void updateInput() {
        if (!this.enabled) {
            return;
        }
        if (!this.touchHeld) {
            // With no touch held, the eased offsets become both the current and the saved scroll,
            // so a new drag starts from what is on screen.
            scrollX2 = savedScrollX = offsetY;
            scrollY = savedScrollY = offsetX;
        }
        this.pollInput();
        // Scroll.offset receives the horizontal value.
        Scroll.offset = scrollY;
    }

    /**
     * Key moves wrap to the other end of the list rather than to the same column: with ten items
     * in four columns, down from 8 gives 12, which wraps to 0.
     */
    private void pollInput() {
        ++this.frameCounter;
        this.dragging = false;
        if (GameCanvas.keyPressedFlags[8]) {
            this.selectedIndex += this.columnCount;
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
            }
        } else if (GameCanvas.keyPressedFlags[2]) {
            this.selectedIndex -= this.columnCount;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
        } else if (GameCanvas.keyPressedFlags[6]) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
            }
        } else if (GameCanvas.keyPressedFlags[4]) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
        }
        // A key move is reported with false, and all four flags are cleared so one press moves
        // once; the view then re-centres on the new cell.
        if (GameCanvas.keyPressedFlags[4] || GameCanvas.keyPressedFlags[6] || GameCanvas.keyPressedFlags[8] || (GameCanvas.keyPressedFlags[2])) {
            this.dragging = true;
            GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, false);
            GameCanvas.keyPressedFlags[4] = false;
            GameCanvas.keyPressedFlags[6] = false;
            GameCanvas.keyPressedFlags[8] = false;
            GameCanvas.keyPressedFlags[2] = false;
        }
        if (this.dragging) {
            this.scrollToSelection();
        }
        // While a sub screen or popup is open, keys still move the selection but the pointer is
        // ignored.
        if (GameCanvas.subScreen != null || GameCanvas.popup != null) {
            return;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
            // When the count reaches 0 the tapped selection is confirmed with true, except on
            // ShopScreen.
            if (this.cooldown == 0 && GameCanvas.currentScreen != ShopScreen.instance) {
                GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, true);
                return;
            }
        } else if (this.scrollEnabled) {
            if (GameCanvas.pointerPressedFlag && GameCanvas.isTouchInside(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                // touchY takes the y coordinate and touchX the x, so n below is a vertical delta
                // and n2 a horizontal one.
                this.touchY = GameCanvas.pressY;
                this.touchX = GameCanvas.pressX;
                GameCanvas.pointerPressedFlag = false;
                this.touchStartFrame = this.frameCounter;
                this.startScrollX = savedScrollX;
                this.startScrollY = savedScrollY;
                this.touchHeld = true;
                this.flingY = 0;
                this.flingX = 0;
            }
            if (this.touchHeld) {
                // l is the number of frames since the press.
                long l = this.frameCounter - this.touchStartFrame;
                int n = this.touchY - GameCanvas.pointerY;
                this.touchY = GameCanvas.pointerY;
                int n2 = this.touchX - GameCanvas.pointerX;
                this.touchX = GameCanvas.pointerX;
                if (GameCanvas.pointerDown) {
                    // sample the pointer every other frame for the fling speed
                    if (this.frameCounter % 2L == 0L) {
                        this.touchDownX = GameCanvas.pointerY;
                        this.touchDownY = GameCanvas.pointerX;
                        this.lastTapFrame = this.frameCounter;
                        this.lastMoveFrame = this.frameCounter;
                    }
                    this.flingY = 0;
                    this.flingX = 0;
                    // Strictly inside the range, the scroll follows the pointer's last-frame
                    // motion one to one and becomes the new start; at or past an edge it moves by
                    // only half the total press delta from that start, so the view resists.
                    if (scrollX2 > 0 && scrollX2 < this.maxScrollY) {
                        this.startScrollX = scrollX2 = this.startScrollX + n;
                    } else {
                        scrollX2 = this.startScrollX + GameCanvas.getPressDeltaY() / 2;
                    }
                    if (scrollY > 0 && scrollY < this.maxScrollX) {
                        this.startScrollY = scrollY = this.startScrollY + n2;
                    } else {
                        scrollY = this.startScrollY + GameCanvas.getPressDeltaX() / 2;
                    }
                    savedScrollX = scrollX2;
                    savedScrollY = scrollY;
                    // The targets are set along with the offsets so the easing does not pull the
                    // view back during a drag.
                    targetY = offsetY = scrollX2;
                    targetX = offsetX = scrollY;
                    // For the first 20 frames the cell under the pointer is selected: scroll 100,
                    // pointerY 130, viewY 30 and cellHeight 50 give row 4, and pointerX 70, viewX
                    // 10 and cellWidth 60 give column 1, so the index is 4 * 4 + 1 = 17. The clamp
                    // is to rowCount * columnCount - 1, not to itemCount.
                    if (l < 20L) {
                        int n3 = (scrollX2 + GameCanvas.pointerY - this.viewY) / this.cellHeight;
                        int n4 = (scrollY + GameCanvas.pointerX - this.viewX) / this.cellWidth;
                        this.selectedIndex = n3 * this.columnCount + n4;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex >= this.rowCount * this.columnCount) {
                            this.selectedIndex = this.rowCount * this.columnCount - 1;
                        }
                        GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, false);
                    }
                    // If the pointer stays within 10 units both ways, the highlight shows between
                    // frames 4 and 7; moving further hides it.
                    if (MathUtil.abs(GameCanvas.getPressDeltaY()) < 10 * Layout.unit && MathUtil.abs(GameCanvas.getPressDeltaX()) < 10 * Layout.unit) {
                        if (l > 3L && l < 8L) {
                            GameCanvas.currentScreen.setHighlightHidden(false);
                        }
                    } else {
                        GameCanvas.currentScreen.setHighlightHidden(true);
                    }
                }
                if (GameCanvas.pointerReleasedFlag) {
                    this.touchHeld = false;
                    int n5 = (int)(this.frameCounter - this.lastTapFrame);
                    n = this.touchDownX - GameCanvas.pointerY;
                    n2 = this.touchDownY - GameCanvas.pointerX;
                    // A fling needs more than 40 pixels since the last sample, a sample under 20
                    // frames old and a scroll strictly inside the range; 60 pixels over 3 frames
                    // give 60 / 3 * 10 = 200.
                    if (MathUtil.abs(n) > 40 && n5 < 20 && scrollX2 > 0 && scrollX2 < this.maxScrollY) {
                        this.flingY = n / n5 * 10;
                    }
                    int n6 = (int)(this.frameCounter - this.lastMoveFrame);
                    if (MathUtil.abs(n2) > 40 && n6 < 20 && scrollY > 0 && scrollY < this.maxScrollX) {
                        this.flingX = n2 / n6 * 10;
                    }
                    this.velocityY = this.flingY;
                    this.velocityX = this.flingX;
                    this.lastTapFrame = -1L;
                    this.lastMoveFrame = -1L;
                    // A tap that stays within the slop and lasts at most 4 frames starts a 5 frame
                    // cooldown before it is confirmed. A longer press is confirmed at once, and
                    // outside ShopScreen its highlight is then hidden.
                    if (MathUtil.abs(GameCanvas.getPressDeltaY()) < 10 * Layout.unit && MathUtil.abs(GameCanvas.getPressDeltaX()) < 10 * Layout.unit) {
                        if (l <= 4L) {
                            this.cooldown = 5;
                            GameCanvas.currentScreen.setHighlightHidden(false);
                        } else {
                            GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, true);
                            if (GameCanvas.currentScreen != ShopScreen.instance) {
                                GameCanvas.currentScreen.setHighlightHidden(true);
                            }
                        }
                    }
                    GameCanvas.pointerReleasedFlag = false;
                }
            }
        }
    }

    /**
     * Skipped while the pointer is down so a drag is not overridden. The selected row is centred
     * vertically: index 9 in four columns is row 2, so with cellHeight 50 and viewHeight 200 the
     * value is 100 - 100 + 25 = 25, then clamped to 0 through maxScrollY. The column is centred
     * across selectorWidth the same way and clamped to maxScrollX.
     */
    private void scrollToSelection() {
        if (GameCanvas.pointerDown) {
            return;
        }
        scrollX2 = this.selectedIndex / this.columnCount * this.cellHeight - this.viewHeight / 2 + this.cellHeight / 2;
        if (scrollX2 < 0) {
            scrollX2 = 0;
        }
        if (scrollX2 > this.maxScrollY) {
            scrollX2 = this.maxScrollY;
        }
        if (this.selectedIndex / this.columnCount > this.rowCount - 1 || this.selectedIndex / this.columnCount == 0) {
            savedScrollX = scrollX2;
        }
        scrollY = this.selectedIndex % this.columnCount * this.cellWidth - this.selectorWidth / 2 + this.cellWidth / 2;
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > this.maxScrollX) {
            scrollY = this.maxScrollX;
        }
        if (this.selectedIndex % this.columnCount > this.columnCount - 1 || this.selectedIndex % this.columnCount == 0) {
            savedScrollY = scrollY;
        }
        // The shown offsets ease towards the new position in the canvas loop.
        targetY = scrollX2;
        targetX = scrollY;
        // The current and saved scroll are reset to the shown offsets and the velocity is cleared,
        // so any fling stops and the values computed above survive only as targets.
        scrollX2 = savedScrollX = offsetY;
        scrollY = savedScrollY = offsetX;
        this.velocityX = this.velocityY = 0;
    }
}
