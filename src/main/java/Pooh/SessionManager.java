package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The chosen server: its index in the list (which picks the game mode of the address), its host
 * group and its name, and a screen that shows it with the connection's state.
 */
public final class SessionManager extends Layout {
	public static SessionManager instance;
	public int serverIndex;
	public int group;
	public String serverName = "";
	private String[] lines = new String[0];

	public static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	/**
	 * Takes the item of the server list (section, item; item 0 is the section title): its value
	 * is the server index and its key the login token.
	 */
	public final void choose(int section, int item) {
		int option = Profile.getInstance().settings[Profile.SERVER_SET];
		// Item 0 is the section title. Values and keys are therefore read at item - 1, while names
		// are read at item. Only menuValues is bounds-checked.
		if (item <= 0 || section < 0 || section >= Globals.menuValues[option].length
				|| item - 1 >= Globals.menuValues[option][section].length)
			return;
		this.serverName = Globals.menuItems[option][section][item];
		this.serverIndex = Globals.menuValues[option][section][item - 1];
		// An index outside 0..MODES falls back to 0.
		if (this.serverIndex < 0 || this.serverIndex > Globals.MODES)
			this.serverIndex = 0;
		// A section without its own host entry uses group 0.
		this.group = section < Globals.serverHosts[option].length ? section : 0;
		LoginData login = LoginData.getInstance();
		login.token = Globals.menuKeys[option][section][item - 1];
		login.server = this.serverName;
	}

	public final void layoutList() {
		Session session = Session.getInstance();
		this.lines = new String[] {
			this.serverName,
			session.connected ? "Online" : "Offline",
			session.sizeText
		};
	}

	public void initCommands() {
		this.rightCommand = new MenuEntry(Strings.backLabel, 0);
	}

	public void onShow() {
		super.onShow();
		layoutList();
	}

	public void update() {
		// Lines are rebuilt only while this screen is shown.
		if (GameCanvas.currentScreen == this)
			layoutList();
		super.update();
	}

	public void onCommand(int command, int index) {
		close();
	}

	public void paintScreen(Graphics g) {
		g.setColor(0x1c3f6e);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// This centres the block vertically. With 3 lines at lineHeight 12, the first line starts
		// 18 above the middle.
		int y = GameCanvas.screenHeight / 2 - this.lines.length * Layout.lineHeight / 2;
		for (int i = 0; i < this.lines.length; i++)
			GameCanvas.textFont.drawString(g, this.lines[i], GameCanvas.screenWidth / 2, y + i * Layout.lineHeight, 2);
		drawScreen(g);
	}
}
