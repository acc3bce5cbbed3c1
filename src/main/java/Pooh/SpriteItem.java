/*
 * Menu entry that passes 17 and the given value to MenuEntry and draws the TextLine's image at the
 * given point through ImageBank.drawIcon.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class SpriteItem extends MenuEntry {

    private final TextLine icon;

    SpriteItem(final String label, final int value, final TextLine icon) {
        super(label, 17, value);
        this.icon = icon;
    }

    public final void draw(final Graphics graphics, final int x, final int y) {
        ImageBank.drawIcon(graphics, this.icon.image, x, y, 3);
    }
}
