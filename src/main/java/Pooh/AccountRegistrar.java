/*
 * Handles placement-round packets from the server and also registers a local account. onResult
 * reads two session bytes, drops the packet unless MatchScreen.isSameSession accepts them, then
 * branches on the type, writing into PlacementScreen.instance and MatchScreen's static state. The
 * LoginData constructor keeps the entered name, lowercased, and the password in static fields,
 * which execute checks before adding them to PersistentPairStore.
 */
package Pooh;

import java.util.Vector;

public final class AccountRegistrar implements ResultListener, Action {
	public static AccountRegistrar instance;
	/**
	 * Static, so each LoginData construction replaces the values that execute sees on any
	 * instance.
	 */
	private static String password;
	private static String username;

	public AccountRegistrar() {
	}

	public final void onResult(PacketBuffer r) {
		try {
			// Both session bytes are read before the check, so each case starts reading at the
			// third byte; an exception while reading ends handling silently.
			if (!MatchScreen.isSameSession(r.inStream.readByte(),
					r.inStream.readByte())) {
				return;
			}
			switch (r.type) {
				case 62:
					byte state = r.inStream.readByte();
					// Six bytes per slot follow the state, e.g. 3 slots means 18 bytes, then the
					// break leads on to the move update.
					PlacementScreen.instance.pendingState = state;
					for (int i = 0; i < MatchScreen.slots.size(); i++) {
						for (int j = 0; j < 6; j++) {
							PlacementScreen.instance.slotValues[i][j] = r.inStream.readByte();
						}
					}
					PlacementScreen.instance.resetQueue();
					break;
				case 65:
					break;
				case 49:
					return;
				case 37:
				{
					// Only the cell whose index equals marks[0] gets value 6, e.g. marks[0] = 2
					// marks the third of six cells; a value outside 0 to 5 marks none.
					byte[] marks = new byte[3];
					for (int i = 0; i < 3; i++) {
						marks[i] = r.inStream.readByte();
					}
					PlacementScreen.instance.markerStates = marks;
					Vector cells = new Vector();
					for (int i = 0; i < 6; i++) {
						Cell cell = new Cell();
						if (i == PlacementScreen.instance.markerStates[0]) {
							cell.value = 6;
						}
						cells.addElement(cell);
					}
					NetworkClient.getInstance().setCells(cells);
					PlacementScreen.instance.showPlayerMenu();
					MatchScreen.clearSelection();
					return;
				}
				case 20:
				{
					PlacementScreen screen;
					PlayerSlot slot;
					byte option = r.inStream.readByte();
					PlacementScreen.instance.pendingState = option;
					(screen = PlacementScreen.instance).clearBoard();
					GameCanvas.closePopup();
					screen.showOptions();
					MatchScreen.clearAllReady();
					screen.slotIds.removeAllElements();
					screen.placePlayers();
					// slotIds collects, as strings, the index of every slot not held by
					// currentPlayerId, e.g. ids 7, 4, 9 with current 4 give "0" and "2".
					for (int i = 0; i < MatchScreen.slots.size(); i++) {
						slot = (PlayerSlot) MatchScreen.slots.elementAt(i);
						if (slot.playerId != MatchScreen.currentPlayerId) {
							screen.slotIds.addElement(String.valueOf(i));
						}
					}
					// Only a local player other than currentPlayerId tries to start the game;
					// otherwise both soft commands are cleared.
					if (Globals.localPlayer.playerId != MatchScreen.currentPlayerId) {
						screen.tryStartGame();
					} else {
						screen.leftCommand = null;
						screen.rightCommand = null;
					}
					MatchScreen.confirming = false;
					MatchScreen.paused = true;
					MatchScreen.selectedOption = option;
					MatchScreen.lastTime = GameCanvas.currentSeconds();
					return;
				}
				case 100:
				{
					PlacementScreen screen;
					byte index = r.inStream.readByte();
					screen = PlacementScreen.instance;
					int myIndex = MatchScreen.indexOfPlayer(Globals.localPlayer.playerId);
					PlayerSlot slot = (PlayerSlot) MatchScreen.slots.elementAt(index);
					if (myIndex == index) {
						screen.playerDone[myIndex] = false;
						screen.pickMode = true;
						screen.phase = 2;
						screen.busy = false;
						screen.rightCommand = null;
					}
					screen.turnPlayerId = slot.playerId;
					MatchScreen.selectedOption = screen.pendingState;
					MatchScreen.lastTime = GameCanvas.currentSeconds();
					if (!screen.showHint) {
						screen.showHint = true;
					}
					if (Globals.localPlayer.playerId != MatchScreen.currentPlayerId && myIndex == index) {
						screen.leftCommand = MatchScreen.leaveMenu;
						((MenuEntry) screen.leftCommand).label = "Ch\u1ecdn";
						screen.rightCommand = screen.finishCommand;
					}
					return;
				}
				case 60:
				{
					byte attacker = r.inStream.readByte();
					byte target = r.inStream.readByte();
					int effect = r.inStream.readInt();
					PlacementScreen screen = PlacementScreen.instance;
					if (effect != 0) {
						PlayerSlot from = (PlayerSlot) MatchScreen.slots.elementAt(attacker);
						PlayerSlot to = (PlayerSlot) MatchScreen.slots.elementAt(target);
						ViewSprite popup = new ViewSprite(from.x, from.y);
						popup.tileZ = (short) effect;
						popup.repeatCount = MathUtil.randomUpTo(3);
						// The y difference is negated before taking the angle, and a mode of -1, 0
						// or 1 turns the start offset 90 degrees one way, the other, or not at
						// all.
						popup.frame = MathUtil.angleOf(to.x - from.x, -(to.y - from.y));
						popup.mode = (byte) MathUtil.randomBetween(-1, 1);
						popup.delay = MathUtil.normalizeAngle(popup.frame + popup.mode * 90);
						// The shift by 10 divides by 1024, so a cosFixed of 1024 gives dx = 10.
						int dx = 10 * MathUtil.cosFixed(popup.delay) >> 10;
						int dy = -(10 * MathUtil.sinFixed(popup.delay)) >> 10;
						popup.tileX = (short) to.x;
						popup.tileY = (short) to.y;
						popup.x += dx;
						popup.y += dy;
						popup.repeatCount = 0;
						popup.kind = (byte) (MathUtil.randomUpTo(4) + 2);
						popup.accel = (short) (8 + MathUtil.randomUpTo(5));
						screen.popups.addElement(popup);
					}
					return;
				}
				case 21:
				{
					PlacementScreen screen;
					byte slot;
					// A slot of -1 carries no row data and only retries the start; otherwise six
					// bytes refill that row, mark it done and queue its moves.
					if ((slot = r.inStream.readByte()) == -1) {
						PlacementScreen.instance.tryStartGame();
						PlacementScreen.instance.busy = false;
						return;
					}
					if (slot != -1) {
						for (int i = 0; i < 6; i++) {
							PlacementScreen.instance.slotValues[slot][i] = r.inStream.readByte();
						}
						PlacementScreen.instance.rowIndex = slot;
						(screen = PlacementScreen.instance).playerDone[screen.rowIndex] = true;
						screen.queueMoves();
					}
					return;
				}
				case 51:
				{
					// One int is read per current slot, so the packet must match the local slot
					// count.
					int[] vals = new int[MatchScreen.slots.size()];
					for (int i = 0; i < vals.length; i++) {
						vals[i] = r.inStream.readInt();
					}
					PlacementScreen.instance.setResults(vals);
					return;
				}
				default:
					return;
			}
			// Only types 62 and 65 get here: a single move update follows.
			byte row = r.inStream.readByte();
			byte mover = r.inStream.readByte();
			byte moveIdx = r.inStream.readByte();
			byte value = r.inStream.readByte();
			// Applies only if mover differs from moveIdx and value is positive, e.g. row 1, mover
			// 2, index 4, value 3 sets slotValues[1][4] to 3 and requests the move in phase 3.
			if (mover != moveIdx && value > 0) {
				PlacementScreen.instance.slotValues[row][moveIdx] = value;
				if (mover != moveIdx) {
					PlacementScreen.instance.rowIndex = row;
					PlacementScreen.instance.movingId = mover;
					PlacementScreen.instance.moveIndex = moveIdx;
					PlacementScreen.instance.moveRequested = true;
					PlacementScreen.instance.phase = 3;
				}
			}
		} catch (Exception e) {}
	}

	public final void onError(String message) {
		GameCanvas.showAlert(message);
	}

	AccountRegistrar(LoginData context) {
		// Copied at construction, so later edits to the form do not reach execute.
		password = context.passwordField.text;
		username = context.usernameField.text.toLowerCase();
	}

	public final void execute() {
		if (username.equals("")) {
			GameCanvas.showAlert("Nh\u1eadp TK");
			return;
		}
		if (password.equals("")) {
			GameCanvas.showAlert("Nh\u1eadp MK");
			return;
		}
		// Any stored entry whose first element equals the name blocks the add, and nothing is
		// stored.
		Vector entries = PersistentPairStore.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			String[] entry = (String[]) entries.elementAt(i);
			if (username.equals(entry[0])) {
				GameCanvas.showAlert("\u0110\u00e3 t\u1ed3n t\u1ea1i");
				return;
			}
		}
		PersistentPairStore.addEntry(username, password);
		GameCanvas.showAlert("Thêm vào thành công");
	}
}
