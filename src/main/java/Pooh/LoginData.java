/*
 * Runs the login form. Focus moves among three stops: the user name field, the password field and
 * the remember box. The keys and touch rows both move it, and onShow restores it. On submit, both
 * fields are checked, the "avlogin" record is written and the server list is entered. The static
 * loginScreen points at the same single instance that getInstance creates. clear, reset and
 * resetSession drop form focus, the last account, or the account together with the dispatcher's
 * handlers.
 */
package Pooh;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The login form: user name, password and the remember flag, kept in the record "avlogin" in the
 * order LoginScreen reads it. Logging in leads to the server list (SelectionScreen).
 */
public final class LoginData extends Layout {
	public static LoginData instance;
	/**
	 * Set to the instance only when getInstance first creates it.
	 */
	public static Layout loginScreen;
	public static int userId;
	public static boolean avatarSet;

	public Part usernameField;
	public Part passwordField;
	public boolean remember;
	/**
	 * Written as a byte into the saved record.
	 */
	public byte mode;
	public String server = "";
	public long lastLogin;
	public String token = "";
	public Account account;
	/**
	 * 0 is the user name field, 1 the password field, 2 the remember box.
	 */
	private int focus;
	/**
	 * Top of the form, set by layout. update maps touch rows from it.
	 */
	private int formY;

	public static LoginData getInstance() {
		if (instance == null) {
			instance = new LoginData();
			loginScreen = instance;
		}
		return instance;
	}

	private LoginData() {
		this.usernameField = new Part();
		this.passwordField = new Part();
		this.usernameField.maxLength = 30;
		this.passwordField.maxLength = 30;
		this.passwordField.flags = 2;
		this.usernameField.setText("");
		this.passwordField.setText("");
		layout();
	}

	void layout() {
		// The form is 40 scaled pixels narrower than the screen and at most 200 scaled pixels
		// wide. With scale 1 on a 176 wide screen, width is 136 and x is 20; at 240 wide, width is
		// 200 and x is still 20.
		int width = GameCanvas.screenWidth - 40 * Layout.scale;
		if (width > 200 * Layout.scale)
			width = 200 * Layout.scale;
		int x = (GameCanvas.screenWidth - width) / 2;
		// The form starts three lines above the middle. Its rows are: user name label, user name
		// field, password label, password field, remember box.
		this.formY = GameCanvas.screenHeight / 2 - 3 * Layout.lineHeight;
		this.usernameField.x = x;
		this.usernameField.y = this.formY + Layout.lineHeight;
		this.usernameField.paneWidth = width;
		this.passwordField.x = x;
		this.passwordField.y = this.formY + 3 * Layout.lineHeight;
		this.passwordField.paneWidth = width;
	}

	public void initCommands() {
		this.leftCommand = new MenuEntry("Đăng nhập", 0);
		this.rightCommand = new MenuEntry(Strings.exitLabel, 1);
		this.thirdCommand = new MenuEntry("Menu", 2);
	}

	public void onShow() {
		super.onShow();
		setFocus(this.focus);
	}

	private void setFocus(int index) {
		// Wraps callers' -1 to 2 and 3 to 0, so focus stays in 0..2.
		this.focus = (index + 3) % 3;
		this.usernameField.setActive(this.focus == 0);
		this.passwordField.setActive(this.focus == 1);
	}

	public void update() {
		// Key 2 steps focus back and key 8 forward. Key 5 flips remember only while the box has
		// focus.
		if (GameCanvas.consumeKeyPressed(2))
			setFocus(this.focus - 1);
		else if (GameCanvas.consumeKeyPressed(8))
			setFocus(this.focus + 1);
		else if (this.focus == 2 && GameCanvas.consumeKeyPressed(5))
			this.remember = !this.remember;
		if (GameCanvas.hasPointer && GameCanvas.pointerReleasedFlag) {
			// Rows 0 to 1 select the user name, 2 to 3 the password, and 4 the box. For example, a
			// release 2.5 lines below formY gives row 2, the password.
			int row = (GameCanvas.pointerY - this.formY) / Layout.lineHeight;
			if (row >= 0 && row <= 4) {
				// The release is consumed only on the form, so one outside rows 0..4 still reaches
				// super.update().
				GameCanvas.pointerReleasedFlag = false;
				if (row <= 1)
					setFocus(0);
				else if (row <= 3)
					setFocus(1);
				else {
					setFocus(2);
					this.remember = !this.remember;
				}
			}
		}
		this.usernameField.update();
		this.passwordField.update();
		super.update();
	}

	/**
	 * Typed keys go only to the focused field; with focus on the box they are dropped.
	 */
	public void keyPressed(int key) {
		if (this.focus == 0)
			this.usernameField.keyPressed(key);
		else if (this.focus == 1)
			this.passwordField.keyPressed(key);
	}

