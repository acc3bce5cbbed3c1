package Pooh;

/**
 * Plain holder of a title, a body text and a hint.
 */
public final class TextInfo {
	public String title;
	public String text;
	public String hint;
}
