/*
 * Singleton popup menu that runs each frame while it is GameCanvas.subScreen. update reads keys
 * and pointer input to move the selection, drag or fling the items and activate an entry. onHide,
 * which runs after update, animates the slide-in, the fling and the scroll easing, and paint draws
 * the panel. scrollPos is the scroll the menu aims for, and scrollOffset is the one actually
 * drawn, which eases toward scrollPos each frame. Activating an entry closes the menu first, then
 * opens the entry's sub, runs its action or hands its value and command to the current screen.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Popup menu with two layouts: showPopup builds a horizontal icon strip, showList a vertical text
 * list. Both install the menu as GameCanvas.subScreen, and clearing that field closes it.
 */
public final class ScrollMenu extends BaseScreen3 {

    private static ScrollMenu instance;
    private Vector items;
    private int selected;
    public int left, top, width, height;
    /**
     * Y where the rows actually start, used both for hit tests and for drawing the list; onHide
     * moves it up step by step until it equals top.
     */
    private int baseY;
    /**
     * Row height in the vertical list, and both the width and the height of a cell in the icon
     * strip.
     */
    public int itemHeight;
    public static Palette palette;
    // true for the horizontal icon strip, false for the vertical text list
    private boolean horizontal = false;
    private int scrollPos;
    private int scrollOffset;
    /**
     * Keeps the fractional remainder (the low 4 bits) of the easing step from one frame to the
     * next.
     */
    private int scrollVel;
    private int scrollDelta;
    /**
     * Largest scroll that stays in range; 0 when every item fits.
     */
    private int maxScroll;
    /**
     * Vertical offset of the strip while it slides in: it starts at the screen height and is
     * halved toward 0 each frame.
     */
    private int slideOffset;
    private int itemCount = 0;
    public static Action closeAction;
    /**
     * Optional image id for each list row; -1, or an id that ImageBank cannot find, means the row
     * has no icon. Both show methods set it back to null, so it must be set after calling them.
     */
    public static short[] itemFlags;
    /**
     * Fling speed in tenths of a pixel per frame.
     */
    private int flingVel;
    /**
     * Length of the scroll axis (width for the strip, height for the list); overscroll is held to
     * half of this.
     */
    private int viewHeight;
    /**
     * scrollOffset at the moment the touch began; the drag distance is added to it.
     */
    private int pressOffset = 0;
    /**
     * Pointer y sampled every third frame while the pointer is down; it is compared with the y at
     * release to judge a fling.
     */
    private int pressY;
    private boolean touchHeld = false;
    /**
     * Measured in hundredths of a second (milliseconds / 10).
     */
    private long pressTime;
    private long frameCount;
    private long pressFrame;
    // True while the list is being flung or dragged; the selection is not drawn then.
    private boolean flinging;
    private int textHeight;

    public static ScrollMenu getInstance() {
        if (instance == null) return instance = new ScrollMenu();
        return instance;
    }

    public ScrollMenu() {
        this.initIcons();
    }

    /**
     * Command 0 activates the selected entry, and command 1 closes the menu and then runs
     * closeAction if one is set; these are the values of the left and right commands that
     * initIcons builds.
     */
    public final void onCommand(int command, int id) {
        switch (command) {
            case 0:
                this.activateSelected();
                break;
            case 1:
                this.horizontal = false;
                GameCanvas.subScreen = null;
                if (closeAction != null) {
                    closeAction.execute();
                    break;
                }
                break;
        }
    }

    public final void initIcons() {
        // The icon palette is static and is built only once, however many menus are created.
        if (palette == null) palette = Palette.createIcons(24, 16 * Layout.scale);
        // The select command is added only when loadState is 0, while the back command is always
        // replaced.
        if (GameCanvas.loadState == 0) leftCommand = new MenuEntry(Strings.selectLabel, 0);
        rightCommand = new MenuEntry(Strings.backLabel, 1);
    }

