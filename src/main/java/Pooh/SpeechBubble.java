/*
 * A timed text bubble. setText wraps the text and sizes a rounded box, tick counts down and
 * reports expiry, and draw paints the box, a pointer image and the centered lines. x and y mark
 * the box's bottom center. The corner sheets and pointer images for both styles load once in the
 * static block, which releases the bundle afterwards.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {
    private int timer;
    public int x;
    public int y;
    public int height;
    private int width;
    private static short cornerSize;
    public String[] lines;
    private static SpriteSheet[] cornerImages = new SpriteSheet[2];
    private static Image[] bubbleImages = new Image[2];
    private byte style = 0;

    static {
        ImageBundle.load(Strings.bubbleBundle);
        cornerSize = 8;
        cornerImages[0] = SpriteSheet.load("c", cornerSize, cornerSize);
        cornerImages[1] = SpriteSheet.load("cB", cornerSize, cornerSize);
        bubbleImages[0] = ImageBundle.loadImage("ar");
        bubbleImages[1] = ImageBundle.loadImage("ara");
        ImageBundle.release();
    }

    public SpeechBubble() {
    }

    public SpeechBubble(int timer, String text, byte style) {
        this.style = style;
        this.setText(timer, text);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns true once the timer reaches zero. On the match screen it also pulls the bubble back
     * into view: a top above 0 moves y to height plus 10, x under 30 moves to 32, and x within 30
     * of the right edge moves to the screen width minus 40.
     */
    public final boolean tick() {
        if (this.timer > 0) {
            --this.timer;
        }

        if (this.timer == 0) {
            return true;
        } else {
            if (GameCanvas.currentScreen == MatchScreen.instance) {
                if (this.y - this.height < 0) {
                    this.y = this.height + 10;
                }

                if (this.x - 30 < 0) {
                    this.x = 32;
                }

                if (this.x + 30 > GameCanvas.screenWidth) {
                    this.x = GameCanvas.screenWidth - 40;
                }
            }

            return false;
        }
    }

    /**
     * Lines wrap to 80 units minus 25. Height is lines times line height plus 8, with at least two
     * corners' height (16): one line of height 10 gives 18. A single line narrows the width to the
     * text plus 20, with a floor of 30 units.
     */
    public final void setText(int timer, String text) {
        this.width = 80 * Layout.scale;
        this.lines = GameCanvas.mediumFont.wrapText(text, this.width - 25);
        this.height = Layout.lineHeight * this.lines.length + 4 + 4;
        if (this.height < cornerSize << 1) {
            this.height = cornerSize << 1;
        }

        if (this.lines.length == 1) {
            this.width = GameCanvas.mediumFont.stringWidth(this.lines[0]) + 20;
        }

        if (this.width < 30 * Layout.scale) {
            this.width = 30 * Layout.scale;
        }

        this.timer = timer;
    }

    public final void draw(Graphics g) {
        int scale = Layout.scale;
        if (GameCanvas.currentScreen == MatchScreen.instance) {
            scale = 1;
        }

        // Style 0 fills white; style 1 uses other fill and border colors.
        drawFrame(g, this.x * scale - this.width / 2, this.y * scale - this.height, this.width, this.height, this.style == 1 ? 16773580 : 16777215, this.style == 1 ? 14957056 : 1, this.style);
        g.drawImage(bubbleImages[this.style], this.x * scale, this.y * scale - 1, 17);
        byte lineHeight = (byte) Layout.lineHeight;

        for (int i = 0; i < this.lines.length; ++i) {
            // x - width/2 + width/2 is just the center x; lines stack around the box's vertical
            // middle.
            GameCanvas.mediumFont.drawString(g, this.lines[i], this.x * scale - this.width / 2 + this.width / 2, this.y * scale - this.height / 2 + i * lineHeight - this.lines.length * lineHeight / 2, 2);
        }
    }

    /**
     * Corner frames go 0 top-left, 1 top-right, 2 bottom-right and 3 bottom-left. Fill strips then
     * cover the rest, and one-pixel border lines run along the four straight edges. w and h need
     * at least 16 to keep the strip sizes non-negative.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor, byte style) {
        cornerImages[style].drawFrameSimple(0, x, y, 0, g);
        cornerImages[style].drawFrameSimple(1, x + w - cornerSize, y, 0, g);
        cornerImages[style].drawFrameSimple(3, x, y + h - cornerSize, 0, g);
        cornerImages[style].drawFrameSimple(2, x + w - cornerSize, y + h - cornerSize, 0, g);
        g.setColor(fillColor);
        g.fillRect(x + cornerSize, y, w - (cornerSize << 1), cornerSize);
        g.fillRect(x + cornerSize, y + h - cornerSize, w - (cornerSize << 1), cornerSize - 1);
        g.fillRect(x, y + cornerSize, w, h - (cornerSize << 1));
        g.setColor(borderColor);
        g.fillRect(x + cornerSize, y, w - (cornerSize << 1), 1);
        g.fillRect(x + cornerSize, y + h - 1, w - (cornerSize << 1), 1);
        g.fillRect(x, y + cornerSize, 1, h - (cornerSize << 1));
        g.fillRect(x + w - 1, y + cornerSize, 1, h - (cornerSize << 1));
    }
}
