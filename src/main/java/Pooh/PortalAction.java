package Pooh;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

/**
 * The choice between the game (row 0) and the mini-game grid, shown as a phone list over the
 * world; GameCanvas.commandAction takes the pick.
 */
final class PortalAction implements Action {

	public final void execute() {
		// Any popup is closed before the phone list takes over the display.
		GameCanvas.closePopup();
		List list = new List("Pooh", Choice.IMPLICIT);
		list.append("Pooh", null);
		list.append("Mini game", null);
		// The pick comes back to the canvas as a command, not through this action.
		list.setCommandListener(GameCanvas.instance);
		Display.getDisplay(Globals.midlet).setCurrent(list);
	}
}