	public void paintScreen(Graphics g) {
		g.setColor(0x1c3f6e);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int x = this.usernameField.x;
		g.setColor(0xffffff);
		GameCanvas.textFont.drawString(g, "Tài khoản", x, this.formY, 0);
		this.usernameField.draw(g);
		GameCanvas.textFont.drawString(g, "Mật khẩu", x, this.formY + 2 * Layout.lineHeight, 0);
		this.passwordField.draw(g);
		int boxY = this.formY + 4 * Layout.lineHeight + 2;
		// With fontHeight 14 the box is 12 pixels and the check mark a 7 pixel square inset by 3.
		int box = Layout.fontHeight - 2;
		g.setColor(this.focus == 2 ? 0xffff00 : 0xffffff);
		g.drawRect(x, boxY, box, box);
		if (this.remember)
			g.fillRect(x + 3, boxY + 3, box - 5, box - 5);
		GameCanvas.textFont.drawString(g, "Nhớ mật khẩu", x + box + 6, boxY, 0);
		drawScreen(g);
	}

	public void onCommand(int command, int index) {
		// Commands 0 to 2 come from the soft keys, 3 and 4 from the menu entries that name this
		// form.
		switch (command) {
			case 0:
				submit();
				break;
			case 1:
				Globals.midlet.notifyDestroyed();
				break;
			case 2:
				Vector entries = new Vector();
				entries.addElement(new MenuEntry(this.remember ? "Bỏ nhớ mật khẩu" : "Nhớ mật khẩu", 3, this));
				entries.addElement(new MenuEntry("Lưu tài khoản", new AccountRegistrar(this)));
				entries.addElement(new MenuEntry("Chuyển tài khoản", new SwitchCharAction()));
				entries.addElement(new MenuEntry(Strings.SETTINGS, 4, this));
				entries.addElement(GameCanvas.defaultOption);
				GameCanvas.showDialog("Menu", entries);
				break;
			case 3:
				GameCanvas.closePopup();
				this.remember = !this.remember;
				break;
			case 4:
				GameCanvas.closePopup();
				Profile.getInstance().show();
				break;
		}
	}

	/**
	 * The form's own check refuses an empty field; otherwise the form is saved and the server
	 * list opens (loaded from its source when it is still empty).
	 */
	private void submit() {
		if (this.usernameField.text == null || this.usernameField.text.equals("")) {
			GameCanvas.showAlert("Nhập TK");
			setFocus(0);
			return;
		}
		if (this.passwordField.text == null || this.passwordField.text.equals("")) {
			GameCanvas.showAlert("Nhập MK");
			setFocus(1);
			return;
		}
		// Saved before the list opens, so the record holds the form as submitted.
		save();
		SelectionScreen list = SelectionScreen.getInstance();
		list.enter();
		// The list for the server set chosen in the profile is empty, so command 1 fills it.
		if (Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length == 0)
			list.handleCommand(1, 0);
	}

	/**
	 * Writes the record "avlogin": version, mode, server, remember flag, user and password only
	 * when remembered, user id, then the avatar flag.
	 */
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF("2.5.0");
			out.writeByte(this.mode);
			// Null is written as an empty string, since writeUTF throws on null.
			out.writeUTF(this.server == null ? "" : this.server);
			out.writeBoolean(this.remember);
			// Without remember, no credentials are stored, and a reader must check the flag before
			// reading them.
			if (this.remember) {
				out.writeUTF(this.usernameField.text == null ? "" : this.usernameField.text);
				out.writeUTF(this.passwordField.text == null ? "" : this.passwordField.text);
			}
			out.writeInt(userId);
			out.writeBoolean(avatarSet);
			out.close();
			// Any failure here is swallowed, so the player sees nothing when saving fails.
			MathUtil.saveRecord("avlogin", bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the form's input state and shows the form, unless the server list is already up
	 * (the remembered login goes straight there).
	 */
	public final void clear() {
		// The fields go inactive here; onShow's setFocus reactivates the user name field.
		this.focus = 0;
		this.usernameField.setActive(false);
		this.passwordField.setActive(false);
		if (SelectionScreen.instance == null || GameCanvas.currentScreen != SelectionScreen.instance) {
			GameCanvas.closePopup();
			show();
		}
	}

	/**
	 * Forgets the account of the last login.
	 */
	public final void reset() {
		this.account = null;
		this.lastLogin = 0;
	}

	/**
	 * Starts a new login: the old account and its server-side handlers are dropped.
	 */
	public final void resetSession() {
		this.account = null;
		// Clears the pending request, handler and listener so replies from the old session reach
		// nothing.
		NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
		dispatcher.pending = null;
		dispatcher.handler = null;
		dispatcher.listener = null;
		Account.getInstance().packetHandler = null;
		Globals.lastEvent = -1;
	}

	/**
	 * Back to the form from the server list.
	 */
	public final void logout() {
		enter();
	}

}
