package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

/**
 * Shows the saved accounts (record store "Pooh") in a list: the switch command (priority 0)
 * logs in with the chosen one, the delete command (priority 1) removes it; AccountCommandListener
 * runs both.
 */
public final class SwitchCharAction implements Action {

	/**
	 * Closes any popup first so the account list replaces the canvas with nothing open over it.
	 */
	public final void execute() {
		GameCanvas.closePopup();
		Vector entries = PersistentPairStore.getEntries();
		// With no saved account only an alert shows and no list is built.
		if (entries.size() == 0) {
			GameCanvas.showAlert("Chưa có tài khoản nào");
			return;
		}
		List list = new List("Chuyển nhân vật", Choice.IMPLICIT);
		// One row per entry in store order, showing element 0, the user name.
		for (int i = 0; i < entries.size(); i++)
			list.append(((String[]) entries.elementAt(i))[0], null);
		Command choose = new Command("Chọn", Command.OK, 0);
		list.addCommand(choose);
		list.addCommand(new Command("Xóa", Command.ITEM, 1));
		list.addCommand(new Command(Strings.backLabel, Command.BACK, 2));
		// For an IMPLICIT list this makes the select key fire "Chọn" instead of
		// List.SELECT_COMMAND, so picking a row logs in.
		list.setSelectCommand(choose);
		list.setCommandListener(new AccountCommandListener());
		Display.getDisplay(Globals.midlet).setCurrent(list);
	}
}
