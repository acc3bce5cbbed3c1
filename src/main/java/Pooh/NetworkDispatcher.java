package Pooh;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Routes every packet the reader gets (session.handler.dispatch). The session types below are
 * handled here; the rest go to the handler of the current mode: the room or home listener after
 * events 3 and 11, the scene handler after events 10 and 12, the world handler otherwise.
 */
public final class NetworkDispatcher {
	// Server to client, session types.
	public static final byte LOGIN_RESULT = -1;
	public static final byte EVENT = -2;
	public static final byte ALERT = -3;
	public static final byte TEXT = -4;
	public static final byte CONFIRM = -5;
	public static final byte PLAYER_REQUEST = -6;
	public static final byte OPTIONS = -7;
	public static final byte PRIVATE_MESSAGE = -8;
	public static final byte SERVER_NOTICE = -9;
	public static final byte ACCOUNT_FORM = -10;
	public static final byte STAGE = -24;
	public static final byte OPTION_LIST = -11;
	public static final byte PROMPT = -12;
	public static final byte TEXT_PANEL = -13;
	public static final byte HISTORY = -14;
	public static final byte TEXT_ENTRY = -15;
	public static final byte LIST = -16;
	public static final byte FRIENDS_CHANGED = -17;

	public static NetworkDispatcher instance;
	public ResultListener listener;
	public ResultListener handler;
	public PendingRequest pending;

	public static NetworkDispatcher getInstance() {
		if (instance == null)
			instance = new NetworkDispatcher();
		return instance;
	}

	/**
	 * Session types are handled here and return. Only other types reach route.
	 */
	public final void dispatch(PacketBuffer packet) throws Exception {
		DataInputStream in = packet.inStream;
		switch (packet.type) {
			// -1: byte ok; ok: int playerId, int userId, UTF name; otherwise UTF message
			case LOGIN_RESULT:
				if (in.readBoolean())
					onLogin(in.readInt(), in.readInt(), in.readUTF());
				else
					onLoginRefused(in.readUTF());
				return;
			// -2: byte event
			case EVENT:
				MainController.handleEvent(in.readByte());
				return;
			// -3: UTF text
			case ALERT:
				MainController.showMessage(in.readUTF());
				return;
			// -4: UTF text, bool dialog
			case TEXT:
				MainController.showText(in.readUTF(), in.readBoolean());
				return;
			// -5: UTF message, UTF title
			case CONFIRM:
				MainController.openDialog(in.readUTF(), in.readUTF());
				return;
			// -6: int requestId, int fromId, UTF name, UTF text
			case PLAYER_REQUEST:
				// As above, the constructor arguments follow the wire order.
				onPlayerRequest(new PendingRequest(in.readInt(), in.readInt(), in.readUTF(), in.readUTF()));
				return;
			// -7: UTF title, byte n, n x {byte kind, UTF label, UTF arg, [UTF value if kind 1]}
			case OPTIONS:
				onOptions(in);
				return;
			// -8: int peerId, UTF sender, UTF text
			case PRIVATE_MESSAGE:
				ScreenRouter.getInstance().receiveMessage(in.readInt(), in.readUTF(), in.readUTF());
				return;
			// -9: UTF text, shown in the chat bar
			case SERVER_NOTICE:
				GameCanvas.showMessage(in.readUTF());
				return;
			// -10: UTF server name, short command, short value; the form's entry runs the command
			case ACCOUNT_FORM:
				// The command short comes first, then the value, as MenuEntry(label, command,
				// value) reads them.
				new AccountForm(in.readUTF(), new MenuEntry("", in.readShort(), in.readShort())).show();
				return;
			// -24: byte stage (-1 none), int tutorial data; event 8 then plays the stage, stage 0 with the tutorial
			case STAGE:
				BattleManager.stageIndex = in.readByte();
				BattleManager.tutorialData = in.readInt();
				// Only stage 0 turns the loading flag on. Any other stage clears it.
				GameCanvas.isLoading = BattleManager.stageIndex == 0;
				return;
			// -11: int level, byte index, byte n, n x UTF option
			case OPTION_LIST:
				onOptionList(in);
				return;
			// -12: byte promptId, byte mode, UTF message
			case PROMPT:
				MainController.showPrompt(in.readByte(), in.readByte(), in.readUTF());
				return;
			// -13: UTF title, UTF body, byte kind, byte n, n x {UTF key, short length, PNG bytes}
			case TEXT_PANEL:
				onTextPanel(in);
				return;
			// -14: byte n, n x {short icon, UTF label}
			case HISTORY:
				onHistory(in);
				return;
			// -15: UTF title, UTF label, short max length
			case TEXT_ENTRY:
				MainController.showTextInput(in.readUTF(), in.readUTF(), in.readShort());
				return;
			// -16: UTF key, then the list as ItemTarget.parseFriends reads it
			case LIST:
				onList(in);
				return;
			// -17: UTF text; the friend list changed, so the cached one is dropped
			case FRIENDS_CHANGED:
				ItemTarget.clearCache();
				MainController.showMessage(in.readUTF());
				return;
		}
		// If no listener is set at all, the packet is dropped.
		ResultListener target = route();
		if (target != null)
			target.onResult(packet);
	}

