package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Base for sub-screens; onHide does nothing by default, and update and paint pass straight through
 * to Layout.
 */
public class BaseScreen3 extends Layout {

    public void onHide() {
    }

    public void update() {
        super.update();
    }

    public void paint(final Graphics g) {
        super.paint(g);
    }
}
