package Pooh;

import java.util.Vector;

/**
 * Builds two menus of automation entries and carries out the action that each entry holds. Kinds 0
 * to 2 open icon menus. Kinds 3 and 4 open on/off dialogs for AutoKiss and ChatProtocol. Kind 5
 * flips the static autoRunning flag and starts a thread on run(). That loop sends at most one
 * randomly chosen code every 1.7 seconds. It ends when autoRunning turns true or when a later
 * toggle replaces the loop thread.
 */
public final class AutoActionTask implements Action, Runnable {
	private int kind;
	private BattleManager owner;
	// the background loop in run() works while this flag is false
	public static volatile boolean autoRunning = true;
	// the thread of the latest switch-on; a loop of an earlier one stops
	private static volatile Thread loop;

	/**
	 * run draws a fresh random value for each of these nine codes and sends the first code that
	 * matches, so one pass sends zero or one code.
	 */
	private static int[] actionCodes = { 5, 7, 8, 15, 14, 3, 1, 2, 13 };

	/**
	 * The sell entry of case 2 uses this constructor; kind 0 makes execute open the sell menu.
	 */
	private AutoActionTask(BattleManager owner) {
		this.owner = owner;
		kind = 0;
	}

	/**
	 * The entry label reads "Bật" while autoRunning is true, which is when the loop is stopped.
	 * The four fixed entries take positions 0 to 3, and NpcStore then adds its own entries.
	 */
	public static Vector buildAdminMenu(Vector menu) {
		menu.insertElementAt(new MenuEntry((autoRunning ? "Bật" : "Tắt").concat(" Săn Admin"), new AutoActionTask(5)), 0);
		menu.insertElementAt(new MenuEntry("Auto Chat", new AutoActionTask(4)), 1);
		menu.insertElementAt(new MenuEntry("Auto Kiss", new AutoActionTask(3)), 2);
		menu.insertElementAt(new MenuEntry("Kiểu gõ", new TreeAction(0)), 3);
		NpcStore.handleCommand(menu, 1);
		// size() - 1 inserts before the current last entry. The next insert does the same, so
		// "Đăng xuất" ends up ahead of "Chuyển nhân vật", and both sit before the menu's final
		// entry.
		menu.insertElementAt(new MenuEntry("Đăng xuất", new GameResetCommand()), menu.size() - 1);
		menu.insertElementAt(new MenuEntry("Chuyển nhân vật", new SwitchCharAction()), menu.size() - 1);
		return menu;
	}

	/**
	 * Appends seven entries in order; the last is a back entry that carries code 20.
	 */
	public static void buildFarmMenu(Vector menu) {
		menu.addElement(new MenuEntry("Chăm sóc", new StatusRefreshTask()));
		menu.addElement(new MenuEntry("Nông trại", new AutoActionTask(1)));
		menu.addElement(new MenuEntry("Vật nuôi", new AutoActionTask(2)));
		menu.addElement(new MenuEntry("Cửa hàng", new ItemMenuScreen()));
		menu.addElement(new MenuEntry("Đăng xuất", new GameResetCommand()));
		menu.addElement(new MenuEntry("Chuyển nhân vật", new SwitchCharAction()));
		menu.addElement(new MenuEntry(Strings.backLabel, 20));
	}

	private AutoActionTask(int kind) {
		this.kind = kind;
	}

	public void execute() {
		Vector<ImageItem2> items;
		switch (kind) {
		case 0:
			items = new Vector<ImageItem2>();
			items.addElement(new ImageItem2("money.png", "Bán hết", new SellAction(-1)));
			items.addElement(new ImageItem2("chick.png", "Bán gà", new SellAction(50)));
			items.addElement(new ImageItem2("fish.png", "Bán cá", new SellAction(54)));
			ImageItem2.showMenu(items);
			break;
		case 1:
			items = new Vector<ImageItem2>();
			items.addElement(new ImageItem2("cookie_chocolate.png", "Bón phân", new FertilizerAction(-1)));
			items.addElement(new ImageItem2("cart.png", "Thu hoạch", new HarvestAction()));
			items.addElement(new ImageItem2("tree.png", "Gieo hạt", new SeedAction()));
			ImageItem2.showMenu(items);
			break;
		case 2:
			items = new Vector<ImageItem2>();
			items.addElement(new ImageItem2("vac.png", "Bơm thuốc", new ItemCollectTask()));
			// This task has kind 0, so picking "Bán" opens the sell menu of case 0.
			items.addElement(new ImageItem2("money.png", "Bán", new AutoActionTask(owner)));
			ImageItem2.showMenu(items);
			break;
		case 3:
			Vector<MenuEntry> menu = new Vector<MenuEntry>();
			// The dialog only offers the switch opposite to the current AutoKiss state.
			if (!AutoKiss.running)
				menu.addElement(new MenuEntry("Bật", new AutoKiss(true)));
			else
				menu.addElement(new MenuEntry("Tắt", new AutoKiss(false)));
			menu.addElement(GameCanvas.defaultOption);
			GameCanvas.showDialog("Auto Kiss", menu);
			break;
		case 4:
			Vector menu2 = new Vector();
			menu2.addElement(new MenuEntry((ChatProtocol.playing ? "Tắt" : "Bật").concat(" Auto Chat"),
					new MenuCommand(1)));
			// While recording, the second entry saves the content instead of offering a change.
			if (!ChatProtocol.recording)
				menu2.addElement(new MenuEntry("Đổi nội dung", new MenuCommand(2)));
			else
				menu2.addElement(new MenuEntry("Lưu nội dung", new MenuCommand(3)));
			menu2.addElement(GameCanvas.defaultOption);
			GameCanvas.showDialog("Auto Chat", menu2);
			break;
		case 5:
			// Each toggle starts a thread. When the flag turns true, the new thread exits at once
			// and a running loop stops at its next check, as does a loop that a later thread
			// replaced.
			autoRunning = !autoRunning;
			(loop = new Thread(this)).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the text currently held in the message box's pane.
	 */
	public static String currentPlayerName() {
		return GameCanvas.messageBox.pane.text;
	}

	public void run() {
		// The identity check lets each toggle retire the older loop without interrupting it.
		while (!autoRunning && loop == Thread.currentThread()) {
			for (int i = 0; i < 9; i++)
				if (MathUtil.randomInt(16) == actionCodes[i]) {
					ActionSender.getInstance().send(actionCodes[i], MathUtil.randomInt(19));
					// Setting i to 9 ends the scan after the first matched code.
					i = 9;
				}
			try {
				// An interruption is swallowed; the loop simply checks its condition again.
				Thread.sleep(1700L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Adds the option with code 1 and makes the message box the active popup, so the option shows
	 * at once.
	 */
	public static void addMenuCommand(String label, Action action) {
		GameCanvas.messageBox.addOption(label, action, 1);
		GameCanvas.popup = GameCanvas.messageBox;
	}
}