	private ResultListener route() {
		ResultListener world = Account.getInstance().packetHandler;
		ResultListener first;
		// The current mode's listener comes first. If it is null, the world handler is used, then
		// whichever of listener or handler exists.
		switch (Globals.lastEvent) {
			case 3:
			case 11:
				first = this.listener;
				break;
			case 10:
			case 12:
				first = this.handler;
				break;
			default:
				first = world;
				break;
		}
		if (first != null)
			return first;
		if (world != null)
			return world;
		return this.listener != null ? this.listener : this.handler;
	}

	private void onLogin(int playerId, int userId, String name) {
		Account account = Account.getInstance();
		account.playerId = playerId;
		account.userId = userId;
		account.name = name;
		Globals.player.id = playerId;
		Globals.player.setName(name);
		Globals.localPlayer.id = playerId;
		Globals.localPlayer.playerId = playerId;
		Globals.localPlayer.setName(name);
		// The table code knows the local player as config.menuId and game.localPlayerId too.
		Globals.config.id = Globals.config.playerId = Globals.config.menuId = playerId;
		Globals.game.localPlayerId = playerId;
		// savedState is a separate slot with the same id and name, not the live player.
		PlayerSlot saved = new PlayerSlot();
		saved.id = playerId;
		saved.playerId = playerId;
		saved.setName(name);
		account.savedState = saved;
		LoginData login = LoginData.getInstance();
		login.account = account;
		LoginData.userId = userId;
		login.save();
		// Events do nothing without a scene handler; the menu scene is the first one.
		if (MenuSceneHandler.instance == null)
			MenuSceneHandler.instance = new MenuSceneHandler();
		// An existing scene handler is kept. The menu scene is only installed when none is set.
		if (this.handler == null)
			this.handler = MenuSceneHandler.instance;
		Session.getInstance().busy = false;
		GameCanvas.closePopup();
	}

	private void onLoginRefused(String message) {
		Session session = Session.getInstance();
		session.busy = false;
		// The session is closed before the refusal message is shown.
		session.disconnect();
		GameCanvas.showAlert(message);
	}

	/**
	 * Both choices clear pending and close the dialog before answering the server.
	 */
	private void onPlayerRequest(final PendingRequest request) {
		this.pending = request;
		Vector entries = new Vector();
		entries.addElement(new MenuEntry(Strings.acceptLabel, new Action() {
			public void execute() {
				NetworkDispatcher.getInstance().pending = null;
				GameCanvas.closePopup();
				Menu.getInstance().acceptRequest(request.requestId);
			}
		}));
		entries.addElement(new MenuEntry(Strings.cancelLabel, new Action() {
			public void execute() {
				NetworkDispatcher.getInstance().pending = null;
				GameCanvas.closePopup();
				Network.getInstance().sendDecline(request.requestId);
			}
		}));
		GameCanvas.showDialog(request.name + ": " + request.text, entries);
	}

