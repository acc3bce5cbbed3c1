package Pooh;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the mod's menu icons from /Gamevn24h/icons/ in the jar.
 */
public final class ImageLoader {
	public static Image load(String name) {
		try {
			return Image.createImage("/Gamevn24h/icons/" + name);
		} catch (IOException e) {
			// A missing icon gives a blank 1x1 image, so callers never get null.
			return Image.createImage(1, 1);
		}
	}
}
