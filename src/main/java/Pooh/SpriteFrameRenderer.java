/*
 * Draws frame n of a sprite at a point, shifted by that frame's own offsets scaled by
 * Layout.scale. Ids of 2000 or more take each frame as a standalone image from ImageBank; lower
 * ids take it as a region of a shared sheet. An id of -1 draws nothing.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrameRenderer extends SpriteInfo {
    public byte scale;
    public byte alignment;

    public final void drawFrame(Graphics graphics, int n, int x, int y, int transform) {
        if (this.id == -1) {
            return;
        }
        if (this.id >= 2000) {
            ImageData resource;
            if ((resource = ImageBank.getImageData(this.frameIds[n])).index == -1) {
                return;
            }
            // Under Config.flipMode the x shift mirrors the frame around x: an offset of 5 at
            // scale 2 with width 30 draws at x - 40 instead of x + 10.
            graphics.drawRegion(resource.image, 0, 0, resource.width, resource.height, transform,
                    x + this.offsetsX[n] * Layout.scale - ((transform == Config.flipMode)
                            ? ((this.offsetsX[n] * Layout.scale << 1) + resource.width)
                            : 0),
                    y + this.offsetsY[n] * Layout.scale, 0);
            return;
        }
        FrameInfo frameInfo = ImageBank.frameInfos[this.frameIds[n]];
        ImageBank.drawSheetRegion(graphics, frameInfo.sheetIndex, frameInfo.x, frameInfo.y, frameInfo.width,
                frameInfo.height, x + this.offsetsX[n] * Layout.scale - (
                        transform == Config.flipMode
                                ? ((this.offsetsX[n] * Layout.scale << 1)
                                        + frameInfo.width * Layout.scale)
                                : 0),
                y + this.offsetsY[n] * Layout.scale, transform);
    }
}
