/*
 * Shows a scrollable panel of history rows, each an icon from items beside the label of the same
 * index. The constructor sizes the panel from the widest label and the row count. update turns
 * drags, flicks and held keys into scrollTarget and eases scrollOffset toward it each frame. paint
 * draws the rows shifted up by scrollOffset inside a clip. The offset may run past 0 or maxScroll
 * during drags and flicks, and update pulls it back.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class HistoryListScreen extends BaseScreen {
    private int scrollDelta;
    private short[] items;
    private String[] labels;
    private int contentWidth;
    private int viewHeight;
    private int rowHeight;
    private int scrollTarget;
    private int scrollOffset;
    private int scrollFracVelocity;
    private int maxScroll;
    private int dragStartOffset;
    private boolean dragging;
    /**
     * Flick velocity in tenths of a pixel per frame; positive values move toward later rows.
     */
    private int flingSpeed;
    private int frameTick;
    /**
     * Set every third frame of a drag, together with dragStartY, so the flick can be measured on
     * release.
     */
    private int dragFrame;
    private int dragStartY;
    // The titled entry that closes the list.
    public MenuEntry header;

    public HistoryListScreen(short[] items, String[] labels) {
        this.dragStartOffset = 0;
        this.dragging = false;
        this.items = items;
        this.labels = labels;
        this.header = new MenuEntry(Strings.historyTitle, null);
        this.rightCommand = this.header;
        this.viewHeight = 150 * Layout.scale;
        this.contentWidth = 200 * Layout.scale;
        this.contentWidth = 0;
        // The width is the widest label plus 40*scale for the icon column: a 100-pixel label at
        // scale 1 gives 140.
        for (int i = 0; i < labels.length; ++i) {
            final int widthEnd;
            if ((widthEnd = GameCanvas.textFont.stringWidth(labels[i]) + 40 * Layout.scale) > this.contentWidth) {
                this.contentWidth = widthEnd;
            }
        }
        this.rowHeight = Layout.rowStep + 5 * Layout.scale;
        // The range is the total row height minus the clipped view, which is viewHeight less
        // 5*scale at top and bottom: 10 rows of 25 at scale 1 give 250 - 140 = 110.
        this.maxScroll = items.length * this.rowHeight - (this.viewHeight - 10 * Layout.scale);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    @Override
    public final void update() {
        ++this.frameTick;
        boolean keyScrolled = false;
        if (GameCanvas.pointerPressedFlag) {
            // Only a press inside the centred panel starts a drag, and only once, so
            // dragStartOffset stays the offset at touch-down.
            if (GameCanvas.isTouchInside((GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.clipHeight - this.viewHeight) / 2, this.contentWidth, this.viewHeight) && !this.dragging) {
                this.dragStartOffset = this.scrollOffset;
                this.dragging = true;
                this.flingSpeed = 0;
            }
        }
        if (this.dragging) {
            final int pressDelta = GameCanvas.getPressDeltaY();
            if (GameCanvas.pointerDown) {
                if (GameCanvas.frameCounter % 3 == 0) {
                    this.dragStartY = GameCanvas.pointerY;
                    this.dragFrame = this.frameTick;
                }
                this.scrollTarget = this.dragStartOffset + pressDelta;
                this.flingSpeed = 0;
                // Past either end the list follows the finger at half speed.
                if (this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.dragStartOffset + pressDelta / 2;
                }
                this.scrollOffset = this.scrollTarget;
            }
            if (GameCanvas.pointerReleasedFlag) {
                this.dragging = false;
                final int elapsedFrames = this.frameTick - this.dragFrame;
                final int travel;
                // A flick needs more than 40 pixels of travel since the last sample, taken under
                // 10 frames ago, with the target strictly inside the range; 60 pixels over 3
                // frames gives 60/3*10 = 200.
                if (MathUtil.abs(travel = this.dragStartY - GameCanvas.pointerY) > 40) {
                    if (elapsedFrames < 10) {
                        if (this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
                            this.flingSpeed = travel / elapsedFrames * 10;
                        }
                    }
                }
                this.dragFrame = -1;
                if (Math.abs(pressDelta) < 10) {
                    this.scrollTarget = this.dragStartOffset + pressDelta;
                }
            }
        }
        if (GameCanvas.keyHeldFlags[2]) {
            this.scrollTarget -= Layout.rowStep;
            keyScrolled = true;
        } else if (GameCanvas.keyHeldFlags[8]) {
            keyScrolled = true;
            this.scrollTarget += Layout.rowStep;
        }
        // Only key scrolling clamps here; overscroll from drags and flicks is pulled back below.
        if (keyScrolled) {
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
        }
        if (this.flingSpeed != 0) {
            // Out of range, the flick loses a quarter of its speed per frame and moves only
            // speed/20 pixels.
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.flingSpeed -= this.flingSpeed / 4;
                this.scrollOffset += this.flingSpeed / 20;
                if (MathUtil.abs(this.flingSpeed) / 10 <= 1) {
                    this.flingSpeed = 0;
                }
            }
            // Overscroll is capped at half the view height past either end, which also ends the
            // flick.
            if (this.scrollOffset < 0) {
                if (this.scrollOffset < -this.viewHeight / 2) {
                    this.scrollOffset = -this.viewHeight / 2;
                    this.scrollTarget = 0;
                    this.flingSpeed = 0;
                }
            } else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + this.viewHeight / 2) {
                    this.scrollOffset = this.maxScroll + this.viewHeight / 2;
                    this.scrollTarget = this.maxScroll;
                    this.flingSpeed = 0;
                }
            } else {
                // In range, a speed of 200 moves 20 pixels and decays to 180, then moves 18, and
                // so on until speed/10 reaches 0.
                this.scrollOffset += this.flingSpeed / 10;
            }
            this.scrollTarget = this.scrollOffset;
            this.flingSpeed -= this.flingSpeed / 10;
            if (this.flingSpeed / 10 == 0) {
                this.flingSpeed = 0;
            }
        } else if (this.scrollOffset < 0) {
            this.scrollTarget = 0;
        } else if (this.scrollOffset > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
        if (this.scrollOffset != this.scrollTarget) {
            // The offset moves a quarter of the gap per frame, counted in sixteenths: a gap of 10
            // adds 40, moves 2 pixels and carries 8 into the next step.
            final int scrollDelta = (this.scrollTarget - this.scrollOffset) << 2;
            this.scrollDelta = scrollDelta;
            this.scrollFracVelocity += scrollDelta;
            this.scrollOffset += this.scrollFracVelocity >> 4;
            this.scrollFracVelocity &= 0xF;
        }
        super.update();
    }

    @Override
    public final void paint(final Graphics graphics) {
        // The frame starts borderWidth + 3*scale above the list area and is taller by the same
        // amount, which makes room for the title.
        Renderer.drawPanel(graphics, (GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.clipHeight - this.viewHeight) / 2 - (Painter.borderWidth + 3 * Layout.scale), this.viewHeight + Painter.borderWidth + 3 * Layout.scale, this.contentWidth, 0, 0, Painter.getInstance().fillColor, Painter.getInstance().borderColor, Painter.borderWidth, 1, 1, Painter.getInstance().textColor, Painter.getInstance().shadowColor, "L\u1ecbch s\u1eed");
        GameCanvas.applyClip(graphics);
        graphics.translate((GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.clipHeight - this.viewHeight) / 2);
        graphics.setClip(0, 5 * Layout.scale, this.contentWidth, this.viewHeight - 10 * Layout.scale);
        // With this translate, row i is drawn at its fixed content y of 15*scale + i*rowHeight.
        graphics.translate(0, -this.scrollOffset);
        for (int i = 0; i < this.items.length; ++i) {
            ImageBank.drawIcon(graphics, this.items[i], 15 * Layout.scale, 15 * Layout.scale + i * this.rowHeight, 3);
            // labels is indexed by item position, so it needs at least items.length entries.
            GameCanvas.textFont.drawText(graphics, this.labels[i], 35 * Layout.scale, 15 * Layout.scale + i * this.rowHeight - Layout.rowStep / 2, 0);
        }
        super.paint(graphics);
    }
}
