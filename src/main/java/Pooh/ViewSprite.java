package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Holds a position and delegates updating and drawing to view, which must be set before either is
 * called.
 */
public final class ViewSprite extends Scale {
    public SpriteView view;
    public int frame, state, timer, delay, repeatCount = 0;
    public int speed, life;
    public byte kind = 0;
    public short tag;
    public boolean visible, dead;
    public short tileY, tileX, tileZ;
    /**
     * Turn direction (-1, 0 or 1) of a homing effect, or the state of a board tile.
     */
    public byte mode;
    /**
     * Degrees a homing effect turns per tick.
     */
    public short accel;
    /**
     * 0 while thrown food is free.
     */
    public byte status;

    public ViewSprite() {
    }

    public ViewSprite(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The position is also stored as tile coordinates and the tag, each truncated to a short.
     */
    public ViewSprite(final int x, final int y, final int tag) {
        this.x = x;
        this.y = y;
        this.tileX = (short) x;
        this.tileY = (short) y;
        this.tag = (short) tag;
    }

    public final void updateView() {
        this.view.update();
    }

    public final void paint(final Graphics graphics) {
        this.view.paint(graphics);
    }
}
