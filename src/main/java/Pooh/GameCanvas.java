/*
 * Runs the game's single canvas. It owns the frame loop, the input state, the shared fonts and
 * screen sizes, and a set of dialog helpers. A thread in run() updates one frame about every 25 ms
 * and then asks for a repaint, and paint() draws the same layers in a fixed order. Key and pointer
 * callbacks set static flags and coordinates, which the loop and the screens read and clear. Keys
 * are also forwarded to whichever layer is on top: popup, then dialogOverlay, then subScreen, then
 * currentScreen. The constructor must run first, because it sets instance, the fonts and the
 * screen size that layout and drawing read.
 */
package Pooh;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	/**
	 * Sprite2 objects that are updated every frame and painted over the screen, except on the
	 * Fonts and RoundState screens. The loop and paint cast each element, so nothing else may be
	 * added.
	 */
	public static java.util.Vector tickables = new java.util.Vector();
	/**
	 * Frames left before the loop calls vibrate(0), which stops vibration. Nothing happens while
	 * it is 0.
	 */
	private int vibrateTicks;
	public static GameCanvas instance;
	static boolean keyLocked = false;
	public static MessageBox messageBox;
	public static boolean pointerDown;
	public static BaseScreen3 subScreen;
	public static BaseScreen popup;
	public static boolean pointerReleasedFlag;
	public static int pressX;
	public static int pressY;
	public static java.util.Vector messageQueue = new java.util.Vector();
	public static Image headerImage;
	public static int pointerX;
	public static int pointerY;
	/**
	 * Time of the last key press in ms; pointer input does not update it. The loop compares it
	 * with a 20 s idle limit while the login screen is current.
	 */
	private long lastInputTime = 0;
	private static boolean running;
	public static TutorialScreen transition;
	public static boolean pointerPressedFlag;
	public static int frameCounter;
	public static GameScreen dialogOverlay;
	public static int memoryBudget;
	/**
	 * When paint last sent a heartbeat. It starts at 0, so the first painted frame sends one.
	 */
	private static long lastHeartbeatTime;

	// -1: no curtain, 0: curtain closed, 1: curtain opening, other values: loading animation
	public static int curtainState = -1;
	public static TextFont textFont;
	public static TextFont bubbleFont;
	public static TextFont captionFont;
	public static TextFont mediumFont;
	public static TextFont buttonFont;
	public static TextFont pressedFont;
	public static TextFont overlayFont;
	public static TextFont largeFont;
	public static int screenWidth = 0;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static int clipHeight;
	public static int bottomPadding = 0;
	/**
	 * Per-key flags indexed by a fixed slot: 2 up, 4 left, 6 right, 8 down, 5 fire, 10 star, 11
	 * pound, 12 left soft key, 13 right soft key. A press sets pressed and held, and a release
	 * clears held and sets released. consumeKeyPressed clears a pressed flag as it reads it, so
	 * each press is handled once.
	 */
	public static boolean[] keyPressedFlags = new boolean[14];
	public static boolean[] keyReleasedFlags = new boolean[14];
	public static boolean[] keyHeldFlags = new boolean[14];
	public static boolean isBlackBerry;
	private static boolean isNokiaNx;
	public static boolean isNokiaN7;
	public static boolean keypadFlipped;
	private static boolean hasSoftKeyLayout;
	public static int mode;
	public static int loadState = 1;
	/**
	 * How long a direction key stays held, in tenths of a second, when isBlackBerry or isNokiaNx
	 * is set. On those devices release events do not clear the held flag.
	 */
	private static int keyHoldThreshold;

	public static boolean hasPointer = false;
	public static Layout currentScreen;
	public static DialogManager dialogs;
	public static Renderer renderer;
	public static Display2 mapScene;
	public static TouchScroller scrollController;
	/**
	 * When isBlackBerry is set, the loop waits on this after repaint() until paint notifies it, or
	 * for at most one second.
	 */
	private static Object repaintLock = new Object();
	public static Keypad keypad;
	public static boolean isLoading = false;
	// Scale steps above 1, and 1 when the screen is wider than high.
	public static int uiScale;
	public static int layoutMode;
	// The canvas size as the device reports it; screenHeight may be cut for a bottom bar.
	public static int currentWidth;
	public static int currentHeight;
	// 0 while a scene waits for its objects, 1 once they are placed.
	public static int pendingState;
	public static TextFont scoreFont;
	public static TextFont statusFont;
	public static MessageBox textInput;
	public static ShopScreen shopScreen;
	public static GameCanvas canvas;

	/**
	 * Floating StatPopup effects. Each one waits out its delay, then drifts for about 40 frames
	 * and is removed by the loop.
	 */
	private static java.util.Vector effects = new java.util.Vector();
	/**
	 * How far each curtain half has pulled back from the centre line, in pixels.
	 */
	private int slideOffset;
	/**
	 * Loading animation frame, cycling 0 to 7 in curtain states other than opening.
	 */
	private int animFrame;
	/**
	 * Height in pixels of the scrolling message bar at the top. It grows by one per frame up to
	 * the bubble font height while messages wait, and shrinks to 0 when the queue is empty.
	 * showMessage sets it to 1 so the bar starts to open.
	 */
	public static byte messageBarHeight = 0;

	private static Command leftSoftCommand;
	private static Command rightSoftCommand;

	/**
	 * Points of the current drag, cleared on each press. It is created only when the device
	 * reports pointer events.
	 */
	private static java.util.Vector dragPoints;
	public static MenuEntry defaultOption;
	/**
	 * Touch areas for the three soft command buttons; updateLayout creates and places them.
	 */
	public static Destination[] softButtons = new Destination[3];
	public static Destination lastDragPoint;
	/**
	 * Press times of up, left, right and down, in that order, in tenths of a second. It is
	 * allocated only when isBlackBerry or isNokiaNx is set, the only cases that write it.
	 */
	private static long[] keyPressTimes;

	public GameCanvas()
	{
		// Full screen mode is set before the size is read, since it changes the usable height.
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		GameCanvas.screenHeight = this.getHeight();
		clipHeight = screenHeight;
		new Strings();
		Layout.scale = 1;

		if (MathUtil.lookup(Globals.checkKey) == null)
		{
			AnimationRegistry.init();
		}

		loadState = 0;

		// The fonts are built before any Layout height, because those heights copy font heights
		// below.
		textFont = new TextFont(0);
		bubbleFont = new TextFont(1);
		captionFont = new TextFont(2);
		mediumFont = new TextFont(3);
		buttonFont = new TextFont(4);
		pressedFont = new TextFont(5);
		overlayFont = new TextFont(6);
		largeFont = new TextFont(7);
		scoreFont = largeFont;
		statusFont = captionFont;
		renderer = new Renderer();
		// A text line is the text font height plus 6 pixels; a 12-pixel font gives 18.
		Layout.lineHeight = textFont.height + 6;
		new Renderer();
		Renderer.initialize();

		Layout.mediumFontHeight = (byte) mediumFont.height;
		Layout.bubbleFontHeight = (byte) bubbleFont.height;
		Layout.textFontHeight = (byte) textFont.height;
		Layout.pressedFontHeight = (byte) pressedFont.height;
		// hasPointer must be known before updateLayout, which builds the touch keypad only for
		// pointer devices.
		hasPointer = this.hasPointerEvents();
		this.updateLayout();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// instance must be set before the getGameAction calls below, which go through it.
		GameCanvas.instance = this;
		canvas = this;
		System.gc();

		Part.setKeyboardType(0);

		// A FIRE key code of -20 selects the layout whose keys keyPressed maps by game action, and
		// whose soft keys arrive as -21 and -22.
		hasSoftKeyLayout = this.getKeyCode(GameCanvas.FIRE) == -20;
		if (hasSoftKeyLayout)
			Part.setKeyboardType(1);

		String platform = System.getProperty("microedition.platform");
		// Each platform flag is a prefix match on the platform property.
		isBlackBerry = platform.indexOf("RIM") == 0 || platform.indexOf("BlackBerry") == 0;
		isNokiaNx = platform.indexOf("NX") == 0;
		isNokiaN7 = platform.indexOf("NokiaN7") == 0;

		if (isBlackBerry)
		{
			keyHoldThreshold = 5;
			if (platform.indexOf("BlackBerry") == 0)
				keyHoldThreshold = 1;

			// On this platform the soft keys arrive as Commands, so the canvas listens for them;
			// commandAction turns them into slots 12 and 13.
			Part.setKeyboardType(3);

			this.setCommandListener(this);
			rightSoftCommand = new Command(Strings.rightCommandLabel, Command.BACK, 1);
			leftSoftCommand = new Command(Strings.leftCommandLabel, Command.SCREEN, 1);
			this.addCommand(leftSoftCommand);
			this.addCommand(rightSoftCommand);
		}

		if (isNokiaNx)
		{
			keyHoldThreshold = 2;
		}

		if(isBlackBerry || isNokiaNx)
		{
			keyPressTimes = new long[4];
		}

		// Numeric keys count as free when none of the keys 0 to 9 is bound to a game action on
		// this device.
		Part.setNumericKeysFree(instance.getGameAction(GameCanvas.KEY_NUM0) == 0 && instance.getGameAction(GameCanvas.KEY_NUM1) == 0 && instance.getGameAction(GameCanvas.KEY_NUM2) == 0 && instance.getGameAction(GameCanvas.KEY_NUM3) == 0 && instance.getGameAction(GameCanvas.KEY_NUM4) == 0 && instance.getGameAction(GameCanvas.KEY_NUM5) == 0 && instance.getGameAction(GameCanvas.KEY_NUM6) == 0 && instance.getGameAction(GameCanvas.KEY_NUM7) == 0 && instance.getGameAction(GameCanvas.KEY_NUM8) == 0 && instance.getGameAction(GameCanvas.KEY_NUM9) == 0);

		MathUtil.init();
		GameCanvas.subScreen = new ScrollMenu();
		GameCanvas.dialogs = new DialogManager();
		new ImageBank();
		messageBox = new MessageBox();
		textInput = messageBox;
		mapScene = new Display2();
		scrollController = new TouchScroller();

		Profile.getInstance().layout();
		Renderer.layoutHorizontal();

		if (hasPointerEvents())
		{
			dragPoints = new java.util.Vector();
		}

		refreshMenus();
		// The budget is the total heap in KB divided by 17, with a floor of 60. A 2048 KB heap
		// gives 120; a 512 KB heap gives 30, which is raised to 60.
		memoryBudget = (int) (Runtime.getRuntime().totalMemory() / 1024) / 17;
		if (memoryBudget < 60)
			memoryBudget = 60;
	}

	public static void refreshMenus()
	{
		// Builds the shared entry with code -1 that the yes/no dialogs add as their last choice.
		// It is rebuilt on each call, so it carries the current Strings.noLabel.
		defaultOption = new MenuEntry(Strings.noLabel, -1);

		ScrollMenu sm = ScrollMenu.getInstance();
		sm.initIcons();

		if (GameCanvas.currentScreen != null)
			GameCanvas.currentScreen.onMenusChanged();
	}

	public final void sizeChanged(int width, int height)
	{
		// Relays out everything for the new size. The width and height passed in are not used;
		// updateLayout reads them from the canvas.
		this.setFullScreenMode(true);
		this.updateLayout();
	}

	public final void updateLayout()
	{
		GameCanvas.screenWidth = this.getWidth();
		GameCanvas.screenHeight = this.getHeight();
		currentWidth = screenWidth;
		currentHeight = screenHeight;
		// 1 in landscape, 0 when the screen is square or taller than wide.
		layoutMode = screenWidth > screenHeight ? 1 : 0;

		Layout.titleTopOffset = 20;
		// Screens narrower than 176 pixels get a 4-pixel title offset instead of 20.
		if (screenWidth < 176)
			Layout.titleTopOffset = 4;

		// The on-screen keypad exists only when the profile asks for it and the device has a
		// pointer. Otherwise the flipped state is reset as well.
		if (Profile.touchKeypad && hasPointer)
		{
			keypad = new Keypad();
		}
		else
		{
			keypadFlipped = false;
			keypad = null;
		}
		clipHeight = screenHeight;
		// Each centre is set before the Renderer layout pass for its axis.
		GameCanvas.centerX = screenWidth / 2;
		Renderer.layoutHorizontal();
		GameCanvas.centerY = screenHeight / 2;
		Renderer.layoutVertical();
		// Read after the Renderer layout calls, so it uses the scale they leave in Layout.scale.
		uiScale = Layout.scale - 1;
		BaseCanvas.update();
		// The three soft command buttons share the bottom bar, each a third of the width.
		for (int i = 0; i < softButtons.length; i++)
		{
			if (softButtons[i] == null)
				softButtons[i] = new Destination();
			// With a 240-pixel width the buttons start at x 0, 80 and 160, and all three sit at
			// the bottom of the clip area.
			softButtons[i].x = i * screenWidth / softButtons.length;
			softButtons[i].y = clipHeight - Layout.bottomBarHeight;
			softButtons[i].height = Layout.bottomBarHeight;
		}
		// An open sub screen is dropped rather than relaid out.
		if (GameCanvas.subScreen != null)
			GameCanvas.subScreen = null;
		if (LoginData.instance != null)
			LoginData.getInstance().layout();
		Camera.getInstance().setMode(Display2.viewMode);
		if (ShopScreen.instance != null)
			ShopScreen.computeLayout();
		shopScreen = ShopScreen.instance;
		if (Painter.instance != null)
			Painter.getInstance().layout();
		if (dialogs != null)
		{
			dialogs.layout();
			// Reapplies the dialog's current open state after the new layout.
			dialogs.setOpen(dialogs.open);
		}

		// Most of these screens are relaid out only when they are current; ScreenRouter and
		// GameState are relaid out whenever they exist.
		if (currentScreen != null) {

			if (currentScreen == SplashScreen.instance)
				SplashScreen.relayout();

			if (MatchScreen.instance == currentScreen)
				MatchScreen.instance.initSlots();

			if (ScreenRouter.instance != null)
				ScreenRouter.instance.layout();

			if (GameState.instance != null)
				GameState.getInstance().layout();

			if (Fonts.instance == currentScreen)
				Fonts.instance.layout();

			if (RoundState.instance == currentScreen)
				RoundState.instance.layout();

		}
		if (messageBox != null)
			messageBox.layout();

		if (InputDispatcher.instance != null)
			InputDispatcher.getInstance().layout();
		if (TextPanel.instance != null)
		{
			TextPanel p = TextPanel.getInstance();
			p.layout();
			// Reopens the panel with its own image table, title, body and kind, so its content is
			// set up again at the new size.
			p.open(p.imageTable, p.title, p.body, p.kind);
		}

		// The touch icons load once, the first time a layout runs on a pointer device, and the
		// bundle is released right after.
		if (hasPointer && Layout.touchButtonImage == null)
		{
			ImageBundle.load(Strings.touchIconBundle);
			Layout.touchButtonImage = ImageBundle.loadImage("bpa");
			Layout.chatIconImage = ImageBundle.loadImage("icon_chat");
			ImageBundle.release();
		}

		if (currentScreen != null)
		{
			if (currentScreen == SessionManager.instance)
				SessionManager.getInstance().layoutList();
			if (currentScreen == Profile.instance)
				Profile.getInstance().layout();
			if (currentScreen == ItemTarget.getInstance())
				ItemTarget.getInstance().layoutPanel();
			if (currentScreen == OverlayScreen.getInstance())
				OverlayScreen.getInstance().layout();
			// A dialog overlay is discarded on a layout change, like the sub screen.
			if (dialogOverlay != null)
				dialogOverlay = null;
		}
	}

	public static void showMessage(String msg)
	{
		// Nothing is queued while IconGridScreen is enabled, and empty strings are ignored.
		if (!IconGridScreen.enabled)
		{
			if (!msg.equals(""))
			{
				TextLine ms = new TextLine(msg, -textFont.stringWidth(msg));
				// The line starts 10 pixels past the right edge. The loop moves it 2 pixels left
				// per frame and drops it once x falls below its endX.
				ms.x = GameCanvas.screenWidth + 10;
				messageQueue.addElement(ms);
				if (messageBarHeight == 0)
					messageBarHeight = 1;
			}
		}
	}

	public static void connect()
	{
		if (!Session.getInstance().connected)
		{
			// Server index 0 and 1 both map to mode 0; index 3 maps to mode 2.
			int gameMode = SessionManager.getInstance().serverIndex - 1;
			if (gameMode < 0)
				gameMode = 0;
			// Host and port are picked by settings[SERVER_SET], then the session group, then the mode.
			String url = "socket://" + Globals.serverHosts[Profile.getInstance().settings[Profile.SERVER_SET]][SessionManager.getInstance().group][gameMode] + ":" + Globals.serverPorts[Profile.getInstance().settings[Profile.SERVER_SET]][SessionManager.getInstance().group][gameMode];

			// When isBlackBerry is set, a connection suffix is added: the Wi-Fi interface when
			// Profile.useWifi is set, otherwise a device-side connection.
			if (isBlackBerry)
			{
				if (Profile.useWifi)
					url += ";interface=wifi";
				else
					url += ";deviceside=true";
			}

			// Each loadDataStrings call rereads and decodes the resource. Entry 0 is used as the
			// id, and entries 2 and 1, in that order, go to setDetails.
			String id = loadDataStrings()[0];
			ServerEntry entry = null;
			ScreenRouter sl = ScreenRouter.getInstance();
			// The server entry with code 1 is reused and marked active, or created when it is
			// missing. If the router is the current screen, it refreshes so the entry shows.
			entry = sl.findEntry(1);
			if (entry == null)
			{
				entry = new ServerEntry(id, 1, null, null, false);
				sl.addEntry(entry);
			}
			else
			{
				entry.active = true;
				if (currentScreen == sl)
					sl.refresh();
			}
			entry.setDetails(loadDataStrings()[2], loadDataStrings()[1]);

			Session session = Session.getInstance();
			// A network thread starts only when the session is neither connected nor connecting,
			// so repeated calls start at most one thread while a connection is pending.
			if (!session.connected && !session.connecting)
			{
				session.closed = false;
				session.error = null;
				session.thread = new Thread(new NetworkTask(session, url));
				session.thread.start();
			}
			ItemService.getInstance().refresh();
		}
	}

	public final void run()
	{
		// The loop runs until stop() clears running; each pass is one frame.
		running = true;
		while(running)
		{
			try
			{
				if (this.vibrateTicks > 0) {
					this.vibrateTicks--;
					if (this.vibrateTicks == 0)
					{
						Display.getDisplay(Globals.midlet).vibrate(0);
					}
				}
				long timeStart = System.currentTimeMillis();
				++frameCounter;

				// About every 10000 frames (at least 250 s, since each frame takes 25 ms or more)
				// the app quits if it sits on the login screen with no key pressed for over 20 s.
				// The counter then restarts.
				if (frameCounter > 10000)
				{
					if (System.currentTimeMillis() - lastInputTime > 20000 && currentScreen == LoginData.instance)
					{
						Globals.midlet.notifyDestroyed();
					}
					frameCounter = 0;
				}
				// The opening curtain moves 15 pixels per frame and clears curtainState once it
				// reaches centerY; with centerY 160 that takes 11 frames. The other curtain states
				// only step the loading frame.
				if (curtainState != -1)
				{
					if (curtainState == 1)
						slideOffset += 15;
					else
						animFrame += 1;
					if (animFrame >= 8)
						animFrame = 0;
					if (slideOffset >= centerY)
					{
						slideOffset = 0;
						curtainState = -1;
					}
				}

				// A closed curtain (state 0) freezes all updates, touch input and effects; only
				// repainting goes on.
				if (curtainState != 0)
				{

					if (keypad != null)
					{
						Keypad kp = keypad;
						if (!kp.numericMode)
						{
							// The mode key (cell 2) acts on release. Held for more than 40 units
							// of 10 ms, that is 400 ms, it gives a long press; a shorter tap
							// switches to the numeric grid.
							if (kp.holdPending && pointerReleasedFlag)
							{
								kp.holdPending = false;
								if (System.currentTimeMillis() / 10 - kp.holdStartTime > 40)
								{
									Part.resetInput();
									kp.handleLongPress();
								}
								else
								{
									kp.selected = -1;
									kp.numericMode = true;
								}
							}
							if (isTouchInside(kp.x, kp.y, kp.width, kp.height))
							{
								if (pointerDown)
								{
									// The cell index is column plus row times columns; with 3
									// columns, a touch in column 1 of row 2 selects 7.
									int sx = (pointerX - kp.x) / kp.cellWidth;
									int sy = ((pointerY - kp.y) / kp.cellHeight) * kp.columns;
									kp.selected = sx + sy;
									int key = kp.selected;
									if (key == 2)
									{
										kp.holdStartTime = System.currentTimeMillis() / 10;
										kp.holdPending = true;
									}
									else if (key < kp.keyCodes.length)
										instance.keyPressed(kp.keyCodes[key]);
									// Clearing pointerDown makes a press fire only once, even
									// while the finger stays down.
									pointerDown = false;
								}
								if (pointerReleasedFlag && kp.selected != -1)
								{
									int key = kp.selected;
									if (key != 2 && key < kp.keyCodes.length)
										instance.keyReleased(kp.keyCodes[key]);
									kp.selected = -1;
									pointerReleasedFlag = false;
								}
							}
						}
						else if (isTouchInside(kp.numX, kp.numY, kp.width, kp.height))
						{
							if (pointerDown)
							{
								int sx = (pointerX - kp.numX) / kp.numCellWidth;
								int sy = ((pointerY - kp.numY) / kp.numCellHeight) * kp.numColumns;
								kp.selected = sx + sy;
								int key = kp.selected;
								// Flipped, cells 0 to 8 send '1' to '9' (49 is '1'). Unflipped,
								// the fourth column holds controls, so key - key/4 skips it: cell
								// 5 sends 49+5-1 = 53, which is '5', and cell 10 sends '9'.
								if (keypadFlipped && key < 9)
									instance.keyPressed(49 + key);
								else if (!keypadFlipped && key % 4 != 3)
									instance.keyPressed(49 + key - key / 4);
								else
								{
									// Control cells. Unflipped, 3 toggles the input mode, 7 leaves
									// the numeric grid and 11 sends '0'. Flipped, 9 leaves, 10
									// sends '0' and 11 toggles.
									switch (key)
									{
									case 3:
										Keypad.toggleInputMode();
										break;
									case 7:
									case 9:
										kp.numericMode = false;
										break;
									case 10:
										instance.keyPressed(48);
										break;
									case 11:
										if (keypadFlipped)
											Keypad.toggleInputMode();
										else
											instance.keyPressed(48);
										break;
									}
								}
								pointerDown = false;
							}
							if (pointerReleasedFlag && kp.selected != -1)
							{
								kp.selected = -1;
								pointerReleasedFlag = false;
							}
						}
					}

					// A transition updates only while no popup is shown.
					if (transition != null)
					{
						if (popup == null)
							transition.update();
					}

					if (tickables.size() > 0)
					{
						for (int i = 0; i < tickables.size(); i++)
						{
							((Sprite2) tickables.elementAt(i)).update();
						}
					}

					if (currentScreen != null)
					{
						if (InputDispatcher.active)
						{
							InputDispatcher.getInstance().update();
						}
						// The bar opens or closes by one pixel per frame, and only the first
						// queued message scrolls, 2 pixels per frame.
						if (messageQueue.size() <= 0)
						{
							if (messageBarHeight > 0)
								--messageBarHeight;
						}
						else {

							if (messageBarHeight < Layout.bubbleFontHeight)
								++messageBarHeight;
							TextLine ms = (TextLine) messageQueue.elementAt(0);
							ms.x -= 2;
							if (ms.x < ms.endX)
							{
								messageQueue.removeElementAt(0);
							}
						}
						// preUpdate runs every frame, whichever layer is on top.
						currentScreen.preUpdate();
						if (scrollController.active)
						{
							TouchScroller scroller = scrollController;
							// Scrolling pauses while a sub screen or popup covers the screen.
							if (subScreen == null && popup == null)
							{
								// Horizontal fling with damping outside the bounds
								if (scroller.velocityX != 0)
								{
									// Past either bound, the fling is clamped to 500, loses a
									// fifth per frame, and stops once its size is below 110;
									// inside the bounds it only loses a twentieth. A velocity of
									// 300 inside the bounds moves the offset 20 and leaves 285. At
									// rest, an offset past a bound gets that bound as its target,
									// so the easing below pulls it back.
									if (TouchScroller.offsetX < 0 || TouchScroller.offsetX > scroller.maxX)
									{
										if (scroller.velocityX > 500)
											scroller.velocityX = 500;
										else if (scroller.velocityX < -500)
											scroller.velocityX = -500;
										scroller.velocityX -= scroller.velocityX / 5;
										if (MathUtil.abs(scroller.velocityX / 10) <= 10)
											scroller.velocityX = 0;
									}
									TouchScroller.targetX = TouchScroller.offsetX += scroller.velocityX / 15;
									scroller.velocityX -= scroller.velocityX / 20;
								}
								else if (TouchScroller.offsetX < 0)
									TouchScroller.targetX = 0;
								else if (TouchScroller.offsetX > scroller.maxX)
									TouchScroller.targetX = scroller.maxX;

								// Vertical fling with damping outside the bounds
								if (scroller.velocityY != 0)
								{
									// Same rules as the horizontal axis, applied to offsetY,
									// velocityY and maxY.
									if (TouchScroller.offsetY < 0 || TouchScroller.offsetY > scroller.maxY)
									{
										if (scroller.velocityY > 500)
											scroller.velocityY = 500;
										else if (scroller.velocityY < -500)
											scroller.velocityY = -500;
										scroller.velocityY -= scroller.velocityY / 5;
										if (MathUtil.abs(scroller.velocityY / 10) <= 10)
											scroller.velocityY = 0;
									}
									TouchScroller.targetY = TouchScroller.offsetY += scroller.velocityY / 15;
									scroller.velocityY -= scroller.velocityY / 20;
								}
								else if (TouchScroller.offsetY < 0)
									TouchScroller.targetY = 0;
								else if (TouchScroller.offsetY > scroller.maxY)
									TouchScroller.targetY = scroller.maxY;

								// Ease the offsets towards their targets in 1/16 steps
								if (TouchScroller.offsetX != TouchScroller.targetX)
								{
									// The step is four times the remaining distance in sixteenths,
									// so each frame covers about a quarter of it and keeps the
									// remainder in the low four bits. From fraction 0, a target 40
									// pixels away gives step 160, a 10-pixel move and fraction 0.
									scroller.stepX = TouchScroller.targetX - TouchScroller.offsetX << 2;
									scroller.fractionX += scroller.stepX;
									TouchScroller.offsetX += scroller.fractionX >> 4;
									scroller.fractionX &= 0xf;
								}
								if (TouchScroller.offsetY != TouchScroller.targetY)
								{
									scroller.stepY = TouchScroller.targetY - TouchScroller.offsetY << 2;
									scroller.fractionY += scroller.stepY;
									TouchScroller.offsetY += scroller.fractionY >> 4;
									scroller.fractionY &= 0xf;
								}
							}
						}
						// Only the top layer updates: popup, then dialogOverlay (held while a
						// transition runs), then subScreen, then the current screen.
						if (popup != null)
							popup.update();
						else if (dialogOverlay != null)
						{
							if (transition == null)
								dialogOverlay.update();
						}
						else if (subScreen != null) {

							subScreen.update();
							// subScreen is checked again because its own update may have cleared
							// it.
							if (subScreen != null)
								subScreen.postUpdate();
						}
						else
						{
							// The current screen does not update while InputDispatcher has taken
							// input.
							if (dialogOverlay == null && !InputDispatcher.active)
								currentScreen.update();
							if (scrollController.active && dialogOverlay == null)
							{
								scrollController.updateInput();
							}
						}
						// Every 20 frames, at counts ending in 10, unused images and animations
						// are released, and a garbage collection is forced when less than 100 KB
						// is free.
						if (frameCounter % 20 == 10)
						{
							ImageBank.releaseUnused();
							AnimationRegistry.releaseUnused();
							int freeKB = (int) (Runtime.getRuntime().freeMemory() / 1024);
							if (freeKB < 100)
							{
								System.gc();
							}
						}
					}
					// Pointer edge flags last one frame, so anything no layer used in this frame
					// is dropped.
					pointerPressedFlag = false;
					pointerReleasedFlag = false;

					// An effect waits out its delay, then rises 2*speed per frame for its first
					// two frames and moves by speed after that. Past age 40 its image reference is
					// dropped and it is removed, with i stepped back so the next element is not
					// skipped.
					for (int i = 0; i < effects.size(); i++)
					{
						StatPopup fx = (StatPopup) effects.elementAt(i);
						if (fx.delay > 0)
							--fx.delay;
						else
						{
							fx.age++;
							if (fx.age > 40)
							{
								fx.image = null;
								effects.removeElementAt(i--);
							}
							if (fx.age < 3)
								fx.y += -2 * fx.speed;
							else
								fx.y += fx.speed;
						}
					}

					// Release held direction keys after the hold threshold on BlackBerry and Nokia NX
					if(isBlackBerry || isNokiaNx)
					{
						// The slot 2 + 2a walks 2, 4, 6 and 8 in keyPressTimes order. With
						// threshold 5, a held key clears in the first frame where more than 5
						// tenths have passed since its press.
						for(int a = 0; a < 4; a++)
						{
							// Scroll keys only
							if(keyHeldFlags[2 + (a << 1)] && System.currentTimeMillis() / 100 - keyPressTimes[a] > keyHoldThreshold)
								keyHeldFlags[2 + (a << 1)] = false;
						}
					}
				}
				// repaint only queues the paint; the next step waits for it to happen.
				repaint();

				// When isBlackBerry is set, the loop waits until paint notifies repaintLock, for
				// at most one second. Elsewhere, serviceRepaints blocks until the paint is done.
				if(isBlackBerry)
				{
					synchronized (repaintLock) {
						try {
							repaintLock.wait(1000);
						} catch (InterruptedException e) {

						}
					}
				}
				else {
					serviceRepaints();
				}
				long timeEnd = System.currentTimeMillis();
				long time = timeEnd - timeStart;
				try
				{
					// A frame that took 10 ms sleeps 15 more, for about 40 frames per second. A
					// frame over 25 ms still sleeps 1 ms.
					if (time < 25)
						Thread.sleep(25 - time);
					else
						Thread.sleep(1);
				}
				catch (InterruptedException e){}

			}
			catch (Exception e){}
		}
	}

	public final void keyPressed(int key)
	{

		// Keys are ignored in every curtain state except -1.
		if (curtainState != -1)
			return;
		lastInputTime = System.currentTimeMillis();

		// On the game-action layout, the five directions and fire only set flags and are not
		// passed to any screen. -21 and -22 are renamed to the usual soft key codes and go on.
		if (hasSoftKeyLayout)
		{
			switch(getGameAction(key))
			{
			case GameCanvas.UP:
				keyHeldFlags[2] = true;
				keyPressedFlags[2] = true;
				return;
			case GameCanvas.RIGHT:
				keyHeldFlags[6] = true;
				keyPressedFlags[6] = true;
				return;
			case GameCanvas.DOWN:
				keyHeldFlags[8] = true;
				keyPressedFlags[8] = true;
				return;
			case GameCanvas.LEFT:
				keyHeldFlags[4] = true;
				keyPressedFlags[4] = true;
				return;
			case GameCanvas.FIRE:
				keyHeldFlags[5] = true;
				keyPressedFlags[5] = true;
				return;
			}

			if(key == -21)
				key = -6;
			else if(key == -22)
				key = -7;
		}
		else if (isBlackBerry) {

			long now = System.currentTimeMillis() / 100;
			// On this platform, codes 1, 2, 5 and 6 stand for up, left, right and down, and -8 for
			// fire. They set flags and press times and are not passed to any screen.
			switch (key)
			{
			case 1:
				keyPressTimes[0] = now;
				keyHeldFlags[2] = true;
				keyPressedFlags[2] = true;
				return;
			case 2:
				keyPressTimes[1] = now;
				keyHeldFlags[4] = true;
				keyPressedFlags[4] = true;
				return;
			case 5:
				keyPressTimes[2] = now;
				keyHeldFlags[6] = true;
				keyPressedFlags[6] = true;
				return;
			case 6:
				keyPressTimes[3] = now;
				keyHeldFlags[8] = true;
				keyPressedFlags[8] = true;
				return;
			case -8:
				keyHeldFlags[5] = true;
				keyPressedFlags[5] = true;
				return;
			}
		}

		// The key goes to the top layer only. With a sub screen open and nothing above it, no
		// layer gets the call and only the flags below record the key.
		if (popup != null)
			popup.keyPressed(key);
		else if (dialogOverlay != null)
		{
			dialogOverlay.keyPressed(key);
		}
		else if (subScreen == null)
		{
			if (InputDispatcher.active)
			{
				InputDispatcher dispatcher = InputDispatcher.getInstance();
				if (InputDispatcher.active)
					dispatcher.target.keyPressed(key);
			}
			else
				currentScreen.keyPressed(key);
		}
		// Record the press times of the direction keys for key repeat suppression
		if(isNokiaNx)
		{
			long now = System.currentTimeMillis() / 100;
			switch(key)
			{
			case -1:
			case -38:
				keyPressTimes[0] = now;
				break;
			case -3:
				keyPressTimes[1] = now;
				break;
			case -4:
				keyPressTimes[2] = now;
				break;
			case -2:
			case -39:
				keyPressTimes[3] = now;
				break;
			}
		}
		// The flags are set after dispatch. Codes with no case here, such as the digits, reach
		// screens only through the call above.
		switch(key)
		{
		case -1:
		case -38:
			keyHeldFlags[2] = true;
			keyPressedFlags[2] = true;
			return;
		case -3:
			keyHeldFlags[4] = true;
			keyPressedFlags[4] = true;
			return;
		case -4:
			keyHeldFlags[6] = true;
			keyPressedFlags[6] = true;
			return;
		case -2:
		case -39:
			keyHeldFlags[8] = true;
			keyPressedFlags[8] = true;
			return;
		case -5:
		case 10:
			keyHeldFlags[5] = true;
			keyPressedFlags[5] = true;
			return;
		case GameCanvas.KEY_POUND:
			keyHeldFlags[11] = true;
			keyPressedFlags[11] = true;
			return;
		case GameCanvas.KEY_STAR:
			keyHeldFlags[10] = true;
			keyPressedFlags[10] = true;
			return;
		case -6: //Soft1 alias
		case -21:
			keyHeldFlags[12] = true;
			keyPressedFlags[12] = true;
			return;
		case -7: // Soft2 alias
		case -22:
			keyHeldFlags[13] = true;
			keyPressedFlags[13] = true;
			return;
		}
	}

	static String[] loadPoohStrings()
	{
		try
		{

			char[] rd = { 'P', 'o', 'o', 'h' };
			// Reads a resource through InvertingInputStream: an unsigned 16-bit count, then that
			// many modified UTF-8 strings. An IOException comes out as a NullPointerException.
			DataInputStream stream = new DataInputStream(new InvertingInputStream(GameCanvas.class.getResourceAsStream("/Gamevn24h/" + new String(rd))));
			String[] strings = new String[stream.readUnsignedShort()];
			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = stream.readUTF();
			}
			stream.close();
			return strings;
		}
		catch (IOException e)
		{
			throw new NullPointerException();
		}
	}

	public static boolean consumeKeyPressed(int key)
	{
		// Returns true once per press, since the flag is cleared as it is read; a second call in
		// the same frame returns false. key must be a slot from 0 to 13.
		if (keyPressedFlags[key])
		{
			keyPressedFlags[key] = false;
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void keyReleased(int key)
	{
		if (hasSoftKeyLayout)
		{
			// Mirrors keyPressed: the game actions only clear their held flag, and no released
			// flag is set for them.
			switch(getGameAction(key))
			{
			case GameCanvas.UP:
				keyHeldFlags[2] = false;
				return;
			case GameCanvas.RIGHT:
				keyHeldFlags[6] = false;
				return;
			case GameCanvas.DOWN:
				keyHeldFlags[8] = false;
				return;
			case GameCanvas.LEFT:
				keyHeldFlags[4] = false;
				return;
			case GameCanvas.FIRE:
				keyHeldFlags[5] = false;
				return;
			}

			if(key == -21)
				key = -6;
			else if(key == -22)
				key = -7;
		}
		else if(isBlackBerry)
		{
			// When isBlackBerry is set, code 27 counts as the right soft key.
			if(key == 27)
				key = -7;
		}

		switch(key)
		{
		case -1:
		case -38:
			// When isBlackBerry or isNokiaNx is set, a direction stays held until the loop's
			// timeout clears it; the release event only sets the released flag.
			if(!isNokiaNx && !isBlackBerry)
				keyHeldFlags[2] = false;
			keyReleasedFlags[2] = true;
			return;
		case -3:
			if(!isNokiaNx && !isBlackBerry)
				keyHeldFlags[4] = false;
			keyReleasedFlags[4] = true;
			return;
		case -4:
			if(!isNokiaNx && !isBlackBerry)
				keyHeldFlags[6] = false;
			keyReleasedFlags[6] = true;
			return;
		case -2:
		case -39:
			if(!isNokiaNx && !isBlackBerry)
				keyHeldFlags[8] = false;
			keyReleasedFlags[8] = true;
			return;
		case -5:
		case 10:
			keyHeldFlags[5] = false;
			keyReleasedFlags[5] = true;
			return;
		case GameCanvas.KEY_POUND:
			keyHeldFlags[11] = false;
			keyReleasedFlags[11] = true;
			return;
		case GameCanvas.KEY_STAR:
			keyHeldFlags[10] = false;
			keyReleasedFlags[10] = true;
			return;
		case -6:
		case -21:
			keyHeldFlags[12] = false;
			keyReleasedFlags[12] = true;
			return;
		case -7:
		case -22:
			keyHeldFlags[13] = false;
			keyReleasedFlags[13] = true;
			return;
		}
	}

	protected final void pointerDragged(int px, int py)
	{
		// Every move is kept, so a long drag grows the list until the next press.
		dragPoints.addElement(new Destination(px, py));
		pointerX = px;
		pointerY = py;
	}

	protected final void pointerPressed(int px, int py)
	{
		// The list holds the points of the current drag only.
		dragPoints.removeAllElements();
		// The pressed flag lasts one frame. pointerDown stays set until the release, or until a
		// keypad cell consumes it.
		pointerPressedFlag = true;
		pointerDown = true;
		pressX = px;
		pressY = py;
		pointerX = px;
		pointerY = py;
	}

	protected final void pointerReleased(int px, int py)
	{
		pointerDown = false;
		// Only a release sets the one-frame released flag, and the pointer coordinates become
		// those of the release point.
		pointerReleasedFlag = true;
		pointerX = px;
		pointerY = py;
	}

	public static void clearKeyPressed()
	{
		// Also drops a pending pointer release, along with all press flags.
		pointerReleasedFlag = false;
		for (int i = 0; i < GameCanvas.keyPressedFlags.length; ++i)
			GameCanvas.keyPressedFlags[i] = false;
	}

	public static void clearKeyHeld()
	{
		pointerReleasedFlag = false;
		pointerDown = false;
		for (int i = 0; i < GameCanvas.keyHeldFlags.length; ++i)
			GameCanvas.keyHeldFlags[i] = false;
	}

	public static void clearKeyReleased()
	{
		pointerDown = false;
		for (int i = 0; i < GameCanvas.keyReleasedFlags.length; ++i)
			GameCanvas.keyReleasedFlags[i] = false;
	}

	public static String shiftChars(String text, int offset) {
		// Adds offset to each character code, wrapping within 16 bits: ("abc", 1) gives "bcd", and
		// an offset of -1 turns it back.
		String result = "";
		for(int i = 0; i < text.length(); i++)
			result += (char) (text.charAt(i) + offset);
		return result;
	}

	public static void addEffect(int i,int x,int y,int delay)
	{
		// The helpers fill StatPopup differently. addEffect passes its last value as the start
		// delay, with -1 in the final slot. addDelayedEffect and addIconEffect pass delay 0 and
		// put their last value in that final slot.
		effects.addElement(new StatPopup(x, y, i, null, delay, -1));
	}

	public static void addDelayedEffect(int i,int x,int y,int delay)
	{
		effects.addElement(new StatPopup(x, y, i, null, 0, delay));
	}

	public static void addImageEffect(int i,int x,int y,Image fx,int delay)
	{
		effects.addElement(new StatPopup(x, y, i, fx, delay, -1));
	}

	public static void addTextEffect(String msg,int x,int y,int style,int delay)
	{
		effects.addElement(new StatPopup(x, y, msg, style, delay));
	}

	protected final void paint(Graphics g)
	{
		g.translate(0,0);
		// With the curtain closed (state 0), nothing of the scene is drawn, only the curtain and
		// the keypad.
		if(curtainState != 0)
		{
			// Layers paint bottom up, so later ones cover earlier ones. When a popup exists, the
			// sub screen is not painted at all.
			if (GameCanvas.currentScreen != null)
				GameCanvas.currentScreen.paint(g);
			if (tickables.size() > 0 && currentScreen != Fonts.instance && currentScreen != RoundState.instance)
			{
				for (int i = 0; i < tickables.size(); i++)
				{
					((Sprite2) tickables.elementAt(i)).paint(g);
				}
			}
			if (InputDispatcher.active)
			{
				InputDispatcher.getInstance().paint(g);
			}
			if(dialogOverlay != null)
			{
				dialogOverlay.paint(g);
			}

			// A heartbeat with the data id goes out from paint at most once per 100 s, so it is
			// sent only while frames are being painted.
			if (System.currentTimeMillis() - lastHeartbeatTime > 100000)
			{
				lastHeartbeatTime = System.currentTimeMillis();
				Network.getInstance().sendHeartbeat(loadDataStrings()[0]);
			}

			if(popup != null)
			{
				popup.paint(g);
			}
			else
			{
				if (subScreen != null)
				{
					subScreen.paint(g);
				}
			}
			if (GameCanvas.transition != null)
			{
				GameCanvas.transition.paint(g);
			}
			applyClip(g);
			// Effects are placed in world coordinates, shifted by the camera position.
			g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
			for (int i = 0; i < effects.size(); i++)
			{
				StatPopup fx = (StatPopup) effects.elementAt(i);
				if (currentScreen == SplashScreen.instance)
					applyClip(g);
				if (fx.delay <= 0)
				{
					int scale = Layout.scale;
					// Effect positions are in unscaled units and are multiplied by Layout.scale,
					// except on the splash screen and in a paused or ended match, which use 1.
					if (currentScreen == MatchScreen.instance && (MatchScreen.paused || MatchScreen.ended) || currentScreen == SplashScreen.instance)
						scale = 1;

					TextFont effectFont = GameCanvas.buttonFont;
					// Styled effects use pressedFont for style 0 and bubbleFont for other styles;
					// unstyled ones use buttonFont.
					if (fx.styled)
					{
						if (fx.style == 0)
						{
							effectFont = GameCanvas.pressedFont;
						}
						else
						{
							effectFont = GameCanvas.bubbleFont;
						}
					}
					effectFont.drawString(g, fx.text, fx.x * scale, fx.y * scale, 2);
					if (fx.image == null)
					{
						if (fx.animationId != -1)
						{
							// Anchor 33 is HCENTER | BOTTOM. Icons sit 5 units above the text
							// point.
							AnimationRegistry.draw(g, fx.animationId, fx.x * scale, (fx.y - 5) * scale,33);
						}
						else if(fx.imageId != -1)
						{
							ImageBank.draw(g, fx.imageId, fx.x * scale, (fx.y - 5) * scale, 33);
						}
					}
					else
					{
						if (!fx.styled)
						{
							g.drawImage(fx.image, fx.x * scale, fx.y * scale, 33);
						}
					}
				}
			}
			if (messageBarHeight > 0)
			{
				// The bar is drawn in screen coordinates. The 30-pixel header tiles sit at
				// messageBarHeight - 30, so only their lower part shows while the bar opens; a
				// 1-pixel line follows under them.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.setColor(0);
				for (int i = 0; i < GameCanvas.screenWidth / 30 + 1; i++)
				{
					g.drawImage(headerImage, i * 30, messageBarHeight - 30, 0);
				}
				g.fillRect(0, messageBarHeight, GameCanvas.screenWidth, 1);
				if (messageQueue.size() > 0)
				{
					applyClip(g);
					// The text is centred vertically in the bar and clipped to one bubble line, so
					// it appears gradually as the bar grows.
					int ty = messageBarHeight / 2 - Layout.bubbleFontHeight / 2;
					g.setClip(0, ty, GameCanvas.screenWidth, Layout.bubbleFontHeight + 2);
					TextLine ms = (TextLine) messageQueue.elementAt(0);

					bubbleFont.drawString(g, ms.text, ms.x, ty, 0);
					applyClip(g);
				}
			}
		}

		if(curtainState != -1)
		{
			applyClip(g);
			g.setColor(1);
			// The top half covers down to centerY - slideOffset, and the bottom half starts at
			// centerY + slideOffset. The lower half reaches 2 + bottomPadding past twice centerY,
			// which also covers the last row when the height is odd.
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.centerY - slideOffset);
			g.fillRect(0, GameCanvas.centerY + slideOffset, GameCanvas.screenWidth, GameCanvas.centerY - slideOffset + 2 + bottomPadding);
			// The loading animation shows in every curtain state except opening.
			if (curtainState != 1)
			{
				DialogManager.loadingAnimation.drawFrame(animFrame, GameCanvas.centerX, GameCanvas.centerY, 0, 3, g);
			}
		}

		if (GameCanvas.keypad != null)
		{
			Keypad kp = GameCanvas.keypad;
			// The letter keypad draws grid lines and a highlight on the selected cell. Each cell
			// then gets either the current input mode name (the "ABC" cell) or the icon whose
			// iconLabels entry matches its label.
			if (!kp.numericMode)
			{
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(kp.x - 4, kp.y - 4, kp.width + 4, kp.height + 4);
				Painter.fillPanel(kp.x, kp.y, kp.width, kp.height, 8705740, g);
				g.setColor(0);
				g.drawRect(kp.x, kp.y, kp.width - 1, kp.height - 1);

				for (int i = 1; i < kp.columns + 1; i++)
				{
					g.fillRect(kp.x + i * kp.cellWidth, kp.y, 1, kp.height);
				}
				for (int i = 1; i < kp.rows; i++)
				{
					g.fillRect(kp.x, kp.y + i * kp.cellHeight, kp.width, 1);
				}

				for (int i = 0; i < kp.labels.length; i++)
				{
					if (kp.selected == i)
					{
						g.setColor(14279153);
						g.fillRect(kp.x + i % kp.columns * kp.cellWidth + 1, kp.y + i / kp.columns * kp.cellHeight + 1, kp.cellWidth - 2, kp.cellHeight - 2);
					}
					int textX = kp.x + i % kp.columns * kp.cellWidth + kp.cellWidth / 2;
					int textY = kp.y + i / kp.columns * kp.cellHeight + kp.cellHeight / 2;
					if (kp.labels[i].equals("ABC"))
					{
						textFont.drawString(g, Part.modeNames[Part.mode], textX, textY - 5, 2);
					}
					else
					{
						for (int j = 0; j < 4; j++)
						{
							if (kp.labels[i].equals(kp.iconLabels[j]))
							{
								Painter.iconSprite.drawFrame(0, textX, textY, kp.iconFrames[j], 3, g);
							}
						}

					}
				}
			}
			else {
				Keypad kp2 = kp;
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(kp2.x - 4,kp2.y - 4,kp2.width + 4,kp2.height + 4);
				g.setClip(kp2.x, kp2.y,kp2.width,kp2.height);
				Painter.fillPanel(kp2.numX, kp2.numY,kp2.width,kp2.height,8705740, g);
				g.setColor(1);
				g.drawRect(kp2.numX, kp2.numY,kp2.width - 1,kp2.height - 1);
				for(int s = 1; s < kp2.numColumns; s++)
				{
					g.fillRect(kp2.numX +  s * kp2.numCellWidth, kp2.numY,1, kp2.height);
				}
				for(int s = 1; s < kp2.numRows; s++)
				{
					g.fillRect(kp2.numX, kp2.numY + s * kp2.numCellHeight,kp2.width, 1);
				}
				// Each numeric label is drawn with the clip set to its own cell, stretched 5
				// pixels upward.
				for(int s = 0; s < kp2.numKeys.length; s++)
				{
					int yo = kp2.numY + s / kp2.numColumns * kp2.numCellHeight;
					g.setClip(kp2.numX + s % kp2.numColumns * kp2.numCellWidth, yo - 5,kp2.numCellWidth, kp2.numCellHeight + 5);
					if (kp2.selected == s)
					{
						g.setColor(14279153);
						g.fillRect(kp2.numX + s % kp2.numColumns * kp2.numCellWidth + 1, yo + 1, kp2.numCellWidth - 2, kp2.numCellHeight - 2);
					}
					textFont.drawString(g, kp2.numLabels[s], kp2.numX + s % kp2.numColumns * kp2.numCellWidth + kp2.numCellWidth / 2, yo - 5 + kp2.numCellHeight / 2, 2);

				}

			}

			g.setClip(kp.x - 4,kp.y - 4,kp.width + 4,kp.height + 4);
			g.setColor(2378578);

			// A 4-pixel three-tone strip marks the keypad's edge: along its left side when
			// flipped, along its top otherwise.
			if(keypadFlipped)
			{
				g.drawRect(kp.x - 4, kp.y,4,kp.height);

				g.setColor(6201499);
				g.fillRect(kp.x - 4 + 1, kp.y + 1,3,kp.height - 2);

				g.setColor(2716523);
				g.fillRect(kp.x - 4 + 3, kp.y + 1,1,kp.height - 1);

			}
			else
			{
				g.drawRect(kp.x, kp.y - 4,kp.width,4);

				g.setColor(6201499);
				g.fillRect(kp.x + 1, kp.y - 4 + 1,kp.width - 2,3);

				g.setColor(2716523);
				g.fillRect(kp.x + 1, kp.y - 4 + 3,kp.width - 1,1);

			}
		}
		applyClip(g);
		if(isBlackBerry)
		{
			synchronized (repaintLock)
			{
				// Wakes the loop waiting on repaintLock. A paint with any other cause wakes it
				// too.
				repaintLock.notify();
			}
		}
	}

	public static void applyClip(Graphics g)
	{
		// Undoes any translation, so later drawing uses screen coordinates, and clips to
		// screenWidth by clipHeight.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(0, 0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.clipHeight);
	}

	public static void closePopup()
	{
		GameCanvas.dialogs.setOpen(false);
		GameCanvas.popup = null;
	}

	public static void showAlert(String title)
	{
		GameCanvas.dialogs.show(title, new MenuEntry(Strings.closeLabel, -1), null);
	}

	public static void showDialog(String title, java.util.Vector entries)
	{
		// With IconGridScreen enabled, the dialog gets no extra entry. Otherwise an entry with an
		// empty label and code -1 is passed along with the given entries.
		if (IconGridScreen.enabled)
		{
			GameCanvas.dialogs.show(title, null, entries);
			return;
		}
		GameCanvas.dialogs.show(title, new MenuEntry("", -1), entries);
	}

	public static void showOptionDialog(String body, Action action)
	{
		// Yes comes first with the action, then the shared defaultOption built in refreshMenus.
		// The other yes/no helpers below use the same order.
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.yesLabel, action));
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(body, entries);
	}

	public static void showOptionDialogWithId(String body, int textId, Layout layout)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.yesLabel, textId, layout));
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(body, entries);
	}

	public static void showInfoDialog(String body, Action action)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.closeLabel, action));
		GameCanvas.showDialog(body, entries);
	}

	public static void showConfirmDialog(String body, int actionType)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.yesLabel, actionType));
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(body, entries);
	}

	public static void showInfoDialogWithId(String body, int textId, Layout layout)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.closeLabel, textId, layout));
		GameCanvas.showDialog(body, entries);
	}

	public static void showCancelDialog(String body)
	{
		GameCanvas.dialogs.show(body, new MenuEntry(Strings.cancelLabel, -1), null);
	}

	public static void showDefaultDialog()
	{
		showAlert(Strings.defaultAlertText);
	}

	public static String formatRange(int firstAmount, int secondAmount, boolean plural)
	{
		String text = "";
		if (firstAmount > 0)
		{
			// An amount of 0 or less is left out, so two such amounts give an empty string.
			text += GameCanvas.formatNumber(firstAmount);
			text += plural ? Strings.firstCurrency : Strings.firstCurrencyAlt;
		}
		// (1500, 20, true) gives "1.500" + firstCurrency + " - 20" + secondCurrency. The separator
		// appears only when both amounts are shown.
		if (secondAmount > 0)
		{
			if (firstAmount > 0)
				text += " - ";
			text += GameCanvas.formatNumber(secondAmount);
			text += Strings.secondCurrency;
		}
		return text;
	}

	public static String formatNumber(int value)
	{
		String text = "";
		// len is only an upper bound for the loop; the value < 1000 check ends it. 1234567 builds
		// ".567", then ".234.567", then "1.234.567"; 0 gives "0".
		int len = value / 1000 + 1;
		for (int i = 0; i < len; i++)
		{
			if (value < 1000)
			{
				text = value + text;
				break;
			}
			int rest = value % 1000;
			// Each group below the top one is padded to three digits, so 1005 gives "1.005".
			if (rest == 0)
				text = ".000" + text;
			else if (rest < 10)
				text = ".00" + rest + text;
			else if (rest < 100)
				text = ".0" + rest + text;
			else
				text = "." + rest + text;
			value /= 1000;
		}
		return text;
	}

	public final void commandAction(Command command, Displayable screen) {

		// A List selection, or a null command, ends a selection list, and screen is cast to List.
		// Any choice other than the first turns IconGridScreen on and enters it, and the canvas is
		// shown again in full screen mode.
		if(command != null && command != List.SELECT_COMMAND)
		{
			if (command == null)
			{
				if(currentScreen == LoginScreen.instance)
					IconGridScreen.getInstance().enter();
				else
					BattleManager.getInstance().resume();
				Display.getDisplay(Globals.midlet).setCurrent(this);
				this.setFullScreenMode(true);
			}
		}
		else
		{
			if (((List) screen).getSelectedIndex() != 0)
			{
				IconGridScreen.enabled = true;
				IconGridScreen.getInstance().enter();
			}
			Display.getDisplay(Globals.midlet).setCurrent(this);
			this.setFullScreenMode(true);
		}

		// The soft Commands then raise the same pressed flags as the soft keys, slots 12 and 13.
		if(command == leftSoftCommand)
			keyPressedFlags[12] = true;
		else if(command == rightSoftCommand)
			keyPressedFlags[13] = true;
	}

	public static boolean isTouchInside(int x, int y, int w, int h)
	{
		// A touch counts only while the pointer is down, or in the frame it was released.
		if (pointerDown || pointerReleasedFlag)
			return isPointInRect(x, y, w, h);
		return false;
	}

	public static boolean isPointInRect(int x, int y, int w, int h)
	{
		// Both edges count, so the area is w + 1 by h + 1 pixels; a point at x + w is inside.
		if (pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h)
			return true;
		return false;
	}

	public static void showChoiceDialog(int firstAmount, int secondAmount, Action firstAction, Action secondAction, Action cancelAction)
	{
		java.util.Vector options = new java.util.Vector();
		String text = "";
		// Each positive amount adds an entry. When only one amount is positive its label is the
		// yes label; otherwise each entry is labelled with its currency name.
		if (firstAmount > 0)
		{
			options.addElement(new MenuEntry(secondAmount <= 0 ? Strings.yesLabel : Strings.firstCurrency, firstAction));
			text = " " + firstAmount + Strings.firstCurrency;
		}
		if (secondAmount > 0)
		{
			options.addElement(new MenuEntry(firstAmount <= 0 ? Strings.yesLabel : Strings.secondCurrency, secondAction));
			text = " " + secondAmount + Strings.secondCurrency;
		}
		// One entry gives the single-option prompt with that amount; two entries give the
		// two-option prompt listing both amounts.
		if (options.size() == 1)
			text = Strings.singleOptionPrompt + text + " " + Strings.noLabel + " ?";
		else
			text = Strings.twoOptionPrompt + " \n" + firstAmount + Strings.firstCurrency + " - " + secondAmount + " " + Strings.secondCurrency;

		// Without a cancel action the default option closes the dialog
		if (cancelAction == null)
			options.addElement(GameCanvas.defaultOption);
		else
			options.addElement(new MenuEntry(Strings.noLabel, cancelAction));
		GameCanvas.showDialog(text, options);
	}

	public static int currentSeconds()
	{
		// Whole seconds since the epoch, cut to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static int getPressDeltaX()
	{
		// Positive when the pointer has moved left of the press point; getPressDeltaY is positive
		// for an upward move.
		return pressX - pointerX;
	}

	public static int getPressDeltaY()
	{
		return pressY - pointerY;
	}

	public static boolean isInMainScreen()
	{
		// True only when there is no popup or sub screen, none of the listed screens is current,
		// GameState2 is neither blocking nor loading, and the board is not shown during a paused
		// match.
		if (popup == null && subScreen == null && currentScreen != ScreenRouter.instance && currentScreen != ShopScreen.getInstance() && currentScreen != ItemTarget.instance && currentScreen != Fonts.instance && currentScreen != RoundState.instance && currentScreen != MenuScreen.instance && currentScreen != IconGridScreen.instance && currentScreen != GameState.instance && currentScreen != OverlayScreen.instance && !GameState2.blocking && !GameState2.loading && currentScreen != Sprite.instance && (currentScreen != BoardScreen.instance || !MatchScreen.paused))
			return true;
		return false;
	}

	/**
	 * Ends the run loop after its current frame.
	 */
	public static void stop()
	{
		running = false;
	}

	/**
	 * Drops the layers a changed scene no longer needs (popup, open dialog, sub screen) and the
	 * input read for the old one.
	 */
	public final void close()
	{
		closePopup();
		subScreen = null;
		dialogOverlay = null;
		clearKeyPressed();
	}

	/**
	 * After the model changed under the current screen: the wait dialog closes, stale presses are
	 * dropped and the frame is drawn again.
	 */
	public static void refresh()
	{
		closePopup();
		clearKeyPressed();
		if (instance != null)
			instance.repaint();
	}

	/**
	 * A press is read once, like consumeKeyPressed.
	 */
	public static boolean isKeyPressed(int key)
	{
		return consumeKeyPressed(key);
	}

	/**
	 * A wait dialog with no entry to close it: the server's answer replaces it.
	 */
	public static void showChoiceDummy()
	{
		GameCanvas.dialogs.show(Strings.defaultAlertText, null, null);
	}

	public static void addIconEffect(int i, int x, int y, int icon)
	{
		effects.addElement(new StatPopup(x, y, i, null, 0, icon));
	}

	/**
	 * A choice the player has to make: only the given entries, no default entry.
	 */
	public static void showChoice(String title, java.util.Vector entries)
	{
		GameCanvas.dialogs.show(title, null, entries);
	}

	public static void showQuestion(String body, int command, Layout layout)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.yesLabel, command, layout));
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(body, entries);
	}

	/**
	 * A prompt with one entry, which sends the command to the layout (the current screen when
	 * null).
	 */
	public static void showPrompt(String body, int command, Layout layout)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.confirmLabel, command, layout));
		GameCanvas.showDialog(body, entries);
	}

	public static void showYesNo(String body, int command)
	{
		java.util.Vector entries = new java.util.Vector();
		entries.addElement(new MenuEntry(Strings.yesLabel, command));
		entries.addElement(GameCanvas.defaultOption);
		GameCanvas.showDialog(body, entries);
	}

	public static String[] loadDataStrings()
	{
		try
		{
			char[] path = { '/', 'G', 'a', 'm', 'e', 'v', 'n', '2', '4', 'h', '/', 'd', 'a', 't', 'a', '/', 'h', '2'};
			// Same layout as loadPoohStrings, read through InvertingInputStream2, but any
			// Throwable is rethrown unchanged through sneakyThrow.
			DataInputStream stream = new DataInputStream(new InvertingInputStream2(GameCanvas.class.getResourceAsStream(new String(path))));
			String[] strings = new String[stream.readUnsignedShort()];
			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = stream.readUTF();
			}
			stream.close();
			return strings;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows the original exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is erased, so the cast checks nothing and the original exception, checked or not,
		// propagates. The RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
