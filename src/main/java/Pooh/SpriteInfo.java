package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite definition: per frame the frame id (a FrameInfo index, or an image id for ids of 2000
 * and up) and the unscaled offset of the frame from the sprite's anchor.
 */
public class SpriteInfo extends Drawable2 {
	public short[] frameIds = new short[0];
	public byte[] offsetsX = new byte[0];
	public byte[] offsetsY = new byte[0];

	public SpriteInfo() {
	}

	public void drawFrame(Graphics g, int n, int x, int y, int transform) {
		if (this.id == -1 || n < 0 || n >= this.frameIds.length) {
			return;
		}
		int scale = Layout.scale;
		// For sprite ids of 2000 and up, each frame id names an image.
		if (this.id >= 2000) {
			ImageData image = ImageBank.getImageData(this.frameIds[n]);
			// Images with status -1 draw nothing.
			if (image.status == -1) {
				return;
			}
			// In mirror mode the offset is reflected about x and the width is subtracted. With
			// offset 3, scale 2 and width 10, dx = x + 6 - 22 = x - 16. The image width is not
			// scaled.
			int dx = x + this.offsetsX[n] * scale
					- (transform == SpriteTransform.MIRROR ? (this.offsetsX[n] * scale << 1) + image.width : 0);
			g.drawRegion(image.image, 0, 0, image.width, image.height, transform, dx, y + this.offsetsY[n] * scale, 0);
			return;
		}
		// A frame id outside the FrameInfo table draws nothing.
		if (this.frameIds[n] < 0 || this.frameIds[n] >= ImageBank.frameInfos.length) {
			return;
		}
		FrameInfo frame = ImageBank.frameInfos[this.frameIds[n]];
		int dx = x + this.offsetsX[n] * scale
				- (transform == SpriteTransform.MIRROR ? (this.offsetsX[n] * scale << 1) + frame.width * scale : 0);
		ImageBank.drawSheetRegion(g, frame.sheetIndex, frame.x, frame.y, frame.width, frame.height, dx, y + this.offsetsY[n] * scale, transform);
	}

	/**
	 * The icon of a sprite is its own icon image when it names one, else its first frame, placed
	 * by the frame's offset from x, y.
	 */
	public void drawIcon(Graphics g, int x, int y, int anchor) {
		// An icon id equal to the sprite's own id counts as no separate icon.
		if (this.iconId >= 0 && this.iconId != this.id) {
			super.drawIcon(g, x, y, anchor);
			return;
		}
		if (this.frameIds.length == 0) {
			return;
		}
		this.drawFrame(g, 0, x, y, 0);
	}
}
