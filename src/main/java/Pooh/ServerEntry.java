package Pooh;

/**
 * The chat tab of the game server itself (peer id 1): read-only, its title and greeting come
 * from the client's data strings, and it is marked active while a connection is made.
 */
public final class ServerEntry extends ChatWindow {
	/**
	 * Set to true at construction; nothing in this class clears it.
	 */
	public boolean active;

	public ServerEntry(String title, int peerId, MenuEntry avatar, MenuEntry tag, boolean inputVisible) {
		super(title, peerId, avatar, tag, inputVisible);
		this.active = true;
	}

	/**
	 * Adds the greeting once; the details line is not shown.
	 */
	public final void setDetails(String details, String greeting) {
		// The greeting goes in only while the tab has no lines, so a second call adds nothing. A
		// null or empty greeting is skipped.
		if (this.lines.size() == 0 && greeting != null && !greeting.equals(""))
			addLine(greeting);
	}
}
