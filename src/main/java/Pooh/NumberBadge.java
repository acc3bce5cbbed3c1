/*
 * Draws a counter token centered at a fixed position: a row of image 870 or 871, chosen by screen
 * width, selected by the color index, with the count written over it. The font depends on screen
 * width and load state.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class NumberBadge {

    private int posX;
    private int posY;
    int value;
    private int frame;

    public NumberBadge(int x, int y, int count, int colorIndex) {
        posX = x;
        posY = y;
        value = count;
        frame = colorIndex;
    }

    public final void drawBadge(Graphics g) {
        ImageData imgData = ImageBank.get(GameCanvas.screenWidth > 200 ? (short)870 : (short)871);
        // An id of -1 means the image is unavailable, and then nothing is drawn.
        if (imgData.id != -1) {
            g.drawRegion(imgData.image, 0, frame * PlacementScreen.tokenHeight, PlacementScreen.tokenWidth, PlacementScreen.tokenHeight, 0, posX, posY, 3);

            // Raising the text by half a font height centers it vertically on the token.
            int textOffset = posY - BaseCanvas.fontHeight / 2;
            TextFont font = GameCanvas.buttonFont;
            if (GameCanvas.screenWidth <= 200) {
                font = GameCanvas.overlayFont;
            }
            // Any positive load state overrides the width-based font choice.
            if (GameCanvas.loadState > 0) {
                font = GameCanvas.textFont;
            }
            font.drawString(g, String.valueOf(value), posX, textOffset, 2);
        }
    }
}