    public final void showPopup(Vector popupItems, int x, int itemWidth, int itemHeight) {
        // An empty vector leaves the menu exactly as it was and does not open it.
        if (popupItems.size() == 0) return;
        if (GameCanvas.loadState > 0) this.flinging = true;
        this.itemCount = popupItems.size();
        this.slideOffset = GameCanvas.screenHeight;
        this.horizontal = true;
        // Example with margin 2: 4 items 32 wide give 4*32 + 4 + 4 = 136, capped at the screen
        // width; with x = 120 the left edge is 120 - 68 = 52.
        this.width = this.itemCount * itemWidth + (margin << 1) + 4;
        if (this.width > GameCanvas.screenWidth) this.width = GameCanvas.screenWidth;
        this.left = x - this.width / 2;
        this.height = itemHeight + (margin << 1) + 4;
        if (this.left < 0) this.left = 0;
        // baseY is set equal to top, so the strip does not rise through baseY; it slides in
        // through slideOffset instead.
        this.top = GameCanvas.clipHeight - GameCanvas.bottomPadding - this.height - (margin << 1);
        this.baseY = this.top;
        this.itemHeight = itemHeight;
        this.items = popupItems;
        // The previous selection is kept if it still fits the new items; otherwise it becomes 0.
        this.clampSelection();
        // The scroll range is the content width minus the inner width: with margin 2, 10 items of
        // 32 in a 136-wide panel give 320 - 128 = 192.
        this.maxScroll = this.itemCount * this.itemHeight - (this.width - (margin << 1) - 4);
        if (this.maxScroll < 0) this.maxScroll = 0;
        this.viewHeight = this.width;
        // Both statics are cleared here, so a caller that needs them must set them after this
        // call.
        closeAction = null;
        itemFlags = null;
        GameCanvas.subScreen = this;
    }

    /**
     * An out-of-range selection goes to 0, not to the nearest end; a tap below the last row is
     * held to the last row before this runs.
     */
    private void clampSelection() {
        if (this.selected < 0) this.selected = 0;
        if (this.selected >= this.itemCount) this.selected = 0;
    }

