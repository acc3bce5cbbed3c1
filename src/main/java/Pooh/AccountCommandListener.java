/*
 * Handles commands from a list of saved accounts, and the command's priority picks what happens.
 * Priority 0 switches to the selected stored account: it clears the current session, fills the
 * login fields, logs out, saves, reconnects and logs in. Priority 1 deletes the selected entry.
 */
package Pooh;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class AccountCommandListener
	implements CommandListener
{
	public final void commandAction(Command command, Displayable list)
	{
		// Both commands first return the display to the game canvas, so the list is dismissed even
		// for a priority that has no case.
		Display.getDisplay(Globals.midlet).setCurrent(GameCanvas.instance);

		switch (command.getPriority())
		{
		case 0:
			int selectedIndex = ((List)list).getSelectedIndex();

			// The list position is the index into the stored entries; element 0 of an entry is the
			// username and element 1 the password.
			String[] loginInfo = (String[])PersistentPairStore.getEntries().elementAt(selectedIndex);

			Controller.accountIndex = selectedIndex;

			String username = loginInfo[0];
			String password = loginInfo[1];

			GameCanvas.closePopup();

			// Session state from the previous account is dropped before the new credentials go in.
			GameState2.current = null;
			ChatHelper.cache = null;
			PlayerContext.current.reset();
			if (GameClient.getInstance().screen.popup != null)
			{
				GameClient.getInstance().screen.popup.close();
			}

			LoginData.getInstance().usernameField.setText(username);
			LoginData.getInstance().passwordField.setText(password);

			new LogoutAction().execute();

			LoginData.getInstance().save();

			GameCanvas.connect();

			ItemService.getInstance().login(username, password, "2.5.0");

			GameCanvas.showAlert("Đang chuyển tài khoản");

			break;
		case 1:
			int index=((List)list).getSelectedIndex();
			PersistentPairStore.removeEntry(index);
			GameCanvas.showAlert("Xóa thành công!");
			break;
		}
	}
}
