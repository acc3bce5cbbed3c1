package Pooh;

import javax.microedition.lcdui.Image;

/**
 * An entry of ImageBank: a plain image, or (in the Drawable2 subclasses) a catalogue entry that
 * draws from images. id, index and status are all -1 while the entry is not available; index is
 * the slot of the entry in the bank.
 */
public class ImageData {
	public short id = -1;
	public int index = -1;
	public byte status = -1;
	public Image image;
	public short width;
	public short height;
	/**
	 * Set whenever the entry is handed out, cleared by ImageBank.releaseUnused.
	 */
	public boolean used;

	public ImageData() {
	}

	/**
	 * Same as calling set, so a null image gives an unavailable entry.
	 */
	public ImageData(int id, int index, Image image) {
		this.set(id, index, image);
	}

	/**
	 * Fills the entry with image, or marks it unavailable when image is null.
	 */
	public final void set(int id, int index, Image image) {
		this.image = image;
		// A null image resets every field, so an id of -1 is enough to tell the entry is
		// unavailable.
		if (image == null) {
			this.id = -1;
			this.index = -1;
			this.status = -1;
			this.width = 0;
			this.height = 0;
			return;
		}
		// The id and the sizes are cut to short, so values above 32767 wrap negative.
		this.id = (short) id;
		this.index = index;
		this.status = 0;
		this.width = (short) image.getWidth();
		this.height = (short) image.getHeight();
	}
}
