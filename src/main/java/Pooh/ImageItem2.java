/*
 * Menu entry drawn as an image loaded by name, plus a helper that opens the ScrollMenu icon strip
 * centred on the screen. The strip's cells are square: one display unit times the layout scale,
 * made a third larger on pointer devices.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem2 extends MenuEntry {

    private Image icon;

    public ImageItem2(final String imageName, final String label, final Action action) {
        super(label, action, null);
        this.icon = ImageLoader.load(imageName);
    }

    public final void draw(final Graphics graphics, final int x, final int y) {
        // Anchor 3 is HCENTER | VCENTER, so the whole image is centred on x, y.
        graphics.drawRegion(this.icon, 0, 0, this.icon.getWidth(), this.icon.getHeight(), 0, x, y, 3);
    }

    public static void showMenu(final Vector vector) {
        final int baseSize = Display2.unit * Layout.scale;
        // For example, a base of 24 becomes 24 + 8 = 32 on a device with a pointer.
        int itemSize = baseSize;
        // larger touch targets on pointer devices
        if (GameCanvas.hasPointer) itemSize += baseSize / 3;
        ScrollMenu.getInstance().showPopup(vector, GameCanvas.centerX, itemSize, itemSize);
    }
}