	// Kinds: 0 a web link (LinkAction), 1 a command with its value (PairCommand), 2 a server page
	// (OpenPageAction), 3 the confirm prompt (OpenDialogAction), 4 the reset prompt (OpenMenuAction).
	private void onOptions(DataInputStream in) throws Exception {
		String title = in.readUTF();
		int n = in.readByte();
		Vector entries = new Vector();
		for (int i = 0; i < n; i++) {
			byte kind = in.readByte();
			String label = in.readUTF();
			String arg = in.readUTF();
			Action action;
			if (kind == 0)
				action = new LinkAction(arg);
			else if (kind == 1)
				action = new PairCommand(arg, in.readUTF());
			else if (kind == 3)
				action = new OpenDialogAction();
			else if (kind == 4)
				action = new OpenMenuAction();
			else
				action = new OpenPageAction(arg);
			entries.addElement(new MenuEntry(label, action));
		}
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(title, entries);
	}

	private void onOptionList(DataInputStream in) throws Exception {
		int level = in.readInt();
		byte index = in.readByte();
		String[] names = new String[in.readByte()];
		for (int i = 0; i < names.length; i++)
			names[i] = in.readUTF();
		MainController.showOptions(level, index, names);
	}

	private void onTextPanel(DataInputStream in) throws Exception {
		String title = in.readUTF();
		String body = in.readUTF();
		byte kind = in.readByte();
		Hashtable images = new Hashtable();
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			String key = in.readUTF();
			byte[] png = new byte[in.readShort()];
			in.readFully(png);
			// Each image is decoded as it arrives. A PNG that fails to decode throws out of
			// dispatch before the panel opens.
			images.put(key, Image.createImage(png, 0, png.length));
		}
		GameCanvas.closePopup();
		TextPanel panel = TextPanel.getInstance();
		panel.layout();
		panel.open(images, title, body, kind);
	}

	private void onHistory(DataInputStream in) throws Exception {
		int n = in.readByte();
		short[] icons = new short[n];
		String[] labels = new String[n];
		for (int i = 0; i < n; i++) {
			icons[i] = in.readShort();
			labels[i] = in.readUTF();
		}
		GameCanvas.closePopup();
		GameCanvas.popup = new HistoryListScreen(icons, labels);
	}

	private void onList(DataInputStream in) throws Exception {
		String key = in.readUTF();
		// The rest of the packet is the list. It is cached under its key before being parsed.
		byte[] data = new byte[in.available()];
		in.readFully(data);
		ItemTarget.cache.put(key, data);
		GameCanvas.closePopup();
		ItemTarget.getInstance().parseFriends(data, key);
	}

	/**
	 * Home type 76: UTF text, shown as a message.
	 */
	public static void handleUpdate(PacketBuffer packet) throws Exception {
		GameCanvas.showMessage(packet.inStream.readUTF());
	}

	/**
	 * Home type 77: no payload; the home screen is asked for again.
	 */
	public static void handleRefresh(PacketBuffer packet) {
		// openScreen also records 21 as Display2.sceneId.
		Network.getInstance().openScreen(21, 0);
	}

	/**
	 * The buildings of a visited home: short n, n x {short id, byte x, byte y, byte state}, the
	 * coordinates in tiles of 24.
	 */
	public static Vector readBuildings(PacketBuffer packet) throws Exception {
		Vector list = new Vector();
		int n = packet.inStream.readShort();
		for (int i = 0; i < n; i++) {
			PositionEntry e = new PositionEntry();
			e.id = packet.inStream.readShort();
			// Tiles are converted to map units: tile 3 becomes 72. The bytes are signed.
			e.x = packet.inStream.readByte() * 24;
			e.y = packet.inStream.readByte() * 24;
			e.state = packet.inStream.readByte();
			list.addElement(e);
		}
		return list;
	}
}