    public final void showList(Vector listItems, int position) {
        if (listItems.size() == 0) return;
        if (GameCanvas.loadState > 0) this.flinging = true;
        this.itemHeight = Layout.defaultRowHeight;
        this.textHeight = IconGridScreen.enabled ? GameCanvas.bubbleFont.height : GameCanvas.textFont.height;
        itemFlags = null;
        this.slideOffset = GameCanvas.screenHeight;
        this.items = listItems;
        this.itemCount = this.items.size();
        this.height = 0;
        this.width = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            MenuEntry menuEntry = (MenuEntry) this.items.elementAt(i);
            int labelWidth;
            // The width is the widest label plus 20, then held between a third of the screen and
            // the screen width minus 4; for example, an 80-pixel label on a 240 screen gives 100.
            if ((labelWidth = GameCanvas.textFont.measure(menuEntry.label) + 20) > this.width) this.width = labelWidth;
            this.height += this.itemHeight;
        }
        if (this.width < GameCanvas.screenWidth / 3) this.width = GameCanvas.screenWidth / 3;
        if (this.width > GameCanvas.screenWidth - 4) this.width = GameCanvas.screenWidth - 4;
        this.height += 4;
        // 0 = left edge, 1 = right edge, otherwise centered
        if (position == 0) this.left = 2 * ((GameCanvas.loadState != 0) ? 2 : 1);
        else if (position == 1) this.left = GameCanvas.screenWidth - this.width - 2;
        else this.left = (GameCanvas.screenWidth >> 1) - (this.width >> 1);
        // at most five rows are visible, the rest scrolls
        if (this.itemCount > 5) this.height = Layout.defaultRowHeight * 5 + 4;
        this.top = GameCanvas.screenHeight - this.height - margin - GameCanvas.bottomPadding;
        if (IconGridScreen.enabled)
            this.top = GameCanvas.clipHeight - GameCanvas.bottomPadding - this.height - 5;
        if (GameCanvas.screenHeight < 200) this.top += 10;
        // The list starts one row above the bottom of the screen and rises to top in onHide.
        this.baseY = GameCanvas.screenHeight - this.itemHeight;
        // While loading, the list is placed higher and loses its select command.
        if (GameCanvas.loadState > 0) {
            this.top = GameCanvas.clipHeight - this.height - margin - 3;
            if (GameCanvas.loadState == 1) this.top -= 7;
            super.leftCommand = null;
        }
        this.horizontal = false;
        this.selected = 0;
        // For example, 8 rows of 20 give (8 - 5) * 20 = 60, enough to scroll past the three rows
        // beyond the first five.
        this.maxScroll = (this.itemCount - 5) * this.itemHeight;
        if (this.maxScroll < 0) this.maxScroll = 0;
        this.scrollPos = 0;
        this.scrollOffset = 0;
        if (GameCanvas.isBlackBerry) GameCanvas.clearKeyReleased();
        closeAction = null;
        this.viewHeight = this.height;
        GameCanvas.subScreen = this;
    }

    /**
     * The menu is closed before the entry acts, so an entry that opens another menu is not closed
     * again afterwards. A sub takes priority, then an action, and otherwise the value and command
     * go to the current screen.
     */
    private void activateSelected() {
        this.horizontal = false;
        GameCanvas.subScreen = null;
        final MenuEntry menuEntry;
        if ((menuEntry = (MenuEntry) this.items.elementAt(this.selected)).sub != null) menuEntry.sub.open(menuEntry.value);
        else if (menuEntry.action != null) menuEntry.action.execute();
        else GameCanvas.currentScreen.handleAction(menuEntry.value, menuEntry.command);
    }

    public final void update() {
        // A menu that was never filled has nothing to show and gives the screen back.
        if (this.items == null) {
            // The menu is dropped only if it is still the sub-screen, so a different sub-screen is
            // left in place.
            if (GameCanvas.subScreen == this) GameCanvas.subScreen = null;
            return;
        }
        super.update();
        ++this.frameCount;
        boolean moved = false;
        // Key codes 2 and 4 move the selection back and 8 and 6 move it forward; both wrap around
        // at the ends and stop flinging.
        if (GameCanvas.consumeKeyPressed(2) || GameCanvas.consumeKeyPressed(4)) {
            moved = true;
            --this.selected;
            if (this.selected < 0) this.selected = this.itemCount - 1;
            this.flinging = false;
        } else if (GameCanvas.consumeKeyPressed(8) || GameCanvas.consumeKeyPressed(6)) {
            moved = true;
            ++this.selected;
            if (this.selected > this.itemCount - 1) this.selected = 0;
            this.flinging = false;
        }
        // A press is taken only inside the same rectangle the list panel is drawn in; the flag is
        // consumed here.
        if (GameCanvas.pointerPressedFlag && GameCanvas.isPointInRect(this.left - 2, this.baseY - 7, this.width + 4, this.height + 15)) {
            GameCanvas.pointerPressedFlag = false;
            this.pressOffset = this.scrollOffset;
            this.pressTime = System.currentTimeMillis() / 10L;
            this.touchHeld = true;
        }
        if (this.touchHeld) {
            // The drag distance along the scroll axis: x for the strip, y for the list.
            int dragDelta = GameCanvas.getPressDeltaY();
            if (this.horizontal) dragDelta = GameCanvas.getPressDeltaX();
            final long elapsed = System.currentTimeMillis() / 10L - this.pressTime;
            if (GameCanvas.pointerDown) {
                // sample the pointer every third frame to estimate fling speed
                if (GameCanvas.frameCounter % 3 == 0) {
                    this.pressY = GameCanvas.pointerY;
                    this.pressFrame = this.frameCount;
                }
                this.flingVel = 0;
                // While the drag is shorter than 20 times the scale, the row under the pointer
                // follows the finger. List example: scrollPos 40, pointer 130, baseY 100, row 20
                // gives (40 + 130 - 100) / 20 = 3.
                if (Math.abs(dragDelta) < 20 * Layout.scale) {
                    int origin = this.baseY;
                    int index = (this.scrollPos + GameCanvas.pointerY - origin) / this.itemHeight;
                    if (this.horizontal) {
                        origin = this.left;
                        index = (this.scrollPos + GameCanvas.pointerX - origin) / this.itemHeight;
                    }
                    // An index past the end goes to the last entry, and a negative one goes to 0
                    // through clampSelection.
                    this.selected = index < this.itemCount ? index : this.itemCount - 1;
                    this.clampSelection();
                }
                // A drag of 20 times the scale or more marks a fling; a short press held between
                // 10 and 20 hundredths of a second clears it again.
                if (MathUtil.abs(dragDelta) >= 20 * Layout.scale) this.flinging = true;
                else if (elapsed > 10L && elapsed < 20L) this.flinging = false;
                // dragging beyond the ends is damped to a third
                if ((this.scrollPos = this.pressOffset + dragDelta) < 0 || this.scrollPos > this.maxScroll)
                    this.scrollPos = this.pressOffset + dragDelta / 3;
                this.scrollOffset = this.scrollPos;
            }
            if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(this.left - 2, this.baseY - 7, this.width + 4, this.height + 15)) {
                final int frames = (int) (this.frameCount - this.pressFrame);
                final int distance;
                // A fling needs more than 40 pixels between the last sample and the release, fewer
                // than 10 frames in between, and a scroll strictly inside its range. Example: 60
                // pixels over 3 frames gives 60 / 3 * 10 = 200.
                if (MathUtil.abs(distance = this.pressY - GameCanvas.pointerY) > 40 && frames < 10 && this.scrollPos > 0 && this.scrollPos < this.maxScroll)
                    this.flingVel = distance / frames * 10;
                this.pressFrame = -1L;
                // A short drag counts as a tap and activates the row under the pointer unless it
                // had become a fling; a release within 10 hundredths of a second of the press
                // always counts as a tap.
                if (Math.abs(dragDelta) < 20 * Layout.scale) {
                    if (elapsed <= 10L) this.flinging = false;
                    if (!this.flinging) {
                        int origin = this.baseY;
                        int index = (this.scrollPos + GameCanvas.pointerY - origin) / this.itemHeight;
                        if (this.horizontal) {
                            origin = this.left;
                            index = (this.scrollPos + GameCanvas.pointerX - origin) / this.itemHeight;
                        }
                        this.selected = index < this.itemCount ? index : this.itemCount - 1;
                        this.clampSelection();
                        this.activateSelected();
                    }
                }
                // Consuming the flag here keeps the block below from treating this release as one
                // outside the menu, so the touch ends here.
                GameCanvas.pointerReleasedFlag = false;
                this.touchHeld = false;
            }
        }
        // A touch that began inside the panel but was released outside it only ends the touch,
        // because touchHeld is still true; the menu stays open.
        if (GameCanvas.pointerReleasedFlag) {
            // a release outside the menu closes it
            if (!this.touchHeld) {
                this.horizontal = false;
                GameCanvas.subScreen = null;
                if (closeAction != null) closeAction.execute();
            }
            this.touchHeld = false;
            GameCanvas.pointerReleasedFlag = false;
        }
        if (moved) {
            // A key move centres the selected item: selected 5, item 32 and width 136 give 160 -
            // 68 + 16 = 108, which is then held between 0 and maxScroll.
            this.scrollPos = this.selected * this.itemHeight - this.width / 2 + this.itemHeight / 2;
            if (this.scrollPos > this.maxScroll) {
                this.scrollPos = this.maxScroll;
                return;
            }
            if (this.scrollPos < 0) this.scrollPos = 0;
        }
    }

    public final void paint(final Graphics graphics) {
        // slideOffset pushes the whole strip down; onHide shrinks it to 0.
        graphics.translate(0, this.slideOffset);
        if (this.horizontal) {
            GameCanvas.applyClip(graphics);
            Renderer.drawPanel(graphics, this.left, this.top, this.width, this.height);
            graphics.translate(this.left + margin + 2, this.top + margin + 2);
            // The clip is the inner strip, so cells scrolled out of view stay inside the panel.
            graphics.setClip(0, 0, this.width - (margin << 1) - 4, this.itemHeight);
            graphics.translate(-this.scrollOffset, 0);
            int first;
            // Only cells that can be visible are drawn: from the first cell under scrollOffset to
            // width / itemHeight + 2 cells later, capped at the item count.
            if ((first = this.scrollOffset / this.itemHeight) < 0) first = 0;
            int last;
            if ((last = first + this.width / this.itemHeight + 2) > this.itemCount) last = this.itemCount;
            if (!this.flinging) Painter.drawSelector(graphics, this.selected * this.itemHeight, 0, this.itemHeight, this.itemHeight);
            for (int index = first; index < last; ++index) ((MenuEntry) this.items.elementAt(index)).draw(graphics, index * this.itemHeight + this.itemHeight / 2, this.itemHeight / 2);
            if (this.selected >= 0 && this.selected < this.items.size()) {
                final MenuEntry menuEntry = (MenuEntry) this.items.elementAt(this.selected);
                // The clip is widened so the caption above the strip can be drawn outside the
                // panel.
                graphics.setClip(this.scrollOffset - 50, -100, this.scrollOffset + GameCanvas.screenWidth + 100, this.height + 200);
                int labelX = this.selected * this.itemHeight + this.itemHeight / 2;
                // keep the caption of the selected icon inside the screen
                if (this.itemCount * this.itemHeight + (margin << 1) + 10 > GameCanvas.screenWidth) {
                    final int halfWidth = GameCanvas.bubbleFont.measure(menuEntry.label) / 2;
                    if (labelX - halfWidth < this.scrollOffset) {
                        labelX = this.scrollOffset + halfWidth;
                    } else if (labelX + halfWidth > GameCanvas.screenWidth + this.scrollOffset - 15) {
                        labelX = GameCanvas.screenWidth + this.scrollOffset - halfWidth - 15;
                    }
                }
                GameCanvas.bubbleFont.draw(graphics, menuEntry.label, labelX, -Layout.topOffset - margin - 6 - (Layout.scale == 2 ? 15 : 0), 2);
            }
            GameCanvas.applyClip(graphics);
        } else if (this.itemCount != 0) {
            // All translation is undone, so the list ignores slideOffset; it slides in through
            // baseY instead.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            GameCanvas.applyClip(graphics);
            if (IconGridScreen.enabled) {
                Renderer.drawPanelAlt(graphics, this.left - 2, this.baseY - 7, this.width + 4, this.height + 15);
            } else {
                Renderer.drawPanel(graphics, this.left - 2, this.baseY - 7, this.width + 4, this.height + 15);
            }
            // The clip is the row area; rows are itemHeight apart and shifted up by scrollOffset.
            graphics.setClip(this.left, this.baseY, this.width, this.height);
            graphics.translate(this.left + 3, this.baseY + 1);
            graphics.translate(0, -this.scrollOffset);
            // textTop centres the text vertically in a row; for example, a row of 20 with text 14
            // high gives 3.
            final int textTop = (this.itemHeight - textHeight) / 2;
            for (int j = 0; j < this.itemCount; ++j) {
                graphics.setColor(0);
                if (!this.flinging && j == this.selected) if (IconGridScreen.enabled) {
                    graphics.setColor(35217);
                    graphics.fillRect(0, j * this.itemHeight, this.width - 6, this.itemHeight);
                } else {
                    Renderer.drawHighlight(graphics, j * this.itemHeight, this.width - 6, this.itemHeight);
                }
                short iconWidth = 0;
                // An icon is drawn only when itemFlags has an entry other than -1 for this row and
                // ImageBank finds it; the icon's width moves the label to the right.
                if (itemFlags != null && j < itemFlags.length && itemFlags[j] != -1 && ImageBank.find(itemFlags[j]) != null) {
                    iconWidth = (short) ImageBank.find(itemFlags[j]).width;
                    ImageBank.drawItemIcon(graphics, itemFlags[j], 3, j * this.itemHeight + textTop + 1, 0);
                }
                if (IconGridScreen.enabled) {
                    GameCanvas.bubbleFont.draw(graphics, ((MenuEntry) this.items.elementAt(j)).label, iconWidth + 5, j * this.itemHeight + textTop, 0);
                } else {
                    Renderer.drawText(graphics, ((MenuEntry) this.items.elementAt(j)).label, iconWidth + 5, j * this.itemHeight + textTop, 0);
                }
            }
        }
        super.paint(graphics);
    }

    public final void onHide() {
        // The offset halves each frame and reaches 0: 240, 120, 60, 30, 15, 7, 3, 1, 0.
        if (this.slideOffset != 0) this.slideOffset += -this.slideOffset >> 1;
        if (this.slideOffset == -1) this.slideOffset = 0;
        // Inside the range each frame moves flingVel / 10 pixels and removes a tenth of the speed;
        // for example, 200 moves 20 and leaves 180.
        if (this.flingVel != 0) {
            // slow the fling down faster once it runs past either end
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.flingVel -= this.flingVel / 4;
                this.scrollOffset += this.flingVel / 20;
                if (MathUtil.abs(this.flingVel) / 10 <= 1) this.flingVel = 0;
            }
            // Overscroll is held to half the view; reaching that limit stops the fling.
            if (this.scrollOffset < 0) {
                if (this.scrollOffset < -this.viewHeight / 2) {
                    this.scrollOffset = -this.viewHeight / 2;
                    this.scrollPos = 0;
                    this.flingVel = 0;
                }
            } else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + this.viewHeight / 2) {
                    this.scrollOffset = this.maxScroll + this.viewHeight / 2;
                    this.scrollPos = this.maxScroll;
                    this.flingVel = 0;
                }
            } else {
                this.scrollOffset += this.flingVel / 10;
            }
            // The target follows the flung offset, so the easing below does nothing during a
            // fling; once the fling stops, the branches below pull the target back into range.
            this.scrollPos = this.scrollOffset;
            this.flingVel -= this.flingVel / 10;
            if (this.flingVel / 10 == 0) this.flingVel = 0;
        } else if (this.scrollOffset < 0) this.scrollPos = 0;
        else if (this.scrollOffset > this.maxScroll) this.scrollPos = this.maxScroll;
        // ease the drawn offset toward the target position in 1/16 steps
        if (this.scrollOffset != this.scrollPos) {
            // The offset moves about a quarter of the gap each frame, and the low 4 bits carry
            // over: a gap of 40 gives 160, which moves 10 with a remainder of 0.
            this.scrollDelta = this.scrollPos - this.scrollOffset << 2;
            this.scrollVel += this.scrollDelta;
            this.scrollOffset += this.scrollVel >> 4;
            this.scrollVel &= 0xF;
        }
        if (this.baseY > this.top) {
            int step;
            // baseY rises a quarter of its distance to top each frame, at least 1 pixel; for
            // example, 60 pixels away moves 15.
            if ((step = this.baseY - this.top >> 2) <= 0) step = 1;
            this.baseY -= step;
        } else {
            this.baseY = this.top;
        }
    }
}
