package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Base for sub-screens; onHide does nothing by default, and update and paint pass straight through
 * to Layout.
 */
public class BaseScreen3 extends Layout {

    // True while the sub-screen's list follows a drag of the pointer.
    public boolean dragScrolling;

    public void onHide() {
    }

    /**
     * The canvas runs this after update on the open sub-screen: its animation step, onHide.
     */
    public void postUpdate() {
        onHide();
    }

    public void update() {
        super.update();
    }

    public void paint(final Graphics g) {
        super.paint(g);
    }
}
