package Pooh;

import java.util.Vector;

/**
 * The menu scene (event 12): the server sends a menu, and the chosen entry is sent back with
 * Menu.open.
 */
public final class MenuSceneHandler extends PacketWriter implements ResultListener {
	public static MenuSceneHandler instance;

	// Type 1: UTF title, byte n, n x {short menuId, UTF label}
	public final void onResult(PacketBuffer packet) {
		try {
			// Only type 1 builds a menu; other types are ignored.
			if (packet.type != 1)
				return;
			String title = packet.inStream.readUTF();
			// A signed byte, so a count of zero or less gives a dialog with only the default
			// option.
			int n = packet.inStream.readByte();
			Vector entries = new Vector();
			for (int i = 0; i < n; i++) {
				// Final so that each anonymous action keeps its own entry's id rather than the
				// last one read.
				final int menuId = packet.inStream.readShort();
				entries.addElement(new MenuEntry(packet.inStream.readUTF(), new Action() {
					public void execute() {
						GameCanvas.showDefaultDialog();
						Menu.getInstance().open(menuId);
					}
				}));
			}
			// The default option always comes after the server's entries.
			entries.addElement(GameCanvas.defaultOption);
			GameCanvas.showDialog(title, entries);
		} catch (Exception e) {
		}
	}
}
