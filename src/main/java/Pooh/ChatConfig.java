package Pooh;

import javax.microedition.lcdui.Image;

/**
 * The chat's shared pieces: the soft-menu entry that opens the chat tabs and the cursor drawn
 * over a chosen tile.
 */
public final class ChatConfig {
	public static ChatConfig instance;
	/**
	 * Built once, when the class loads.
	 */
	public static Image cursorImage = makeCursor();
	public MenuEntry chatEntry;

	public static ChatConfig getInstance() {
		if (instance == null)
			instance = new ChatConfig();
		return instance;
	}

	private ChatConfig() {
		this.chatEntry = new MenuEntry(Strings.chatWith, new Action() {
			public void execute() {
				GameCanvas.closePopup();
				ScreenRouter.getInstance().open(GameCanvas.currentScreen);
			}
		});
	}

	/**
	 * The prompt of a coded string. The coded text is not decoded in this client: the plain
	 * label of the same prompt stands for it.
	 */
	public static String decode(int[] coded) {
		// Returns the same label for any input, null included.
		return Strings.goTitle;
	}

	// A yellow arrow pointing down, 9 x 6 pixels, transparent around it.
	private static Image makeCursor() {
		int w = 9;
		int h = 6;
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				argb[y * w + x] = x >= y && x < w - y ? 0xffffd200 : 0;
		return Image.createRGBImage(argb, w, h, true);
	}
}
