package Pooh;

/**
 * A two-field form the server asks for (an account on a server): the entered values are sent
 * with Menu.submitAccount by FormSubmitAction, and the chosen entry's command is then run again.
 */
public final class AccountForm extends Layout {
	public MenuEntry current;
	private final String serverName;
	private final Part[] fields;
	private int focus;

	public AccountForm(String serverName, MenuEntry current) {
		this.serverName = serverName;
		this.current = current;
		this.fields = new Part[] { new Part(), new Part() };
	}

	public void initCommands() {
		// The left soft key submits both fields; the right soft key sends command 1, which
		// onCommand turns into close().
		this.leftCommand = new MenuEntry(Strings.selectLabel, new FormSubmitAction(this, this.serverName, this.fields));
		this.rightCommand = new MenuEntry(Strings.backLabel, 1);
	}

	/**
	 * Runs the entry's command on the screen the form was opened from.
	 */
	public final void onItemSelected(int command, int value) {
		close();
		// close() may have made another screen current; the command is run there, and never on
		// this form.
		if (GameCanvas.currentScreen != null && GameCanvas.currentScreen != this)
			GameCanvas.currentScreen.handleCommand(command, value);
	}

	public void onCommand(int command, int index) {
		if (command == 1)
			close();
	}

	public void onShow() {
		// The form answers the login: the waiting dialog goes.
		Session.getInstance().busy = false;
		GameCanvas.closePopup();
		super.onShow();
		// Only the field with focus is active and takes keys.
		this.fields[0].setActive(this.focus == 0);
		this.fields[1].setActive(this.focus == 1);
	}

	public void update() {
		if (GameCanvas.consumeKeyPressed(2) || GameCanvas.consumeKeyPressed(8)) {
			// Up or down moves focus to the other field, since 1 - 0 is 1 and 1 - 1 is 0.
			this.focus = 1 - this.focus;
			this.fields[0].setActive(this.focus == 0);
			this.fields[1].setActive(this.focus == 1);
		}
		for (int i = 0; i < 2; i++)
			this.fields[i].update();
		super.update();
	}

	public void keyPressed(int key) {
		this.fields[this.focus].keyPressed(key);
	}

	void layout() {
		int width = GameCanvas.screenWidth - 40 * Layout.scale;
		for (int i = 0; i < 2; i++) {
			this.fields[i].x = 20 * Layout.scale;
			// The fields sit two lines apart around the middle: the first one line above it, the
			// second one line below.
			this.fields[i].y = GameCanvas.screenHeight / 2 - Layout.lineHeight + i * 2 * Layout.lineHeight;
			this.fields[i].paneWidth = width;
		}
	}

	public void paintScreen(javax.microedition.lcdui.Graphics g) {
		g.setColor(0x1c3f6e);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xffffff);
		// The server name goes two lines above the first field, at the middle x.
		GameCanvas.textFont.drawString(g, this.serverName, GameCanvas.screenWidth / 2, this.fields[0].y - 2 * Layout.lineHeight, 2);
		for (int i = 0; i < 2; i++)
			this.fields[i].draw(g);
		drawScreen(g);
	}
}
