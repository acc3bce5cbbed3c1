package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry always created with action id 11, with its icon from the animation registry.
 */
final class IconMenuItem2 extends MenuEntry {

    IconMenuItem2(String label) {
        super(label, 11);
    }

    /**
     * Draws the menu icon at the given screen coordinates.
     */
    public final void paintIcon(Graphics g, int x, int y) {
        AnimationRegistry.draw(g, 65, x, y, 3);
    }
}
