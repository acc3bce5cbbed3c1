/*
 * Runs the farm screen: it lays a land's plots onto a tile map, keeps the land's seed, tool,
 * stored and sold item lists in shared statics, and turns soft keys, popup menus, key presses and
 * taps into Controller requests or into avatar actions on a plot. A land opens with setFlag, which
 * calls Controller.move with the land id; setFlagOpen then stores the land's data, may widen and
 * reload the map, places unit slots and units, and calls buildPlots. Each frame, update plays the
 * running action and ticks plot growth once a second, and it runs updateInput while this is the
 * current screen. An avatar action begins in setMode, which walks the avatar to a plot; update
 * animates it, finishAction applies its result and processQueue starts the next deferred Action.
 * Most state is static and is also changed by the static methods, while getInstance creates the
 * screen on first use and returns it afterwards.
 */
package Pooh;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plot, item and unit lists are static and are changed by the static methods below as well as by
 * the instance; the instance fields hold the soft-key entries and the progress of walks and avatar
 * actions.
 */
public final class LandScreen extends Layout {
   /**
    * Filled lazily by getInstance.
    */
   public static LandScreen instance;
   /**
    * Compared with Globals.player.objectId to tell the owner's land from a visit; clearing,
    * collecting, slot pickup, the storage entry and the gift screen all check it.
    */
   public static int landId;
   private String landName;
   /**
    * One ConstructionSprite per plot, in the order findPlotIndex numbers cells: group * 12 + cell.
    * The index equal to plots.size() is the buy-land marker cell. addItem sets this to null for
    * item ids 50 to 100.
    */
   public static Vector plots;
   /**
    * Seeds, that is items with an animation entry in GameData. plantItem sends one to a plot, and
    * onItemDropped takes one away per planting and drops the entry at zero.
    */
   private static Vector landItems;
   /**
    * Items looked up through findItemDef; their kind and category decide which menu lists them,
    * for example kind 5 as feed and category 0 as plot tools.
    */
   public static Vector playerItems;
   /**
    * Products kept for selling; harvestPlot and emptyHarvestBox add to an existing entry with the
    * same item id before creating a new one.
    */
   public static Vector soldItems;
   /**
    * Harvested goods and unit products, merged by item id the same way; removeItem drops a whole
    * entry at once.
    */
   public static Vector storedItems;
   /**
    * One Destination per unit kind of slot 1, in map pixels and keyed by the kind; fillSpawnRow
    * fills it and updateCursor matches the avatar's column against it. slot2Spots does the same
    * for slot 2.
    */
   public static Vector slot1Spots;
   public static Vector slot2Spots;
   /**
    * Units on the land. setFlagOpen replaces it only when the current map is neither 24 nor 53 and
    * the list is empty.
    */
   public static Vector landObjects = new Vector();
   /**
    * Thrown food sprites still in play; spawnEffects and the unit menu subtract a queue's size
    * from the held count.
    */
   public static Vector[] foodQueues = new Vector[2];
   public static Image[] tileImages;
   public static String pendingText;
   public static Image buyLandIcon;
   public static Image coinIcon;
   /**
    * Must be true for updateCursor to run each frame.
    */
   public static boolean running;
   public static Image focusIcon;
   public static SpriteSheet cutButton;
   public static SpriteSheet wgButton;
   public static SpriteSheet mButton;
   public static SpriteSheet tcButton;
   public static SpriteSheet cutIcon;
   public static SpriteSheet iBButton;
   /**
    * Top-left tile of each of the four plot groups, set by placeLand from the map's entry points.
    */
   public Destination[] plotGrid;
   public static int mapWidth;
   public static int mapHeight;
   /**
    * Entry 0 is compared with tile ids when laying out plots, and entries 1 to 4 are plot frames
    * set through setPlotFrame. plotFramesAlt serves level 2 plots.
    */
   private byte[] plotFrames = new byte[]{33, 34, 35, 36, 37};
   private byte[] plotFramesAlt = new byte[]{33, 120, 121, 122, 123};
   /**
    * Actions deferred by queueAction while an avatar action runs; processQueue starts the first
    * one each time finishAction ends an action.
    */
   private Vector pendingActions = new Vector();
   /**
    * Set while command 10 steps through units needing care; it stops updateCursor and makes
    * processQueue resume the scan.
    */
   public static boolean searching;
   public static boolean allowSell;
   /**
    * Tile of the plot under the cursor, or -1 in both coordinates when the avatar faces no plot.
    */
   public static Destination cursorPlot;
   public static Destination labelPos;
   public static Destination exitPoint;
   public static Destination spawnPoint;
   /**
    * -1 when idle, otherwise the row of frameTable to play. finishAction clears the plot in mode 0
    * and waters it in mode 1, and setMode aims at the current target instead of a plot in mode 4.
    */
   public static byte actionMode;
   /**
    * Frame picked from frameTable each update while an action runs.
    */
   public static byte frameIndex;
   /**
    * Tile the running action works on; finishAction finds the plot by these coordinates.
    */
   private Destination selectedPlot;
   /**
    * Steps 0, 2, 4, 6, 8 and wraps, so it reads the even columns of a frameTable row.
    */
   private int animTick;
   /**
    * 12 cells per group, set in the static block, laid out as columns of groupRows (4) cells, so
    * each group is three columns wide.
    */
   private static int groupSize;
   private static int groupRows;
   /**
    * Item id passed to setMode, or -1 for a plain action; finishAction changes the plot itself
    * only when it is -1.
    */
   public static int selectedAction;
   /**
    * Plot index of the key cursor used while picking plots; -1 turns key navigation and the cursor
    * drawing for it off.
    */
   public static int cursorIndex;
   /**
    * Counts updates while an action runs; the action ends when it passes 10, on the eleventh
    * update.
    */
   private int animCounter;
   /**
    * Time of the last land reload on maps 24 or 53; update asks again after 300 seconds.
    */
   private long lastTouchTime;
   /**
    * Wall-clock time of the last one-second tick that grows plots and counts down cooldownSeconds.
    */
   private long lastTickTime;
   /**
    * Frames since the last speech-bubble tip; a tip is tried once it passes 250.
    */
   private static int tipTimer;
   /**
    * One row per action mode with ten columns; update reads it with animTick.
    */
   private static final byte[][] frameTable;
   private static MenuEntry plotEntry;
   private static MenuEntry defaultMenu;
   private static MenuEntry confirmEntry;
   private static MenuEntry inputEntry;
   private static MenuEntry targetEntry;
   private static MenuEntry closeEntry;
   private static MenuEntry menuEntry;
   private static MenuEntry slotEntry;
   public static FarmHud farmHud;
   /**
    * Entries of the main menu that menuEntry (command 1) opens.
    */
   public Vector menuCommands = new Vector();
   /**
    * Left soft-key entry; processKeys hands this and the next two entries to the base class each
    * frame.
    */
   public MenuEntry primaryEntry;
   public MenuEntry secondaryEntry;
   public MenuEntry pointerEntry;
   public MovingUnit selectedUnit;
   /**
    * True while startMode's plot picking runs; taps then choose plots instead of walking, and a
    * release does not activate pointerEntry.
    */
   private boolean pickingPlot = false;
   /**
    * In multi mode the picked plots are growing ones worked with tools; otherwise they are empty
    * or finished ones.
    */
   private boolean multiMode = false;
   /**
    * Mode given to startMode, or -1; any other value stops updateCursor and makes arrival at a
    * plot work through pendingPlots.
    */
   public static int pendingMode;
   MovingUnit activeEffect;
   /**
    * Start of the current animation pulse in tenths of a second, or -1 before the action has begun
    * at its plot.
    */
   private long pulseStart = -1L;
   /**
    * Set while a finger is down on a plot cell, so updateCursor leaves the cursor alone meanwhile.
    */
   public static boolean inputLocked;
   /**
    * Set when the avatar is sent walking; updateInput acts once the avatar stands still on its
    * target.
    */
   private boolean pendingCheck;
   /**
    * Picked plots, each a Destination of tile coordinates keyed by plot index; the first is
    * visited next. A plot's showIcon flag keeps it from being added twice.
    */
   private Vector pendingPlots = new Vector();
   /**
    * Set by a press on a plot cell so the matching release is handled.
    */
   private boolean touchOnPlot = false;
   /**
    * Counts 0 to 7; half of it, 0 to 3, bobs the cursor image down and up.
    */
   private int drawFrame = 0;
   public static byte mapKind;
   /**
    * Columns repeated at the exit column when setFlagOpen widens the map; extraRows is the count
    * repeated at the spawn column.
    */
   public static byte extraCols;
   public static byte extraRows;
   public static boolean needsRebuild;
   /**
    * Avatar position put back after the next land data arrives; -1 means none.
    */
   public static int restoreX;
   public static int restoreY;
   /**
    * Seconds left on the countdown shown in the gift screen's second tab; update lowers it once a
    * second and onSoftKey 2 starts message 92 only at zero.
    */
   public static int cooldownSeconds;
   public static short buyLandCount;
   /**
    * Read by setFlagOpen: false skips all layout work for that arrival, and it is set back to true
    * afterwards.
    */
   private boolean loadPending = true;
   /**
    * Position in landObjects where the next care scan of command 10 starts.
    */
   private int scanIndex = 0;

   /**
    * Creates the screen on the first call and returns the same one after; the constructor empties
    * the food queues.
    */
   public static LandScreen getInstance() {
      if (instance == null) {
         instance = new LandScreen();
      }

      return instance;
   }

   public final void onEnter() {
      super.onEnter();
   }

   /**
    * Opens a land: the own one on event 10, after its map has come again. With reload false the
    * land is laid out anew on that map when it arrives; with reload true it is only refreshed.
    */
   public final void load(int id, boolean reload) {
      // needsRebuild forces the full map rebuild in setFlagOpen even on maps 24 and 53, and
      // setFlag(id, true) keeps loadPending set so the layout runs at all.
      needsRebuild = !reload;
      this.setFlag(id, true);
   }

   /**
    * Public entry to the private setMode.
    */
   public final void startAction(byte mode, short action) {
      this.setMode(mode, action);
   }

   /**
    * Lets helper action classes run the private onPlotSelected.
    */
   static void selectPlot(LandScreen screen, ConstructionSprite plot) {
      screen.onPlotSelected(plot);
   }

   /**
    * Entries of the screen shown over the land (the shop) go to onSoftKey. Here soft keys and
    * dialog answers go to onMenuAction, except the soft-key commands 10 to 50.
    */
   public final void handleCommand(int command, int index) {
      // Commands 0 to 9 come from this screen's own entries (plotEntry, defaultMenu, confirmEntry,
      // inputEntry and the rest), and 51 and up are dialog answers and slot pickups.
      if (GameCanvas.currentScreen != this || command > 9 && command < 51) {
         this.onSoftKey(command);
      } else {
         this.onMenuAction(command, index);
      }
   }

   /**
    * Popup menus pass the entry's value first and its command second.
    */
   public final void handleAction(int index, int command) {
      this.onCommand(command, index);
   }

   /**
    * The left soft key runs primaryEntry, the right one secondaryEntry and fire pointerEntry.
    */
   public final void processKeys() {
      this.leftCommand = this.primaryEntry;
      this.rightCommand = this.secondaryEntry;
      this.thirdCommand = this.pointerEntry;
      super.processKeys();
   }

   /**
    * Guarded by cutIcon so the bundle is read once. Sizes are base pixels times pixelScale; with
    * pixelScale 2 the cut sheet uses 48 by 48 frames. The bundle is released after loading.
    */
   public static void loadAssets() {
      if (cutIcon == null) {
         ImageBundle.load(Strings.assetsKey);
         buyLandIcon = ImageBundle.loadImage("buyLand");
         cutIcon = SpriteSheet.load("cut", 24 * Layout.pixelScale, 24 * Layout.pixelScale);
         cutButton = SpriteSheet.load("vp", 16 * Layout.pixelScale, 16 * Layout.pixelScale);
         tileImages = new Image[2];
         tileImages[0] = ImageBundle.loadImage("w");
         tileImages[1] = ImageBundle.loadImage("g");
         wgButton = SpriteSheet.load("wg", 13 * Layout.pixelScale, 9 * Layout.pixelScale);
         mButton = SpriteSheet.load("m", 27 * Layout.pixelScale, 17 * Layout.pixelScale);
         tcButton = SpriteSheet.load("tc", 13 * Layout.pixelScale, 13 * Layout.pixelScale);
         focusIcon = ImageBundle.loadImage("focus");
         ImageBundle.release();
      }
   }

   /**
    * The numbers are onMenuAction cases: 0 opens the plot menu through onPlotTouched, 7 the farm
    * menu, 2 the unit menu and 3 the feed menu. defaultMenu becomes the left soft key.
    */
   public final void initCommands() {
      plotEntry = new MenuEntry(Strings.allTitle, 0);
      defaultMenu = new MenuEntry(Strings.backTitle, 7);
      confirmEntry = new MenuEntry(null, 2);
      inputEntry = new MenuEntry(null, 3);
      this.primaryEntry = defaultMenu;
   }

   /**
    * Food queues are shared statics, so creating the instance resets them.
    */
   public LandScreen() {
      foodQueues[0] = new Vector();
      foodQueues[1] = new Vector();
      this.initCommands();
      ImageBundle.load(Strings.assetsKey);
      coinIcon = ImageBundle.loadImage("coin");
      iBButton = SpriteSheet.load("iB", 9 * Layout.pixelScale, 13 * Layout.pixelScale);
      ImageBundle.release();
      // buildMenus appends to menuCommands, which is still empty here.
      this.buildMenus();
      loadAssets();
      // targetEntry (8) ends a care scan and closeEntry (9) moves it on to the next unit;
      // menuEntry (1) opens menuCommands, and slotEntry's command and value are set by
      // updateCursor before use.
      targetEntry = new MenuEntry(Strings.giftTitle, 8);
      closeEntry = new MenuEntry(Strings.nextTitle, 9);
      menuEntry = new MenuEntry(Strings.menuTitle, 1);
      slotEntry = new MenuEntry(Strings.storageTitle, 55, 0);
      new MenuEntry(Strings.nextTitle, 16, this);
      new MenuEntry(Strings.goTitle, 18, this);
   }

   /**
    * Lists held feed items (kind 5) of category 4 or 101; choosing one runs a TypedItemAction of
    * type 4. Reached through inputEntry, which updateCursor offers when no unit is targeted and
    * its tile check near the avatar succeeds.
    */
   private void showFeedMenu() {
      Vector entries = new Vector();

      for(int i = 0; i < playerItems.size(); ++i) {
         ActionState item = (ActionState)playerItems.elementAt(i);
         ItemDef def = findItemDef(item.itemId);
         if (def.kind == 5 && (def.category == 4 || def.category == 101)) {
            entries.addElement(new GraphicItem(def.name, new TypedItemAction((byte)4, item), def));
         }
      }

      showMenu(entries);
   }

   /**
    * Entries built with this as listener carry command numbers that onCommand handles (21 to 26
    * and 10). Each call appends, so the list grows on every call.
    */
   private void buildMenus() {
      this.menuCommands.addElement(ChatConfig.getInstance().chatEntry);
      MenuEntry entry = new MenuEntry(Strings.hideTitle, 20);
      this.menuCommands.addElement(entry);
      this.menuCommands.addElement(new MenuEntry(Strings.storageTitle, 21, this));
      this.menuCommands.addElement(new MenuEntry(Strings.items, 22, this));
      this.menuCommands.addElement(new MenuEntry(Strings.shopTitle, 23, this));
      this.menuCommands.addElement(new MenuEntry(Strings.countPrefix, 24, this));
      this.menuCommands.addElement(new MenuEntry("Cho gà ăn", 25, this));
      this.menuCommands.addElement(new MenuEntry("Cho cá ăn", 26, this));
      this.menuCommands.addElement(new MenuEntry("Giúp vật nuôi", 10, this));
   }

   /**
    * Each entry carries its landItems index i, which stays the same when items without an
    * animation are skipped.
    */
   private static void showInventoryMenu() {
      Vector entries = new Vector();

      for(int i = 0; i < landItems.size(); ++i) {
         ActionState item = (ActionState)landItems.elementAt(i);
         if (GameData.findAnimation(item.itemId) != null) {
            entries.addElement(new TypeButton(item.name + "(" + item.count + ")", i, item));
         }
      }

      showMenu(entries);
   }

   /**
    * Fire on the cursor plot. An index equal to plots.size() is the buy-land marker cell and
    * switches screens; -1 and larger indices do nothing. A finished plot (stage 5) is collected, a
    * cleared empty plot offers the seed menu, and every other plot goes to onPlotSelected.
    */
   private void onPlotTouched() {
      int index = this.findPlotIndex(cursorPlot.x, cursorPlot.y);
      if (index - plots.size() == 0) {
         GameCanvas.showChoiceDummy();
         Controller.getInstance().changeScreen(landId);
      } else {
         if (index >= 0 && index < plots.size()) {
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
            if (plot.stage == 5) {
               this.collectPlot();
               return;
            }

            // Frame index 1 is the one finishAction's mode 0 (clearing) gives a plot, so only
            // cleared empty plots can be seeded; empty plots still at frame 2 fall through to
            // onPlotSelected.
            if (plot.buildingId == -1 && (plot.level == 1 && plot.frame == this.plotFrames[1] || plot.level == 2 && plot.frame == this.plotFramesAlt[1])) {
               if (landItems.size() == 0) {
                  GameCanvas.showAlert(Strings.noWeapon);
               } else if (actionMode == -1) {
                  Vector entries = new Vector();
                  int current = this.findPlotIndex(cursorPlot.x, cursorPlot.y);
                  ConstructionSprite currentPlot = (ConstructionSprite)plots.elementAt(current);
                  ConstructionSprite previousPlot = null;
                  if (current > 0) {
                     previousPlot = (ConstructionSprite)plots.elementAt(current - 1);
                  }

                  for(int i = 0; i < landItems.size(); ++i) {
                     ActionState item = (ActionState)landItems.elementAt(i);
                     if (GameData.findAnimation(item.itemId) != null) {
                        entries.addElement(new TypedItemEntry(item.name + "(" + item.count + ")", i, item));
                     }
                  }

                  // Only the owner may clear the first plot of a row or one below the previous plot's level.
                  if (landId == Globals.player.objectId && (currentPlot.level == 1 && current == 0 || current > 0 && currentPlot.level < previousPlot.level)) {
                     entries.addElement(new IconMenuItem2(Strings.clearLabel));
                  }

                  showMenu(entries);
               }

            } else {
               this.onPlotSelected(plot);
            }
         }
      }
   }

   /**
    * Yes and No send 51 and 52, which onMenuAction turns into an act request and a land reload.
    */
   public static void showConfirm(String text) {
      Vector options = new Vector();
      options.addElement(new MenuEntry(Strings.yesLabel, 51));
      options.addElement(new MenuEntry(Strings.noLabel, 52));
      options.addElement(GameCanvas.defaultOption);
      GameCanvas.showDialog(text, options);
   }

   /**
    * Runs the action at once when idle; otherwise appends it, and processQueue runs the deferred
    * ones later in order, one per finished action.
    */
   private void queueAction(Action action) {
      if (actionMode != -1) {
         this.pendingActions.addElement(action);
      } else {
         action.execute();
      }
   }

   /**
    * Uses the first category 0 tool of the requested kind and queues a StartWorkAction for it.
    * Returns false and shows an alert when none is held. Example: holding kinds 2, 7, 7 and asking
    * for 7 uses the second item.
    */
   private boolean startWork(int plotIndex, int kind) {
      boolean started = false;

      for(int i = 0; i < playerItems.size(); ++i) {
         ItemDef def = findItemDef(((ActionState)playerItems.elementAt(i)).itemId);
         if (def.category == 0 && def.kind == kind) {
            this.queueAction(new StartWorkAction(this, def, plotIndex));
            started = true;
            break;
         }
      }

      if (!started) {
         GameCanvas.showAlert(Strings.noTarget);
      }

      return started;
   }

   /**
    * plot is the sprite passed in, while the clear option and the work index come from the cursor
    * tile through findPlotIndex.
    */
   private void onPlotSelected(ConstructionSprite plot) {
      int index = this.findPlotIndex(cursorPlot.x, cursorPlot.y);
      ConstructionSprite currentPlot = (ConstructionSprite)plots.elementAt(index);
      ConstructionSprite previousPlot = null;
      if (index > 0) {
         previousPlot = (ConstructionSprite)plots.elementAt(index - 1);
      }

      TextMenuItem clearItem = null;
      if (landId == Globals.player.objectId && (currentPlot.level == 1 && index == 0 || index > 0 && currentPlot.level < previousPlot.level)) {
         clearItem = new TextMenuItem(Strings.clearLabel);
      }

      // A frame of 36 equals plotFrames[3], the frame setPlotFrame gives dry level-1 plots.
      if (plot.buildingId != -1 && plot.stage < 6 && plot.frame == 36) {
         this.queueAction(new ConfirmPlotAction(this));
      }

      // Empty or spent plots get a PlotAction, behind a two-entry menu when clearing is allowed,
      // in which case nothing below runs.
      if (plot.buildingId == -1 || plot.stage >= 6) {
         PlotAction plotAction = new PlotAction(this, plot);
         if (clearItem != null) {
            Vector choices = new Vector();
            choices.addElement(new ConfirmMenuItem(Strings.confirmLabel, plotAction));
            choices.addElement(clearItem);
            showMenu(choices);
            return;
         }

         this.queueAction(plotAction);
      }

      // On a growing plot with items held, one need is worked in this order: left marker (tool
      // kind 7), right marker (kind 3), then progress below 80 (kind 2).
      if (plot.buildingId != -1 && plot.stage < 6 && index < plots.size() && playerItems.size() > 0) {
         if (plot.showLeftMarker) {
            this.startWork(index, 7);
         } else if (plot.showRightMarker) {
            this.startWork(index, 3);
         } else if (plot.progressPercent < 80) {
            this.startWork(index, 2);
         }
      }

      // The info menu opens only if nothing above has left an avatar action running.
      if (actionMode == -1) {
         Vector entries = new Vector();
         entries.addElement(new TitleMenuItem(Strings.infoTitle));
         if (landId == Globals.player.objectId) {
            entries.addElement(new IconMenuItem4(Strings.confirmLabel, new FarmPlotAction(this, plot)));
         }

         if (clearItem != null) {
            entries.addElement(clearItem);
         }

         for(int i = 0; i < playerItems.size(); ++i) {
            ActionState item = (ActionState)playerItems.elementAt(i);
            ItemDef def = findItemDef(item.itemId);
            // Category 0 tools: kind 3 is listed only while the right marker shows, kind 7 only
            // with the left marker, other kinds always. Each entry carries its playerItems index,
            // the index onCommand case 6 reads.
            if (def.category == 0 && (def.kind == 3 && plot.showRightMarker || def.kind == 7 && plot.showLeftMarker || def.kind != 3 && def.kind != 7)) {
               String label = def.name + "(" + item.count + ")";
               entries.addElement(new GraphicItem(label, i, def));
            }
         }

         showMenu(entries);
      }
   }

   /**
    * The popup is centred horizontally and offset by one scaled tile, plus a third on touch
    * devices. Example: tileSize 24 and pixelScale 2 give 48, or 64 with a pointer.
    */
   public static void showMenu(Vector entries) {
      int size = Display2.tileSize * Layout.pixelScale;
      if (GameCanvas.hasPointer) {
         size += size / 3;
      }

      ScrollMenu.getInstance().showPopup(entries, GameCanvas.centerX, size, size);
   }

   /**
    * Soft-key and menu commands 0 to 20. Most send a Controller request; start and flush are
    * paired with a message code. Case 2 uses message 92 when cooldownSeconds is zero and
    * request(0) otherwise, and case 20 removes the left soft key.
    */
   public final void onSoftKey(int key) {
      Controller controller;
      switch(key) {
      case 0:
         GameCanvas.showQuestion(Strings.quitPrompt, 1, this);
         return;
      case 1:
         Controller.getInstance().request((short)-1);
         ShopScreen.getInstance().close();
         return;
      case 2:
         ShopScreen.getInstance().close();
         if (cooldownSeconds == 0) {
            controller = Controller.getInstance();
            controller.start((byte)92);
            controller.flush();
            return;
         }

         Controller.getInstance().request(0);
         return;
      case 3:
         Controller.getInstance().fetch(1, 0);
         return;
      case 4:
         Controller.getInstance().fetch(1, 1);
         return;
      case 5:
         Controller.getInstance().fetchOther(1, 0);
         return;
      case 6:
         Controller.getInstance().fetchOther(1, 1);
         return;
      case 7:
         Controller.getInstance().sync(1);
         return;
      case 8:
         Controller.getInstance().ping(1);
         return;
      case 9:
         Controller.getInstance().trigger(1, 1);
         return;
      case 10:
         Controller.getInstance().trigger(1, 2);
         return;
      case 11:
         Controller.getInstance().request(1);
         return;
      case 12:
         GameCanvas.showOptionDialog(Strings.shopTitle, new ShopDialog());
         return;
      case 13:
         Controller.getInstance().sync(1, 1);
         return;
      case 14:
         Controller.getInstance().sync(1, 2);
         return;
      case 15:
         ItemTarget.getInstance().refresh(true);
         return;
      case 16:
         Controller.getInstance().act();
         return;
      case 17:
         controller = Controller.getInstance();
         controller.start((byte)95);
         controller.flush();
         return;
      case 18:
         getInstance().openShop();
         return;
      case 19:
         controller = Controller.getInstance();
         controller.start((byte)98);
         controller.flush();
         return;
      case 20:
         this.primaryEntry = null;
         break;
      default:
         break;
      }

   }

   /**
    * Menu commands with the chosen entry's value as index. Cases 2 to 4 need a targeted unit and
    * do nothing without one; the loops in cases 3 to 6 act only when index is a valid position in
    * their list.
    */
   public final void onCommand(int command, int index) {
      switch(command) {
      case 1:
         this.setMode((byte)1, selectedAction);
         return;
      case 2:
         if (Display2.currentTarget != null) {
            GameCanvas.refresh();
            Controller.getInstance().request(landId, ((MovingUnit)Display2.currentTarget).objectId);
            return;
         }
         break;
      case 3:
         if (Display2.currentTarget != null) {
            // The slot of the target's unit kind picks the food queue below.
            UnitInfo info = GameData.findUnit(findObject(((MovingUnit)Display2.currentTarget).objectId).kind);

            for(int i = 0; i < playerItems.size(); ++i) {
               if (index == i) {
                  // A unit of slot 1 draws from food queue 0 and any other slot from queue 1,
                  // matching the counts shown in the unit menu.
                  spawnEffects((ActionState)playerItems.elementAt(i), info.slot == 1 ? 0 : 1);
               }
            }

            return;
         }
         break;
      case 4:
         if (Display2.currentTarget != null) {
            for(int i = 0; i < playerItems.size(); ++i) {
               if (index == i) {
                  ActionState item = (ActionState)playerItems.elementAt(i);
                  this.queueItemAction(findItemDef(item.itemId), item.itemId, (MovingUnit)Display2.currentTarget);
               }
            }

            return;
         }
         break;
      case 5:
         for(int i = 0; i < landItems.size(); ++i) {
            if (i == index) {
               int plotIndex;
               // The buy-land marker index and anything past it plant nothing.
               if ((plotIndex = this.findPlotIndex(cursorPlot.x, cursorPlot.y)) >= plots.size()) {
                  return;
               }

               plantItem(i, plotIndex);
            }
         }

         return;
      case 6:
         for(int i = 0; i < playerItems.size(); ++i) {
            if (i == index) {
               ActionState item = (ActionState)playerItems.elementAt(i);
               if (item.count > 0) {
                  int plotIndex;
                  if ((plotIndex = this.findPlotIndex(cursorPlot.x, cursorPlot.y)) < plots.size() && playerItems.size() != 0) {
                     ItemDef def = findItemDef(item.itemId);
                     byte kind = def.kind;
                     // Kind 7 tools start no avatar action; kind 1 plays mode 2 and other kinds
                     // use their kind as the mode. The act request is sent in every case.
                     if (kind != 7) {
                        if (kind == 1) {
                           this.setMode((byte)2, def.id);
                        } else {
                           this.setMode(kind, (int)def.id);
                        }
                     }

                     Controller.getInstance().act(landId, plotIndex, def.id);
                  }
               } else {
                  GameCanvas.showAlert(Strings.cannotSell + item.name);
               }
            }
         }

         return;
      case 7:
         this.startMode(index);
         return;
      case 8:
         this.onMenuAction(5, -1);
         showInventoryMenu();
         return;
      case 9:
         this.multiMode = true;
         this.startMode(0);
         return;
      case 10:
         searching = true;

         // Walk the remaining land objects and focus the first one that needs attention.
         for(int i = this.scanIndex; i < landObjects.size(); ++i) {
            boolean found = false;
            MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
            // Checks each unit in this order: sick[1], sick[0], hungry unless Hero or Pet, then
            // health under 50. A match leaves scanIndex on that unit, so onMenuAction 9 steps past
            // it before scanning again.
            if (unit.sick[1]) {
               Display2.currentTarget = unit;
               Camera.getInstance().focus(unit.x * Layout.pixelScale, unit.y * Layout.pixelScale);
               Camera.followTarget = true;
               this.pointerEntry = new MenuEntry(Strings.talkTo, new ShowNextQuestAction(this, unit));
               this.primaryEntry = targetEntry;
               this.secondaryEntry = closeEntry;
               found = true;
            } else if (unit.sick[0]) {
               Display2.currentTarget = unit;
               Camera.getInstance().focus(unit.x * Layout.pixelScale, unit.y * Layout.pixelScale);
               Camera.followTarget = true;
               this.pointerEntry = new MenuEntry(Strings.talkTo, new ShowAlternateQuestAction(this, unit));
               this.primaryEntry = targetEntry;
               this.secondaryEntry = closeEntry;
               found = true;
            } else if (unit.hungry && !(unit instanceof Hero) && !(unit instanceof Pet)) {
               Display2.currentTarget = unit;
               Camera.getInstance().focus(unit.x * Layout.pixelScale, unit.y * Layout.pixelScale);
               Camera.followTarget = true;
               this.pointerEntry = new MenuEntry(Strings.helpTo, new ShowMatchingQuestAction(this, unit));
               this.primaryEntry = targetEntry;
               this.secondaryEntry = closeEntry;
               found = true;
            } else if (unit.healthPercent < 50) {
               Display2.currentTarget = unit;
               Camera.getInstance().focus(unit.x * Layout.pixelScale, unit.y * Layout.pixelScale);
               Camera.followTarget = true;
               this.pointerEntry = new MenuEntry(Strings.giftTo, new ShowTradeQuestAction(this, unit));
               this.primaryEntry = targetEntry;
               this.secondaryEntry = closeEntry;
               found = true;
            }

            if (found) {
               return;
            }

            ++this.scanIndex;
         }

         // No unit left: onMenuAction 8 ends the scan and resets scanIndex.
         this.onMenuAction(8, -1);
         GameCanvas.showAlert(Strings.noPlots);
         return;
      case 11:
         Controller.getInstance().trigger(0, 0);
         return;
      case 12:
         Controller controller = Controller.getInstance();
         controller.start((byte)85);
         controller.flush();
         return;
      case 13:
         // ping while the HUD has pending entries, sync otherwise.
         if (farmHud.pending > 0) {
            Controller.getInstance().ping(0);
            return;
         }

         Controller.getInstance().sync(0);
         return;
      case 14:
         Controller other = Controller.getInstance();
         other.start((byte)87);
         other.flush();
         return;
      case 20:
         GameCanvas.showChoiceDummy();
         BattleManager.instance().openPanel(8);
         break;
      case 21:
         refreshLists();
         return;
      case 22:
         this.showGiftMenu();
         return;
      case 23:
         rebuildMenus();
         return;
      case 24:
         showHud();
         return;
      case 25:
         showTypedItems((byte)1);
         return;
      case 26:
         showTypedItems((byte)4);
         return;
      default:
         return;
      }
   }

   /**
    * Enters plot picking: the key cursor starts at plot 0, the left soft key becomes command 5
    * (onMenuAction cancels picking) and updateCursor stops while pendingMode is set.
    */
   private void startMode(int mode) {
      cursorIndex = 0;
      this.primaryEntry = new MenuEntry(Strings.giftTitle, 5);
      this.secondaryEntry = null;
      Camera.followTarget = true;
      this.pointerEntry = null;
      this.pickingPlot = true;
      pendingMode = mode;
   }

   private void queueItemAction(ItemDef def, short itemId, MovingUnit unit) {
      this.queueAction(new ConfirmAction(this, def, itemId, unit));
   }

   /**
    * Throws up to three food sprites from the avatar, and no more than the held count minus
    * sprites already in that queue. Example: count 5 with 4 in play throws one; count 4 with 4 in
    * play shows the alert. The horizontal sign follows the avatar's facing, and each sprite goes
    * both to the queue and to Display2.effects.
    */
   protected static void spawnEffects(ActionState item, int queue) {
      int direction = ((PlayerSlot)Globals.player).facing == 0 ? 1 : -1;
      int active = foodQueues[queue].size();
      if (item.count - active <= 0) {
         GameCanvas.showAlert(Strings.allDeployed);
      } else {
         for(int i = 0; i < 3 && i < item.count - active; ++i) {
            ViewSprite sprite = new ViewSprite(((PlayerSlot)Globals.player).x, Globals.player.y - 40);
            ItemDef def = findItemDef(item.itemId);
            sprite.tag = item.itemId;
            sprite.delay = 2;
            sprite.timer = 2;
            sprite.frame = -(4 + MathUtil.randomInt(3));
            sprite.state = direction * (2 + MathUtil.randomInt(3));
            sprite.speed = Globals.player.y - 20 + MathUtil.randomInt(4) * 5;
            // Category 4 feed thrown while tile id 14 lies below the avatar gets different random
            // values.
            if (def.category == 4) {
               int cell = Display2.cellIndex(((PlayerSlot)Globals.player).x, Globals.player.y + 23);
               if (Display2.tileIds[cell] == 14) {
                  sprite.speed = 50 + MathUtil.randomInt(50);
                  sprite.state = direction * MathUtil.randomInt(3);
               }
            }

            sprite.view = new SpriteView(sprite);
            foodQueues[queue].addElement(sprite);
            Display2.effects.addElement(sprite);
         }
      }

   }

   /**
    * Floats the difference above a plot, or 30 pixels above unit when plot is null. Example: 10 to
    * 13 shows +3, and 10 to 7 shows -3 because the sign comes from the number. Skipped on map 25
    * and when nothing changed.
    */
   public static void showChangeText(int oldValue, int newValue, ConstructionSprite plot, MovingUnit unit) {
      if (Display2.mapId != 25 && oldValue != newValue) {
         String text = "";
         if (newValue - oldValue > 0) {
            text = text + "+";
         }

         int x;
         int y;
         if (plot != null) {
            x = plot.tileX * Display2.tileSize + Display2.tileSize / 2;
            y = plot.tileY * Display2.tileSize - Display2.tileSize / 2;
         } else {
            x = unit.x;
            y = unit.y - 30;
         }

         GameCanvas.addTextEffect(text + (newValue - oldValue), x, y, 0, -1);
      }
   }

   /**
    * Owner only: reports the cursor plot to Controller for collection.
    */
   private void collectPlot() {
      if (Globals.player.objectId == landId) {
         int index = this.findPlotIndex(cursorPlot.x, cursorPlot.y);
         Controller.getInstance().report(landId, index);
      }
   }

   /**
    * Sends the planting of landItems[itemIndex] on plotIndex; the local seed count is lowered by
    * onItemDropped, not here.
    */
   private static void plantItem(int itemIndex, int plotIndex) {
      if (GameCanvas.isLoading) {
         TutorialScreen.close();
      }

      ActionState item = (ActionState)landItems.elementAt(itemIndex);
      Controller.getInstance().report(landId, plotIndex, item.itemId);
   }

   /**
    * Maps a tile to a plot index: cell / groupRows is the column offset and cell % groupRows the
    * row offset from the group corner. Example: corner (10, 5) and tile (11, 7) is cell 6, so in
    * group 1 the index is 18. Returns -1 outside every group; indices at or past plots.size() are
    * cells without a plot.
    */
   private int findPlotIndex(int x, int y) {
      for(int group = 0; group < this.plotGrid.length; ++group) {
         for(int cell = 0; cell < groupSize; ++cell) {
            int cellX = this.plotGrid[group].x + cell / groupRows;
            int cellY = this.plotGrid[group].y + cell % groupRows;
            if (x == cellX && y == cellY) {
               return group * groupSize + cell;
            }
         }
      }

      return -1;
   }

   /**
    * Stops the avatar's current walk and aims it at a tile: mode 4 uses the targeted unit's pixel
    * position, other modes the cursor plot. The target is the tile's left edge at mid-height, one
    * tile further right when facing left. Example: tileSize 24, tile (3, 2): targetX 72 (96 facing
    * left), targetY 60.
    */
   private void setMode(byte mode, int action) {
      selectedAction = action;
      actionMode = mode;
      Globals.player.moveState = -1;
      Globals.player.pathStep = -1;
      Globals.player.targetIndex = -1;
      if (actionMode == 4) {
         this.selectedPlot = new Destination(Display2.currentTarget.x / Display2.tileSize, Display2.currentTarget.y / Display2.tileSize);
      } else {
         this.selectedPlot = new Destination(cursorPlot.x, cursorPlot.y);
      }

      Globals.player.targetY = this.selectedPlot.y * Display2.tileSize + Display2.tileSize / 2;
      Globals.player.targetX = this.selectedPlot.x * Display2.tileSize;
      if (((PlayerSlot)Globals.player).facing == GameState.facingLeft) {
         Globals.player.targetX += Display2.tileSize;
      }

   }

   /**
    * Places each plot sprite on its cell, numbered as in findPlotIndex, and redraws its tile
    * through refreshPlot. Of the cells past the last plot, the first gets the buy-land marker
    * (kind -3).
    */
   private void buildPlots() {
      for(int group = 0; group < this.plotGrid.length; ++group) {
         for(int cell = 0; cell < groupSize; ++cell) {
            int cellX = this.plotGrid[group].x + cell / groupRows;
            int cellY = this.plotGrid[group].y + cell % groupRows;
            if (group * groupSize + cell < plots.size()) {
               Display2.setCell(cellX, cellY);
               ConstructionSprite plot = (ConstructionSprite)plots.elementAt(group * groupSize + cell);
               plot.helperId = (short)(group * groupSize + cell);
               plot.tileX = cellX;
               plot.tileY = cellY;
               plot.x = cellX * Display2.tileSize + Display2.tileSize / 2;
               // x is the cell centre; y lies 18 pixels below the cell top.
               plot.y = cellY * Display2.tileSize + 18;
               this.refreshPlot(group * groupSize + cell);
               Display2.mapObjects.addElement(plot);
            } else {
               if (group * groupSize + cell == plots.size()) {
                  Display2.mapObjects.addElement(new MapEntity(-3, cellX * Display2.tileSize + 20, cellY * Display2.tileSize + 20, buyLandIcon.getWidth()));
                  Display2.setCell(cellX, cellY);
                  Display2.refreshObjects(Display2.mapObjects);
               }

               // The whole layout stops at the first free cell whose tile equals plotFrames[0],
               // and the remaining groups are not visited.
               if (Display2.tileIds[cellY * Display2.mapWidth + cellX] == this.plotFrames[0]) {
                  Display2.refreshObjects(Display2.mapObjects);
                  return;
               }

               // A free group corner gets tile 4 written into the map.
               if (cellX == this.plotGrid[group].x && cellY == this.plotGrid[group].y) {
                  Display2.tileIds[cellY * Display2.mapWidth + cellX] = 4;
               }
            }
         }
      }

      Display2.refreshObjects(Display2.mapObjects);
   }

   public final void update() {
      // Example: with actionMode 1, animTick 0, 2 and 4 give frame 2, and 6 and 8 give frame 3.
      this.animTick += 2;
      if (this.animTick >= 10) {
         this.animTick = 0;
      }

      if (actionMode != -1) {
         frameIndex = frameTable[actionMode][this.animTick];
         ++this.animCounter;
         if (this.animCounter > 10) {
            this.animCounter = 0;
            this.finishAction();
         }
      }

      // Reloads the land every 300 seconds while on map 24 or 53.
      if ((Display2.mapId == 24 || Display2.mapId == 53) && (System.currentTimeMillis() - this.lastTouchTime) / 1000L > 300L) {
         this.lastTouchTime = System.currentTimeMillis();
         this.setFlag(landId, true);
      }

      GameCanvas.mapScene.update();
      if (!searching && !inputLocked && pendingMode == -1 && running) {
         this.updateCursor();
      }

      // Once the avatar stands idle with an action set, the action starts: the pulse clock is set,
      // the avatar turns toward the plot and a tool marker (kind -2) is placed beside it for
      // finishAction to remove. A tile that is not a plot ends the action at once; mode 4 always
      // counts as a plot.
      if (actionMode != -1 && this.pulseStart == -1L && ((PlayerSlot)Globals.player).animState == 0) {
         this.pulseStart = System.currentTimeMillis() / 100L;
         int index = -1;
         if (this.selectedPlot != null) {
            index = this.findPlotIndex(this.selectedPlot.x, this.selectedPlot.y);
         }

         if (actionMode == 4) {
            index = 0;
         }

         if (this.selectedPlot.x * Display2.tileSize < ((PlayerSlot)Globals.player).x) {
            ((PlayerSlot)Globals.player).facing = GameState.facingLeft;
         } else {
            ((PlayerSlot)Globals.player).facing = 0;
         }

         Globals.player.lastFacing = ((PlayerSlot)Globals.player).facing;
         if (this.activeEffect != null) {
            this.activeEffect.paused = false;
            this.activeEffect = null;
         }

         if (index == -1) {
            this.finishAction();
         } else {
            MapEntity marker = new MapEntity(-2, ((PlayerSlot)Globals.player).x, Globals.player.y - 5, cutIcon.width);
            Display2.mapObjects.addElement(marker);
            int offset = 0;
            // In mode 0 the marker sits 5 pixels further out and 3 pixels higher.
            if (actionMode == 0) {
               offset = 5;
               marker.y = Globals.player.y - 8;
            }

            if (((PlayerSlot)Globals.player).facing == 0) {
               marker.x = ((PlayerSlot)Globals.player).x + 10 + offset;
            } else {
               marker.x = ((PlayerSlot)Globals.player).x - 10 - offset;
            }
         }
      }

      // Modes 0 to 2 flip the avatar between animState 6 and 0 each time more than two tenths of a
      // second pass, about every 0.3 seconds.
      if (this.pulseStart != -1L && (actionMode == 1 || actionMode == 0 || actionMode == 2) && System.currentTimeMillis() / 100L - this.pulseStart > 2L) {
         this.pulseStart = System.currentTimeMillis() / 100L;
         if (((PlayerSlot)Globals.player).animState == 6) {
            ((PlayerSlot)Globals.player).animState = 0;
         } else {
            ((PlayerSlot)Globals.player).animState = 6;
         }
      }

      // Every 251 frames on maps 24 or 53 one random unit gets a bubble listing its needs joined
      // by commas; a unit with none gets no bubble.
      if (Display2.mapId == 24 || Display2.mapId == 53) {
         if (landObjects.size() > 0) {
            ++tipTimer;
            if (tipTimer > 250) {
               tipTimer = 0;
               int pick = MathUtil.randomInt(landObjects.size());
               MovingUnit unit = (MovingUnit)landObjects.elementAt(pick);
               String tip = "";
               if (unit.sick[0]) {
                  tip = tip + Strings.tipSell;
               }

               if (unit.sick[1]) {
                  if (!tip.equals("")) {
                     tip = tip + ", ";
                  }

                  tip = tip + Strings.tipBuy;
               }

               if (unit.hungry) {
                  if (!tip.equals("")) {
                     tip = tip + ", ";
                  }

                  tip = tip + Strings.tipGift;
               }

               if (unit.healthPercent < 20) {
                  if (!tip.equals("")) {
                     tip = tip + ", ";
                  }

                  tip = tip + Strings.tipHunger;
               }

               if (!tip.equals("")) {
                  unit.bubble = new SpeechBubble(25, tip, (byte)0);
                  unit.bubble.setPosition(unit.x, unit.y - 45);
               }
            }
         }
      }

      // Compares whole seconds, so this block runs at most once per wall-clock second however fast
      // frames come.
      if (System.currentTimeMillis() / 1000L - this.lastTickTime / 1000L >= 1L) {
         if (cooldownSeconds > 0) {
            --cooldownSeconds;
         }

         this.lastTickTime = System.currentTimeMillis();

         for(int i = 0; i < plots.size(); ++i) {
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(i);
            // Only planted plots below stage 5 grow.
            if (plot.buildingId != -1 && plot.stage < 5) {
               plot.secondsGrown += 1L;
               // secondsGrown gains one per second and is compared with duration * 3600. Example:
               // duration 2 marks the plot stage 5 after 7200 ticks.
               if (GameData.findAnimation(plot.buildingId).duration * 60 * 60 - plot.secondsGrown <= 0L) {
                  plot.stage = 5;
               }
            }
         }

         // ActionHandler keeps its own copy of the countdown.
         ActionHandler.cooldownSeconds = cooldownSeconds;
      }

      // A screen over the farm (the shop, the store) runs this update too, but takes its own keys.
      if (GameCanvas.currentScreen == this) {
         this.updateInput();
      }
   }

   /**
    * Removes the tool markers, applies the action to the plot at selectedPlot, clears the action
    * state and runs processQueue.
    */
   private void finishAction() {
      for(int i = 0; i < Display2.mapObjects.size(); ++i) {
         if (((MapEntity)Display2.mapObjects.elementAt(i)).kind == -2) {
            Display2.mapObjects.removeElementAt(i);
            if (i > 0) {
               --i;
            }
         }
      }

      this.pulseStart = -1L;
      int index = -1;
      if (this.selectedPlot != null) {
         int y = this.selectedPlot.y;
         int x = this.selectedPlot.x;
         int count = plots.size();

         for(int i = 0; i < count; ++i) {
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(i);
            if (plot.tileX == x && plot.tileY == y) {
               index = i;
               break;
            }
         }
      }

      // No plot at the tile: the action ends without touching any plot, and selectedAction and
      // selectedPlot keep their values.
      if (index == -1) {
         actionMode = -1;
         ((PlayerSlot)Globals.player).animState = 0;
         Globals.player.moveState = 0;
         this.processQueue();
      } else {
         // Only plain actions, without an item, change the plot here.
         if (selectedAction == -1) {
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
            switch(actionMode) {
            // Clearing: cleared frame, stage 0 and the tile updated; Controller is told with -1
            // when something was planted.
            case 0:
               this.setPlotFrame(plot, 1);
               plot.stage = 0;
               Display2.tileIds[plot.tileY * Display2.mapWidth + plot.tileX] = (short)plot.frame;
               if (plot.buildingId != -1) {
                  Controller.getInstance().report(landId, index, -1);
               }

               plot.buildingId = -1;
               if (GameCanvas.isLoading) {
                  TutorialScreen.close();
               }
               break;
            // Watering: wet frame, dry cleared, tile updated and an act request with value 100
            // sent.
            case 1:
               this.setPlotFrame(plot, 4);
               plot.dry = false;
               Display2.tileIds[plot.tileY * Display2.mapWidth + plot.tileX] = (short)plot.frame;
               Controller.getInstance().act(landId, index, 100);
               break;
            default:
               break;
            }
         }

         selectedAction = -1;
         this.selectedPlot = null;
         actionMode = -1;
         Globals.player.moveState = 0;
         ((PlayerSlot)Globals.player).animState = 0;
         this.processQueue();
      }
   }

   /**
    * Called when an action ends: a running care scan comes first, then one deferred action, then
    * in multi mode the walk to the next picked plot.
    */
   private void processQueue() {
      if (searching) {
         this.onCommand(10, -1);
      } else if (this.pendingActions.size() > 0) {
         Action action = (Action)this.pendingActions.elementAt(0);
         action.execute();
         this.pendingActions.removeElement(action);
      } else {
         if (this.multiMode) {
            this.moveToPending();
         }

      }
   }

   /**
    * Looks at the tile 23 pixels ahead of the avatar at its y and sets cursorPlot and the fire
    * entry from that tile's kind: 51 for plot cells, 87 and 86 for the cells fillSpawnRow marks,
    * anything else for unit or tile interaction. Nothing happens on map 25.
    */
   private void updateCursor() {
      if (Display2.mapId != 25) {
         int probeX;
         if (((PlayerSlot)Globals.player).facing == GameState.facingLeft) {
            probeX = ((PlayerSlot)Globals.player).x - 23;
         } else {
            probeX = ((PlayerSlot)Globals.player).x + 23;
         }

         int cellX = probeX / Display2.tileSize;
         int cellY = Globals.player.y / Display2.tileSize;
         short cellKind = Display2.cellKinds[cellY * Display2.mapWidth + cellX];
         int index = this.findPlotIndex(cellX, cellY);
         // index <= plots.size() keeps the buy-land marker cell selectable. While clearing or
         // watering, fire has no entry.
         if (cellKind == 51 && index <= plots.size()) {
            cursorPlot.x = cellX;
            cursorPlot.y = cellY;
            if (actionMode != 0 && actionMode != 1) {
               this.pointerEntry = plotEntry;
            } else {
               this.pointerEntry = null;
            }
         } else if ((cellKind == 87 || cellKind == 86) && Globals.player.objectId == landId) {
            // The owner standing at a unit kind's slot may collect what those units made.
            Vector slots = cellKind == 87 ? slot1Spots : slot2Spots;
            cursorPlot.x = -1;
            cursorPlot.y = -1;

            for(int i = 0; i < slots.size(); ++i) {
               // Slots are matched by column only, slot.x being in pixels.
               if (((Destination)slots.elementAt(i)).x / Display2.tileSize == cellX) {
                  slotEntry.command = cellKind == 87 ? 55 : 56;
                  slotEntry.value = i;
                  this.pointerEntry = slotEntry;
                  return;
               }
            }
         } else {
            // Entries set by the branches above are dropped once the avatar leaves those tiles;
            // other entries stay.
            if (this.pointerEntry == plotEntry || this.pointerEntry == inputEntry || this.pointerEntry == slotEntry) {
               this.pointerEntry = null;
            }

            cursorPlot.x = -1;
            cursorPlot.y = -1;
            if (Display2.currentTarget == null) {
               boolean nearWater = false;
               int frontCell = Display2.cellIndex(((PlayerSlot)Globals.player).x + 12, Globals.player.y);
               int belowCell = Display2.cellIndex(((PlayerSlot)Globals.player).x, Globals.player.y + 12);
               if (Display2.tileIds[frontCell] == 100 && ((PlayerSlot)Globals.player).facing == 0 || Display2.tileIds[belowCell] == 14) {
                  nearWater = true;
                  this.pointerEntry = inputEntry;
               } else {
                  this.pointerEntry = null;
               }

               if (nearWater) {
                  return;
               }
            }

            // With a unit targeted, fire opens the unit menu (confirmEntry), and the right key
            // becomes the target's default entry unless it already holds something other than
            // menuEntry.
            if (Display2.currentTarget != null && this.pointerEntry == null) {
               if (this.secondaryEntry == null || this.secondaryEntry == menuEntry) {
                  this.secondaryEntry = Display2.defaultTarget;
               }

               this.pointerEntry = confirmEntry;
            }

            if (Display2.currentTarget == null) {
               this.secondaryEntry = menuEntry;
            }

            if (Display2.currentTarget == null && this.pointerEntry == confirmEntry) {
               this.pointerEntry = null;
            }

         }
      }
   }

   public final void updateInput() {
      // Arrival after a walk runs once when pendingCheck is set and the avatar stands idle exactly
      // on its target. With pendingMode -1 the walk came from a tap and onPlotTouched runs;
      // otherwise the first picked plot is worked and removed from pendingPlots, while break
      // arrival leaves the block with that entry still in the list.
      arrival:
      if (this.pendingCheck && ((PlayerSlot)Globals.player).animState == 0 && Globals.player.moveState == 0 && ((PlayerSlot)Globals.player).x == Globals.player.targetX && Globals.player.y == Globals.player.targetY) {
         this.pendingCheck = false;
         ((PlayerSlot)Globals.player).facing = 0;
         this.updateCursor();
         // Nothing happens on arrival while an avatar action runs, and pendingCheck is already
         // cleared by then.
         if (actionMode == -1) {
            if (pendingMode != -1) {
               if (this.pendingPlots.size() > 0 && pendingMode != -1) {
                  Destination target = (Destination)this.pendingPlots.elementAt(0);
                  ConstructionSprite plot = (ConstructionSprite)plots.elementAt(target.key);
                  plot.showIcon = false;
                  cursorPlot.x = plot.x / Display2.tileSize;
                  cursorPlot.y = plot.y / Display2.tileSize;
                  if (this.multiMode) {
                     // Multi mode: a ripe plot is collected and the walk moves on; otherwise a dry
                     // plot gets a confirm, markers are worked, and under 80 progress a kind 2
                     // item with id 111 or 112 is used. Only the confirm and the markers count as
                     // handled; without them the walk goes on.
                     if (plot.stage == 5) {
                        this.collectPlot();
                        this.moveToPending();
                     } else {
                        boolean handled = false;
                        if (plot.buildingId != -1 && plot.stage < 6 && plot.frame == 36) {
                           this.queueAction(new ConfirmPlotAction(this, plot));
                           handled = true;
                        }

                        if (plot.buildingId != -1 && plot.stage < 6) {
                           if (target.key >= plots.size()) {
                              break arrival;
                           }

                           if (plot.showLeftMarker && this.startWork(target.key, 7)) {
                              handled = true;
                           }

                           if (plot.showRightMarker && this.startWork(target.key, 3)) {
                              handled = true;
                           }

                           if (plot.progressPercent < 80) {
                              boolean used = false;

                              for(int i = 0; i < playerItems.size(); ++i) {
                                 ItemDef def = findItemDef(((ActionState)playerItems.elementAt(i)).itemId);
                                 if (def.kind == 2 && (def.id == 111 || def.id == 112)) {
                                    used = true;
                                    Controller.getInstance().act(landId, target.key, def.id);
                                    break;
                                 }
                              }

                              if (!used) {
                                 GameCanvas.showAlert(Strings.noPlant);
                              }
                           }
                        }

                        if (!handled) {
                           this.moveToPending();
                        }
                     }
                  } else if (plot.stage == 5) {
                     this.collectPlot();
                     this.moveToPending();
                  } else {
                     this.queueAction(new VisitPlotAction(this, plot));
                     this.queueAction(new RefreshItemAction(this, target));
                  }

                  this.pendingPlots.removeElement(target);
               }
            } else {
               pendingMode = -1;
               this.onPlotTouched();
            }
         }
      }

      // Key navigation over plot indices: cursorIndex % 12 is the cell in its group and % 4 its
      // row within a column. Example: index 13 is row 1; key 2 goes to 12 and stops there at row
      // 0, and key 6 goes to 17 if that plot exists.
      if (cursorIndex != -1) {
         if (GameCanvas.consumeKeyPressed(2)) {
            GameCanvas.keyHeldFlags[2] = false;
            int next = cursorIndex;
            if (cursorIndex % 12 % 4 != 0) {
               --next;
            }

            if (next >= 0) {
               cursorIndex = next;
            }
         } else if (GameCanvas.consumeKeyPressed(4)) {
            GameCanvas.keyHeldFlags[4] = false;
            int next = cursorIndex;
            next -= 4;
            if (next >= 0) {
               cursorIndex = next;
            }
         } else if (GameCanvas.consumeKeyPressed(6)) {
            GameCanvas.keyHeldFlags[6] = false;
            int next = cursorIndex;
            next += 4;
            if (next < plots.size()) {
               cursorIndex = next;
            }
         } else if (GameCanvas.consumeKeyPressed(8)) {
            GameCanvas.keyHeldFlags[8] = false;
            int next = cursorIndex;
            if (cursorIndex % 12 % 4 != 3) {
               ++next;
            }

            if (next < plots.size()) {
               cursorIndex = next;
            }
         } else if (GameCanvas.consumeKeyPressed(5)) {
            int tileSize = Display2.tileSize;
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(cursorIndex);
            if (plot.buildingId != -1 && plot.stage < 6) {
               if (this.multiMode) {
                  if (!plot.showIcon) {
                     this.pendingPlots.addElement(new Destination(plot.x / tileSize, plot.y / tileSize, cursorIndex));
                  }

                  plot.showIcon = true;
                  this.moveToPending();
               } else {
                  GameCanvas.showAlert(Strings.selectFirst);
               }
            } else if (!this.multiMode) {
               if (!plot.showIcon) {
                  this.pendingPlots.addElement(new Destination(plot.x / tileSize, plot.y / tileSize, cursorIndex));
               }

               plot.showIcon = true;
               this.moveToPending();
            } else {
               GameCanvas.showAlert(Strings.selectFirst);
            }
         }

         // The camera follows the key cursor while loadState is 0.
         if (GameCanvas.loadState == 0) {
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(cursorIndex);
            Camera.getInstance().focus(plot.x, plot.y);
         }
      }

      this.tapMarker();
      // Pointer coordinates plus the camera give scaled map pixels, and dividing by tileSize *
      // pixelScale gives the tile. Example: tileSize 24, pixelScale 2, world x 250 is column 5.
      if (GameCanvas.pointerPressedFlag) {
         int x = GameCanvas.pointerX + Camera.getInstance().x;
         int y = GameCanvas.pointerY + Camera.getInstance().y;
         int size = Display2.tileSize * Layout.pixelScale;
         // The bounds check keeps the cellKinds index inside the array.
         if (y / size * Display2.mapWidth + x / size >= 0 && y / size * Display2.mapWidth + x / size < Display2.cellKinds.length && Display2.cellKinds[y / size * Display2.mapWidth + x / size] == 51) {
            this.touchOnPlot = true;
            inputLocked = true;
            int index = this.findPlotIndex(x / size, y / size);
            // The buy-land marker's cell, just past the last plot, has no plot for the cursor.
            if (index >= 0 && index < plots.size()) {
               ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
               cursorPlot.x = plot.x / Display2.tileSize;
               cursorPlot.y = plot.y / Display2.tileSize;
            }
         }
      }

      if (this.touchOnPlot && GameCanvas.pointerReleasedFlag) {
         this.touchOnPlot = false;
         inputLocked = false;
         int x = GameCanvas.pointerX + Camera.getInstance().x;
         int y = GameCanvas.pointerY + Camera.getInstance().y;
         int size = Display2.tileSize * Layout.pixelScale;
         // A release on the tile already under the cursor runs the fire entry instead of walking.
         if (!this.pickingPlot && this.pointerEntry != null && cursorPlot != null && x / size == cursorPlot.x && y / size == cursorPlot.y) {
            this.pointerEntry.activate();
         } else if (y / size * Display2.mapWidth + x / size >= 0 && y / size * Display2.mapWidth + x / size < Display2.cellKinds.length && Display2.cellKinds[y / size * Display2.mapWidth + x / size] == 51 && this.findPlotIndex(x / size, y / size) >= 0 && this.findPlotIndex(x / size, y / size) < plots.size()) {
            int index = this.findPlotIndex(x / size, y / size);
            ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
            cursorPlot.x = plot.x / Display2.tileSize;
            cursorPlot.y = plot.y / Display2.tileSize;
            // In picking mode a tapped plot is added like the fire key does: multi mode takes
            // growing or finished plots, single mode empty, finished or spent ones, and other taps
            // show an alert. Clearing pointerReleasedFlag hides the release from later code.
            if (this.pickingPlot && index >= 0 && index < plots.size()) {
               cursorIndex = index;
               if (plot.buildingId != -1 && plot.stage != 5 && plot.stage < 6) {
                  GameCanvas.pointerReleasedFlag = false;
                  if (this.multiMode) {
                     if (!plot.showIcon) {
                        this.pendingPlots.addElement(new Destination(x / size, y / size, index));
                     }

                     plot.showIcon = true;
                     this.moveToPending();
                  } else if (plot.stage != 5) {
                     GameCanvas.showAlert(Strings.cannotUse);
                  }
               } else {
                  GameCanvas.pointerReleasedFlag = false;
                  if (this.multiMode && plot.stage != 5) {
                     GameCanvas.showAlert(Strings.mustUnlock);
                  } else {
                     if (!plot.showIcon) {
                        this.pendingPlots.addElement(new Destination(x / size, y / size, index));
                     }

                     plot.showIcon = true;
                     this.moveToPending();
                  }
               }
            } else {
               // pressX and pointerX move one scaled tile left, and with pendingMode -1 arrival
               // runs onPlotTouched.
               GameCanvas.pressX = GameCanvas.pointerX -= Display2.tileSize * Layout.pixelScale;
               this.pendingCheck = true;
               // The walk to the shifted point: the tile left of the plot, which the avatar faces
               // once it stands there.
               Globals.player.moveTo((GameCanvas.pointerX + Camera.getInstance().x) / Layout.pixelScale, y / Layout.pixelScale);
            }
         }
      }

      // On maps 24 and 53, fire falls back to the left soft-key entry when it has no entry of its
      // own.
      if (GameCanvas.keyPressedFlags[5] && (Display2.mapId == 24 || Display2.mapId == 53) && this.primaryEntry != null && this.pointerEntry == null) {
         this.primaryEntry.activate();
      }

      super.updateInput();
      GameCanvas.mapScene.flush();
      if (actionMode == -1) {
         Globals.player.refreshPath();
      }

   }

   /**
    * A tap on the buy-land marker, the plot cell just past the last plot, is taken here: the avatar
    * walks to the tile left of it and, facing it there, the arrival opens the buy-land flow.
    */
   private void tapMarker() {
      int x = GameCanvas.pointerX + Camera.getInstance().x;
      int y = GameCanvas.pointerY + Camera.getInstance().y;
      int size = Display2.tileSize * Layout.pixelScale;
      // Both flags are cleared for any touch on the marker so the plot handling that follows in
      // updateInput ignores it; the walk starts on release only.
      if ((GameCanvas.pointerPressedFlag || GameCanvas.pointerReleasedFlag) && !this.pickingPlot && this.plotGrid != null && plots != null && this.findPlotIndex(x / size, y / size) == plots.size()) {
         if (GameCanvas.pointerReleasedFlag) {
            this.pendingCheck = true;
            Globals.player.moveTo((x - size) / Layout.pixelScale, y / Layout.pixelScale);
         }

         GameCanvas.pointerPressedFlag = false;
         GameCanvas.pointerReleasedFlag = false;
      }
   }

   /**
    * Walks toward the first picked plot when there is one and picking is active. The route target
    * uses 24-pixel tiles: one tile left of the plot and 12 pixels down, so tile (5, 3) gives (96,
    * 84). A route is built first when the avatar has none.
    */
   private void moveToPending() {
      if (this.pendingPlots.size() > 0 && pendingMode != -1) {
         this.pendingCheck = true;
         Destination target = (Destination)this.pendingPlots.elementAt(0);
         if (Globals.player.currentRoute == null) {
            Display2.cursorTarget = new Destination();
            Globals.player.buildRoute();
         }

         Display2.cursorTarget.x = target.x * 24 - 24;
         Display2.cursorTarget.y = target.y * 24 + 12;
         Globals.player.moveState = -5;
         Globals.player.timer = -1;
         Globals.player.targetX = ((PlayerSlot)Globals.player).x;
         Globals.player.targetY = Globals.player.y;
         Globals.player.pendingTarget = Display2.cursorTarget;
         Globals.player.beginMove();
      }

   }

   /**
    * The overlay is drawn before the base screen. The base is skipped only while a transition runs
    * with the tutorial active, as in ShopScreen.
    */
   public final void paint(Graphics graphics) {
      this.paintOverlay(graphics);
      if (GameCanvas.transition == null || !TutorialScreen.active) {
         super.paint(graphics);
      }

   }

   /**
    * Draws the map scene, then the bobbing cursor over the key-cursor plot when cursorIndex is set
    * or else over cursorPlot's tile, then the land name at labelPos and the rest of Display2.
    * Anchor 3 centres the image on the point (HCENTER | VCENTER).
    */
   public final void paintOverlay(Graphics graphics) {
      GameCanvas.mapScene.drawBackground(graphics);
      GameCanvas.mapScene.drawForeground(graphics);
      if (cursorIndex >= 0) {
         if (this.drawFrame >= 8) {
            this.drawFrame = 0;
         }

         ConstructionSprite plot = (ConstructionSprite)plots.elementAt(cursorIndex);
         graphics.drawImage(ChatConfig.cursorImage, plot.x * Layout.pixelScale, (plot.y - 24 + this.drawFrame / 2) * Layout.pixelScale, 3);
         ++this.drawFrame;
      } else if (GameCanvas.loadState == 0 && cursorPlot != null && cursorPlot.x != -1 && Display2.mapId != 25) {
         if (this.drawFrame >= 8) {
            this.drawFrame = 0;
         }

         graphics.drawImage(ChatConfig.cursorImage, (cursorPlot.x * Display2.tileSize + Display2.tileSize / 2) * Layout.pixelScale, (cursorPlot.y * Display2.tileSize - 4 + this.drawFrame / 2) * Layout.pixelScale, 3);
         ++this.drawFrame;
      }

      if (Display2.mapId != 25) {
         // (pixelScale - 1) * 7 lowers the label at larger scales: 7 pixels at scale 2, none at
         // scale 1.
         GameCanvas.overlayFont.drawText(graphics, this.landName, (labelPos.x + 26) * Layout.pixelScale, (labelPos.y - 14) * Layout.pixelScale + (Layout.pixelScale - 1) * 7, 2);
      }

      GameCanvas.applyClip(graphics);
      Display2.render(graphics);
   }

   /**
    * Takes the four item lists from the land data and names them: land items from their animation,
    * stored items through refreshItemName. ActionHandler.publish runs once all lists are in place.
    */
   public static void setData(Vector items, Vector stored, Vector player, Vector sold, byte kind, boolean sellAllowed) {
      landItems = items;
      allowSell = sellAllowed;
      mapKind = kind;
      int count = landItems.size();

      for(int i = 0; i < count; ++i) {
         ActionState item = (ActionState)landItems.elementAt(i);
         Animation anim;
         if ((anim = GameData.findAnimation(item.itemId)) != null) {
            item.name = anim.name;
         }
      }

      storedItems = stored;

      for(int i = 0; i < storedItems.size(); ++i) {
         refreshItemName((ActionState)storedItems.elementAt(i));
      }

      playerItems = player;
      soldItems = sold;
      ActionHandler.publish();
   }

   /**
    * Ids below 50 are named from their animation, 50 to 99 from their unit: slot 1 units get
    * levelPrefix, slot 2 units seedPrefix for id 55 and itemPrefix otherwise. Other ids and other
    * slots keep their name.
    */
   private static void refreshItemName(ActionState item) {
      if (item.itemId < 50) {
         item.iconIds[0] = GameData.findAnimation(item.itemId).iconId;
         item.name = GameData.findAnimation(item.itemId).name;
      } else if (item.itemId < 100) {
         item.iconIds[0] = GameData.findUnit(item.itemId).iconId;
         if (GameData.findUnit(item.itemId).slot == 1) {
            item.name = Strings.levelPrefix + " " + GameData.findUnit(item.itemId).displayName;
         } else if (GameData.findUnit(item.itemId).slot == 2) {
            if (item.itemId == 55) {
               item.name = Strings.seedPrefix + " " + GameData.findUnit(item.itemId).displayName;
            } else {
               item.name = Strings.itemPrefix + " " + GameData.findUnit(item.itemId).displayName;
            }
         }
      }

   }

   /**
    * Linear search; returns null when no definition has the id.
    */
   public static ItemDef findItemDef(int id) {
      for(int i = 0; i < GameData.itemDefs.size(); ++i) {
         ItemDef def = (ItemDef)GameData.itemDefs.elementAt(i);
         if (def.id == id) {
            return def;
         }
      }

      return null;
   }

   /**
    * Stores the new counter value at index 2 for counter 2 and at index 0 for any other. Positive
    * counts go into playerItems for ids 111 and up or into landItems for ids below 50, merged with
    * an entry of the same id when present; ids in between are not listed. Ids 50 to 100 also clear
    * plots.
    */
   public static void addItem(ActionState item, int value, byte counter) {
      if (counter == 2) {
         Globals.player.counters[counter] = value;
      } else {
         Globals.player.counters[0] = value;
      }

      ShopScreen.needsRedraw = true;
      if (item.itemId >= 50 && item.itemId <= 100) {
         plots = null;
      }

      if (item.count > 0) {
         ActionState existing;
         if (item.itemId >= 111) {
            existing = ActionState.find(playerItems, item.itemId);
            if (existing != null) {
               existing.count += item.count;
            } else {
               item.name = findItemDef(item.itemId).name;
               playerItems.addElement(item);
            }
         } else if (item.itemId <= 100 && item.itemId < 50) {
            existing = ActionState.find(landItems, item.itemId);
            if (existing != null) {
               existing.count += item.count;
            } else {
               landItems.addElement(item);
               item.name = GameData.findAnimation(item.itemId).name;
            }

            if (landItems.size() == 0) {
               landItems.addElement(item);
            }
         }
      }

   }

   public final void setFlagOpen(int id, Vector newPlots, Vector objects, byte cols, byte rows, short buyCount, int cooldown) {
      extraCols = cols;
      extraRows = rows;
      buyLandCount = buyCount;
      cooldownSeconds = cooldown;
      landId = id;
      // Visiting someone else's land needs a friend entry for that id. Without one the call stops
      // after storing the counts and landId, leaving plots unchanged. The food queues are
      // emptied because their sprites belong to the previous visit.
      if (id != Globals.player.objectId) {
         PlayerSlot friend;
         if ((friend = ItemTarget.findFriendById(id)) == null) {
            GameCanvas.showAlert(Strings.noFriend);
            return;
         }

         if (friend.label == null) {
            friend.loadLabel(friend.labelId);
         }

         this.landName = friend.label;
         foodQueues[0].removeAllElements();
         foodQueues[1].removeAllElements();
      } else {
         this.landName = Globals.player.label;
      }

      plots = newPlots;
      // On maps 24 and 53 the current unit list is kept, so units already placed are not replaced.
      if (Display2.mapId != 24 && Display2.mapId != 53 && landObjects.size() == 0) {
         landObjects = objects;
      }

      // Unit owners and levels are refreshed from the new data.
      updateUnits();
      if (this.loadPending) {
         // The full rebuild runs when load forced it or when arriving from another map.
         if (needsRebuild || Display2.mapId != 24 && Display2.mapId != 53) {
            needsRebuild = false;
            cursorPlot = new Destination();
            actionMode = -1;
            this.animCounter = 0;
            Pet.activeId = -1;
            Hero.activeId = -1;
            // Four plot groups; placeLand fills them from the map's entry points.
            this.plotGrid = new Destination[4];
            this.placeLand();
            GameCanvas.mapScene.playMusic(25);
            GameCanvas.pendingState = 0;
            byte spawnExtra = rows;
            byte exitExtra = cols;

            try {
               // mapHeight and mapWidth add the extra rows and columns to base counts from Enemy
               // and Pet.
               mapHeight = Enemy.baseCount + spawnExtra;
               mapWidth = Pet.baseCols + exitExtra;
               int spawnColumn = spawnPoint.x / 24;
               int exitColumn = exitPoint.x / 24 + 2;
               InputStream stream;
               // The raw map is one byte per tile, and available() is taken as its full length.
               Display2.tileIds = new short[(stream = Display2.openStream(25)).available()];

               for(int i = 0; i < Display2.tileIds.length; ++i) {
                  Display2.tileIds[i] = (short)stream.read();
               }

               stream.close();

               // Widen the map by repeating the tiles of the spawn and exit columns.
               short[] tiles = new short[Display2.tileIds.length + Display2.baseRows * (spawnExtra + exitExtra)];
               int pos = 0;

               for(int i = 0; i < Display2.tileIds.length; ++i) {
                  tiles[pos] = Display2.tileIds[i];
                  ++pos;
                  // Example: width 10, spawnColumn 2, exitColumn 7, one extra spawn column and two
                  // exit ones: each row becomes 13 tiles, with the column-2 tile written twice and
                  // the column-7 tile three times.
                  if (i % Display2.mapWidth == spawnColumn) {
                     for(int j = 0; j < spawnExtra; ++j) {
                        tiles[pos] = Display2.tileIds[i];
                        ++pos;
                     }
                  }

                  if (i % Display2.mapWidth == exitColumn) {
                     for(int j = 0; j < exitExtra; ++j) {
                        tiles[pos] = Display2.tileIds[i];
                        ++pos;
                     }
                  }
               }

               Display2.mapWidth = (short)(Display2.mapWidth + spawnExtra + exitExtra);
               Display2.tileIds = tiles;
               Display2.mapObjects.removeAllElements();
               Display2.loadMap(null, Display2.mapId + 1, true);
               ((PlayerSlot)Globals.player).x += exitExtra * 24;
               Display2.spawnAt(849, spawnPoint.x + 12 + MathUtil.randomInt(mapHeight - 2) * 24, spawnPoint.y + 12 + MathUtil.randomInt(3) * 24);
            } catch (Exception ignored) {
            }

            slot1Spots = new Vector();
            slot2Spots = new Vector();
            // Slot 1 units get spots on Bullet.spawnRow with cell kind 87, slot 2 units on
            // Pet.spawnRow with 86; updateCursor reads these cell kinds.
            fillSpawnRow(1, Bullet.spawnRow, (byte)87, -8, slot1Spots);
            fillSpawnRow(2, Pet.spawnRow, (byte)86, -7, slot2Spots);
            int count = landObjects.size();

            for(int i = 0; i < count; ++i) {
               MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
               if (unit instanceof Enemy) {
                  ((Enemy)unit).init();
               } else if (unit instanceof Bullet) {
                  ((Bullet)unit).init();
               } else if (unit instanceof Hero) {
                  ((Hero)unit).init();
               } else if (unit instanceof Pet) {
                  ((Pet)unit).init();
               } else {
                  unit.init();
               }

               Display2.worldObjects.addElement(unit);
            }

            GameCanvas.pendingState = 1;
            GameCanvas.refresh();
         }

         // Old plots, the buy-land marker and objects of kinds 100 to 799 are removed before
         // buildPlots places them again, so repeated arrivals do not stack copies.
         for(int i = 0; i < Display2.mapObjects.size(); ++i) {
            MapEntity entity = (MapEntity)Display2.mapObjects.elementAt(i);
            if (entity.kind < 800 && entity.kind >= 100 || entity.kind == -3 || entity instanceof ConstructionSprite) {
               Display2.mapObjects.removeElement(entity);
               --i;
            }
         }

         this.buildPlots();
         // Both timers restart, so the 300-second reload and the one-second tick count from now.
         this.lastTouchTime = System.currentTimeMillis();
         this.lastTickTime = System.currentTimeMillis();
         if (GameCanvas.currentScreen != this) {
            super.onEnter();
         }

         if (GameCanvas.isLoading) {
            TutorialScreen.close();
         }

         // The avatar's target is its own position, so it does not walk off after the layout.
         Globals.player.targetX = ((PlayerSlot)Globals.player).x;
         Globals.player.targetY = Globals.player.y;
      }

      this.loadPending = true;
      // A saved position is applied once and cleared.
      if (restoreX != -1) {
         ((PlayerSlot)Globals.player).x = Globals.player.targetX = restoreX;
         Globals.player.y = Globals.player.targetY = restoreY;
         restoreX = -1;
         restoreY = -1;
      }

      this.primaryEntry = defaultMenu;
      this.secondaryEntry = null;
      this.pointerEntry = null;
   }

   /**
    * One spot per distinct unit kind of the slot that has a marker image, placed 24 pixels apart
    * along the row in landObjects order; each spot marks its cell kind and spawns spawnKind there.
    * Example: kinds 7, 7, 9 give spots keyed 7 at start.x and 9 at start.x + 24.
    */
   private static void fillSpawnRow(int slot, Destination start, byte cellKind, int spawnKind, Vector slots) {
      int placed = 0;

      for(int i = 0; i < landObjects.size(); ++i) {
         MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
         UnitInfo info = GameData.findUnit(unit.kind);
         if (info.slot == slot && info.markerImageId != -1) {
            boolean exists = false;

            for(int j = 0; j < slots.size(); ++j) {
               if (((Destination)slots.elementAt(j)).key == unit.kind) {
                  exists = true;
                  break;
               }
            }

            if (!exists) {
               int x = start.x + placed * 24;
               slots.addElement(new Destination(x, start.y, unit.kind));
               int cell = Display2.cellIndex(x, start.y);
               Display2.cellKinds[cell] = (short)cellKind;
               Display2.spawnAt(spawnKind, x, start.y);
               ++placed;
            }
         }
      }

   }

   /**
    * Sets ownerId for RaidUnits and each unit's level. The first RaidUnit of a kind owns itself
    * and later ones of that kind take its objectId. Level is timer / (growMinutes * 20), capped at
    * 2, and 0 when timer is -1 or the slot is 3. Example: growMinutes 6 gives step 120, so timer
    * 250 is level 2 and timer 100 level 0.
    */
   public static void updateUnits() {
      Vector owners = new Vector();

      for(int i = 0; i < landObjects.size(); ++i) {
         MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
         UnitInfo info = GameData.findUnit(unit.kind);
         if (unit instanceof RaidUnit) {
            boolean found = false;

            for(int j = 0; j < owners.size(); ++j) {
               Destination owner = (Destination)owners.elementAt(j);
               if (owner.key == unit.kind) {
                  ((RaidUnit)unit).ownerId = owner.x;
                  found = true;
                  break;
               }
            }

            if (!found) {
               ((RaidUnit)unit).ownerId = unit.objectId;
               owners.addElement(new Destination(unit.objectId, 0, unit.kind));
            }
         }

         int step;
         if ((step = info.growMinutes * 60 / 3) > 0) {
            unit.level = unit.timer / step;
         }

         if (unit.level > 2) {
            unit.level = 2;
         }

         if (unit.timer == -1 || info.slot == 3) {
            unit.level = 0;
         }
      }

   }

   /**
    * Applies a planting locally on maps 24 and 53 when the seed id is in landItems: growth
    * counters reset, progress 100, markers cleared, planted frame, and one seed used, the entry
    * dropped at zero.
    */
   public final void onItemDropped(int plotIndex, int buildingId) {
      ActionState item;
      if ((Display2.mapId == 24 || Display2.mapId == 53) && (item = ActionState.find(landItems, buildingId)) != null) {
         ConstructionSprite plot = (ConstructionSprite)plots.elementAt(plotIndex);
         plot.buildingId = buildingId;
         this.setPlotFrame(plot, 4);
         Display2.tileIds[plot.tileY * Display2.mapWidth + plot.tileX] = (short)plot.frame;
         plot.stage = 0;
         plot.showRightMarker = false;
         plot.showLeftMarker = false;
         plot.minutesGrown = 0;
         plot.secondsGrown = 0L;
         plot.progressPercent = 100;
         plot.state = 0;
         --item.count;
         if (item.count <= 0) {
            landItems.removeElement(item);
         }
      }

   }

   /**
    * Derives a plot's stage and frame from its state and writes the frame into the tile map.
    */
   public final void refreshPlot(int index) {
      ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
      if (plot.buildingId == -1) {
         // Empty plots show frame 2.
         this.setPlotFrame(plot, 2);
      } else {
         // The stage is minutesGrown / (duration * 12), capped at 5. Example: duration 10
         // gives step 120, and 250 minutes gives stage 2. Duration must be positive, or the
         // integer division by zero throws.
         Animation anim = GameData.getAnimation(plot.buildingId);
         int step = anim.duration * 60 / 5;
         plot.stage = (byte)(plot.minutesGrown / step);
         if (plot.stage >= 5) {
            plot.stage = 5;
         }

         // A negative grown time, a time past duration plus limit (in minutes), state 100 or a
         // negative stage all force stage 6.
         if (plot.minutesGrown < 0 || anim.limit != -1 && plot.minutesGrown - anim.duration * 60 > anim.limit * 60 || plot.state == 100 || plot.stage < 0) {
            plot.stage = 6;
         }

         // A dry plot shows frame 3, a watered one frame 4.
         if (plot.dry) {
            this.setPlotFrame(plot, 3);
         } else {
            this.setPlotFrame(plot, 4);
         }
      }

      Display2.tileIds[plot.tileY * Display2.mapWidth + plot.tileX] = (short)plot.frame;
   }

   /**
    * frame indexes plotFrames, or plotFramesAlt for level 2 plots. Example: frame 4 gives 37 at
    * level 1 and 123 at level 2.
    */
   private void setPlotFrame(ConstructionSprite plot, int frame) {
      if (plot.level == 2) {
         plot.frame = this.plotFramesAlt[frame];
      } else {
         plot.frame = this.plotFrames[frame];
      }

   }

   /**
    * Shows the harvest and adds the amount to a list. The effect uses the animation frame for the
    * plot's stage, read before the owner branch sets stage 6 and state 100, which refreshPlot also
    * reads as spent. Image animations add to soldItems under anim.itemId, others to storedItems
    * under the animation id.
    */
   public static void harvestPlot(int index, int amount) {
      ConstructionSprite plot = (ConstructionSprite)plots.elementAt(index);
      if (amount > 0) {
         Animation shown = GameData.findAnimation(plot.buildingId);
         if (shown.usesImage) {
            GameCanvas.addIconEffect(amount, plot.tileX * Display2.tileSize + 11, plot.tileY * Display2.tileSize, shown.frameIds[plot.stage]);
         } else {
            FrameInfo frame = GameData.frameInfos[shown.frameIds[plot.stage]];
            GameCanvas.addImageEffect(amount, plot.tileX * Display2.tileSize + 11, plot.tileY * Display2.tileSize, MathUtil.crop(frame.x * Layout.pixelScale, frame.y * Layout.pixelScale, frame.width * Layout.pixelScale, frame.height * Layout.pixelScale, GameData.spriteSheets[frame.sheetIndex]), -1);
         }
      }

      if (landId == Globals.player.objectId) {
         plot.stage = 6;
         plot.state = 100;
         plot.showRightMarker = false;
         plot.showLeftMarker = false;
      }

      Animation anim;
      if ((anim = GameData.findAnimation(plot.buildingId)).usesImage) {
         ActionState existing = findSellItem(anim.itemId);
         if (existing != null) {
            existing.count += amount;
         } else {
            ActionState item = new ActionState();
            item.itemId = anim.itemId;
            item.id = item.itemId;
            item.count = amount;
            item.iconIds[0] = anim.iconId;
            item.name = anim.name;
            soldItems.addElement(item);
         }
      } else {
         ActionState existing;
         if ((existing = ActionState.find(storedItems, anim.id)) != null) {
            existing.count += amount;
         } else {
            ActionState item = new ActionState();
            item.itemId = anim.id;
            item.id = item.itemId;
            item.count = amount;
            item.iconIds[0] = GameData.findAnimation(anim.id).iconId;
            item.name = GameData.findAnimation(anim.id).name;
            storedItems.addElement(item);
         }
      }

   }

   /**
    * Adds a unit's product to storedItems and shows the amount over that unit kind's slot spot.
    * Unknown object ids and amounts of zero or less change nothing.
    */
   public static void collectProduct(int objectId, int amount) {
      MovingUnit unit = findObject(objectId);
      if (amount > 0 && unit != null) {
         UnitInfo info = GameData.findUnit(unit.kind);
         ActionState item;
         if ((item = ActionState.find(storedItems, info.productId)) != null) {
            item.count += amount;
         } else {
            item = new ActionState();
            item.itemId = (short)info.productId;
            item.id = item.itemId;
            item.count = amount;
            item.name = info.displayName;
            item.iconIds[0] = info.iconId;
            refreshItemName(item);
            storedItems.addElement(item);
         }

         if (ImageBank.getIcon(info.markerImageId) != null) {
            Destination slot = null;
            if (info.slot == 1) {
               slot = findSlot(slot1Spots, unit.kind);
            } else if (info.slot == 2) {
               slot = findSlot(slot2Spots, unit.kind);
            }

            if (slot != null) {
               GameCanvas.addImageEffect(amount, slot.x, slot.y - 25, ImageBank.getIcon(info.markerImageId).image, -1);
            }
         }
      }

   }

   private static Destination findSlot(Vector slots, int key) {
      for(int i = 0; i < slots.size(); ++i) {
         Destination slot;
         if ((slot = (Destination)slots.elementAt(i)).key == key) {
            return slot;
         }
      }

      return null;
   }

   /**
    * The farm map's entry points after the avatar's give its layout, in map pixels: the pond's
    * spawn point, the exit, the name label, the rows of the animals and of the fish, then the
    * corners of the plot groups.
    */
   private void placeLand() {
      Vector points = Display2.entryPoints;
      // With fewer than ten entry points (six plus four corners) nothing is set, and the fields
      // keep earlier values.
      if (points.size() >= 6 + this.plotGrid.length) {
         spawnPoint = (Destination)points.elementAt(1);
         exitPoint = (Destination)points.elementAt(2);
         labelPos = (Destination)points.elementAt(3);
         Bullet.spawnRow = (Destination)points.elementAt(4);
         Pet.spawnRow = (Destination)points.elementAt(5);

         for(int i = 0; i < this.plotGrid.length; ++i) {
            Destination corner = (Destination)points.elementAt(6 + i);
            // Corners become tile coordinates.
            this.plotGrid[i] = new Destination(corner.x / Display2.tileSize, corner.y / Display2.tileSize);
         }
      }
   }

   public static void onOpenLand(int id, int value, byte counter, String message) {
      // Ignores updates for a land other than the one shown.
      if (id == landId) {
         System.out.println("onOpenLand: " + value + "    " + counter);
         Globals.player.counters[counter] = value;
         GameCanvas.showAlert(message);
      }

   }

   /**
    * Stores reload for setFlagOpen, which skips the layout when it is false, then asks Controller
    * to move to the land.
    */
   public final void setFlag(int id, boolean reload) {
      this.loadPending = reload;
      Controller.getInstance().move(id);
   }

   public static void showScreen(int id, String name) {
      GameCanvas.showOptionDialog(Strings.confirmPrefix + " " + name + "?", new ShortCommandAction(id));
   }

   /**
    * Opens the shop with three tabs: records and unit infos, sellable item definitions, and stored
    * plus sold goods. During loading a tutorial is attached unless one is already searching.
    */
   public static void rebuildMenus() {
      Vector entries = new Vector();

      for(int i = 0; i < GameData.records.length; ++i) {
         entries.addElement(new ItemMenuEntry(Strings.allTitle, GameData.records[i].id, i));
      }

      int count = GameData.unitInfos.size();

      for(int i = 0; i < count; ++i) {
         UnitInfo info = (UnitInfo)GameData.unitInfos.elementAt(i);
         entries.addElement(new DetailButton(Strings.allTitle, i, info, i));
      }

      ShopScreen.getInstance().enter();
      ShopScreen.getInstance().setItems(new String[]{Strings.tabItems, Strings.tabSeeds, Strings.tabStore}, new Vector[]{entries, weaponList(), itemList()}, null);
      if (GameCanvas.isLoading && !TutorialScreen.searching) {
         (GameCanvas.transition = new TutorialScreen()).attach(ShopScreen.instance);
      }

   }

   /**
    * Item definitions marked sellable with a buy or sell value above zero.
    */
   public static Vector weaponList() {
      Vector entries = new Vector();

      for(int i = 0; i < GameData.itemDefs.size(); ++i) {
         ItemDef def = (ItemDef)GameData.itemDefs.elementAt(i);
         if (def.sellable && (def.sellValue > 0 || def.buyValue > 0)) {
            entries.addElement(new WeaponEntry(Strings.allTitle, i, def, i));
         }
      }

      return entries;
   }

   /**
    * Stored items with an animation or an id of 50 and up, then every sold item; each entry keeps
    * its index in its own list.
    */
   public static Vector itemList() {
      Vector entries = new Vector();
      int count = storedItems.size();

      for(int i = 0; i < count; ++i) {
         ActionState item;
         if (GameData.findAnimation((item = (ActionState)storedItems.elementAt(i)).itemId) != null || item.itemId >= 50) {
            entries.addElement(new StoredItemMenuEntry(Strings.storageTitle, new StoredItemAction(i), i, item));
         }
      }

      for(int i = 0; i < soldItems.size(); ++i) {
         ActionState item = (ActionState)soldItems.elementAt(i);
         ItemDef def = findItemDef(item.itemId);
         entries.addElement(new SellItemEntry("", i, def, i, item));
      }

      return entries;
   }

   /**
    * Owner only: opens the shop with the store tab and a tab of seeds and carried items.
    */
   public static void refreshLists() {
      if (Globals.player.objectId != landId) {
         GameCanvas.showAlert(Strings.notMine);
      } else {
         Vector entries = new Vector();

         for(int i = 0; i < landItems.size(); ++i) {
            ActionState item = (ActionState)landItems.elementAt(i);
            if (GameData.findAnimation(item.itemId) != null) {
               entries.addElement(new CountMenuItem("", i, item, i));
            }
         }

         for(int i = 0; i < playerItems.size(); ++i) {
            entries.addElement(new CarryItemEntry("", i, i));
         }

         ShopScreen.getInstance().enter();
         ShopScreen.getInstance().setItems(new String[]{Strings.tabStore, Strings.tabFriends}, new Vector[]{itemList(), entries}, null);

         for(int i = 0; i < storedItems.size(); ++i) {
            storedItems.elementAt(i);
         }

      }
   }

   /**
    * The first call of any type but 3 switches the shop into selection mode; a call in selection
    * mode, or with type 3, shows buy and sell totals for the chosen quantity. Example: quantity 3,
    * buy 10, sell 4 gives 30 and 12. Type 0 prices come from animations, 2 from structures, 4 from
    * item definitions; other types show 0.
    */
   public static void openItemMenu(int id, int type) {
      if (type != 3 && !ShopScreen.isSelectionMode()) {
         ShopScreen.enterSelection();
         if (GameCanvas.isLoading) {
            GameCanvas.transition = new TutorialScreen();
            if (TutorialScreen.visibleCount > 2) {
               --TutorialScreen.visibleCount;
            }

            GameCanvas.transition.attach(ShopScreen.instance);
         }
      } else {
         int quantity = ShopScreen.getQuantity();
         int buyPrice = 0;
         int sellPrice = 0;
         if (type == 0) {
            Animation anim = GameData.getAnimation(id);
            buyPrice = anim.prices[0];
            sellPrice = anim.prices[1];
         } else if (type == 2) {
            buyPrice = GameData.findStructure(id).prices[0];
            sellPrice = GameData.findStructure(id).prices[1];
         } else {
            ItemDef def;
            if (type == 4 && (def = findItemDef(id)) != null) {
               buyPrice = def.buyValue;
               sellPrice = def.sellValue;
            }
         }

         GameCanvas.showChoiceDialog(buyPrice * quantity, sellPrice * quantity, new PanelPreviewAction(id, quantity), new OpenPanelAction(id, quantity), null);
      }
   }

   public final void onMenuAction(int action, int index) {
      switch(action) {
      case 0:
         this.onPlotTouched();
         return;
      case 1:
         // The main menu opens unless a transition runs without the tutorial active.
         if (GameCanvas.transition == null || TutorialScreen.active) {
            ScrollMenu.getInstance().showList(this.menuCommands, 0);
         }

         return;
      // Unit menu for the target: feed for slot 1 or 4 units first, then other items by category
      // and need; the owner also gets a storage entry.
      case 2:
         Vector entries = new Vector();
         MovingUnit unit = findObject(((MovingUnit)Display2.currentTarget).objectId);
         UnitInfo info = GameData.findUnit(unit.kind);

         for(int i = 0; i < playerItems.size(); ++i) {
            ActionState item = (ActionState)playerItems.elementAt(i);
            ItemDef def = findItemDef(item.itemId);
            // The count shown subtracts sprites already out in the matching food queue, so it
            // can be lower than the held count.
            if (def.category == info.slot && def.kind == 5 && (info.slot == 4 || info.slot == 1)) {
               int available = item.count;
               if (info.slot == 4) {
                  available -= foodQueues[1].size();
               } else if (info.slot == 1) {
                  available -= foodQueues[0].size();
               }

               entries.addElement(new WrappedDrawable(def.name + "(" + available + ")", new ToggleListener(this, item, info), def));
            }
         }

         for(int i = 0; i < playerItems.size(); ++i) {
            ActionState item = (ActionState)playerItems.elementAt(i);
            ItemDef def = findItemDef(item.itemId);
            // Besides a matching category, 101 fits every unit and 100 every unit outside slot 4;
            // kind 4 needs the unit sick and kind 6 needs health under 100.
            if (def.kind != 5 && def.category != 0 && (def.category == info.slot || def.category == 101 || def.category == 100 && info.slot != 4) && (def.kind != 4 || unit.sick[0] || unit.sick[1]) && (def.kind != 6 || unit.healthPercent < 100)) {
               entries.addElement(new DrawableDelegate(def.name + "(" + item.count + ")", new SendTargetAction(this, def, item), def));
            }
         }

         if (landId == Globals.player.objectId) {
            entries.addElement(new ImageOverlay(Strings.storageTitle));
         }

         showMenu(entries);
         return;
      case 3:
         this.showFeedMenu();
         return;
      case 4:
         this.buildMenus();
         return;
      // Cancels plot picking: picked plots lose their icon and the key cursor is switched off.
      case 5:
         this.primaryEntry = defaultMenu;
         this.secondaryEntry = null;
         this.pickingPlot = false;
         Camera.followTarget = false;
         this.multiMode = false;
         this.pendingPlots.removeAllElements();

         for(int i = 0; i < plots.size(); ++i) {
            ((ConstructionSprite)plots.elementAt(i)).showIcon = false;
         }

         cursorIndex = -1;
         pendingMode = -1;
         inputLocked = false;
         return;
      case 6:
         showInventoryMenu();
         return;
      case 7:
         Vector farmEntries;
         AutoActionTask.buildFarmMenu(farmEntries = new Vector());
         ScrollMenu.getInstance().showList(farmEntries, 0);
         return;
      // Ends the care scan and restores the default soft keys.
      case 8:
         searching = false;
         this.secondaryEntry = null;
         this.pointerEntry = null;
         this.primaryEntry = defaultMenu;
         this.scanIndex = 0;
         Camera.followTarget = false;
         return;
      case 9:
         ++this.scanIndex;
         this.onCommand(10, -1);
         return;
      // Yes and No of showConfirm: the choice is sent and the land reloaded.
      case 51:
         Controller.getInstance().act(landId, 1);
         this.lastTouchTime = System.currentTimeMillis();
         this.setFlag(landId, true);
         return;
      case 52:
         Controller.getInstance().act(landId, 2);
         this.lastTouchTime = System.currentTimeMillis();
         this.setFlag(landId, true);
         return;
      // Confirmed clearing from confirmClear.
      case 53:
         this.setMode((byte)0, -1);
         GameCanvas.refresh();
         return;
      case 54:
         this.openShop();
         break;
      case 55:
         selectSlot(1, index, slot1Spots);
         return;
      case 56:
         selectSlot(2, index, slot2Spots);
         return;
      default:
         break;
      }

   }

   public static void showDetail(UnitInfo info) {
      GameCanvas.showChoiceDialog(info.stats[0], info.stats[1], new DetailAction(info), new PanelMenuItem(info), null);
   }

   /**
    * Only on maps 24 and 53; the prompt's command 54 opens the shop.
    */
   public static void showShop() {
      if (Display2.mapId == 24 || Display2.mapId == 53) {
         GameCanvas.subScreen = null;
         GameCanvas.showPrompt(Strings.enterPrompt, 54, null);
      }
   }

   /**
    * Sends the item use when the item is held.
    */
   public static boolean tryUseItem(short itemId, int plotIndex) {
      if (ActionState.find(playerItems, itemId) == null) {
         return false;
      } else {
         Controller.getInstance().act(landId, plotIndex, itemId);
         return false;
      }
   }

   /**
    * Feed of the given category or 101; onCommand cases 25 and 26 pass 1 and 4.
    */
   public static void showTypedItems(byte category) {
      Vector entries = new Vector();

      for(int i = 0; i < playerItems.size(); ++i) {
         ActionState item = (ActionState)playerItems.elementAt(i);
         ItemDef def = findItemDef(item.itemId);
         if ((def.category == category || def.category == 101) && def.kind == 5) {
            entries.addElement(new GraphicItem(def.name + "(" + item.count + ")", new TypedItemAction(category, item), def));
         }
      }

      ScrollMenu.getInstance().showPopup(entries, GameCanvas.centerX, Display2.tileSize * Layout.pixelScale, Display2.tileSize * Layout.pixelScale);
   }

   private static void notifyBuy(MovingUnit unit) {
      Controller.getInstance().move(landId, unit.objectId);
   }

   /**
    * Owner only: each unit of the slot's kind with a positive tick gets tick 0 and a Controller
    * request, and removes one map entity of kind -50 (slot 1) or -51 (slot 2).
    */
   public static void selectSlot(int slotType, int index, Vector slots) {
      if (Globals.player.objectId == landId && index >= 0 && index < slots.size()) {
         Destination slot = (Destination)slots.elementAt(index);

         for(int i = 0; i < landObjects.size(); ++i) {
            MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
            UnitInfo info = GameData.findUnit(unit.kind);
            if (unit.tick > 0 && slot.key == unit.kind) {
               unit.tick = 0;
               if (slotType == 1 && info.slot == slotType) {
                  notifyBuy(unit);
                  removeEntity(-50);
               }

               if (slotType == 2 && info.slot == slotType) {
                  notifyBuy(unit);
                  removeEntity(-51);
               }
            }
         }

      }
   }

   /**
    * Sale result: sets the coin count, then drops the item's whole entry from storedItems, or from
    * soldItems when not stored. An open shop is rebuilt: on map 25 the full shop on tab 2,
    * elsewhere the owner lists.
    */
   public static void removeItem(int amount, int coins, short itemId) {
      Globals.player.counters[0] = coins;
      ShopScreen.needsRedraw = true;
      GameCanvas.showAlert(Strings.soldPrefix + amount + Strings.unitSuffix);
      ActionState item;
      if ((item = ActionState.find(storedItems, itemId)) == null) {
         ActionState sold = ActionState.find(soldItems, itemId);
         soldItems.removeElement(sold);
      } else {
         storedItems.removeElement(item);
      }

      if (GameCanvas.currentScreen == ShopScreen.getInstance()) {
         ShopScreen.getInstance().close();
         if (Display2.mapId == 25) {
            rebuildMenus();
            ShopScreen.getInstance().changeTab(2);
         } else {
            refreshLists();
         }
      }

      GameCanvas.refresh();
   }

   /**
    * The effect shows the coin change against the old counter, so it is computed before
    * counters[0] is overwritten. Example: 120 coins before and 150 after shows 30. The unit leaves
    * both lists.
    */
   public static void onUnitSold(int objectId, int coins) {
      MovingUnit unit;
      if ((unit = findObject(objectId)) != null) {
         int change = coins - Globals.player.counters[0];
         Display2.currentTarget = null;
         Image sprite = ImageBank.getIcon(GameData.findUnit(unit.kind).spriteIds[unit.level]).image;
         GameCanvas.addImageEffect(change, unit.x, unit.y - 7, MathUtil.crop(0, unit.frame * unit.frameHeight, sprite.getWidth(), unit.frameHeight, sprite), -1);
         landObjects.removeElement(unit);
         Display2.worldObjects.removeElement(unit);
      }

      ShopScreen.needsRedraw = true;
      Globals.player.counters[0] = coins;
   }

   public static void showPanelText(byte value, String text) {
      GameCanvas.showOptionDialog(text, new ByteAction(value));
   }

   /**
    * Clears the active pet and hero before loading map 25 and requesting shop data.
    */
   public final void openShop() {
      Pet.activeId = -1;
      Hero.activeId = -1;
      this.secondaryEntry = null;
      MapLoader.getInstance().load(25, 0);
      ShopData.request();
   }

   /**
    * Linear search of landObjects; null when absent.
    */
   public static MovingUnit findObject(int objectId) {
      for(int i = 0; i < landObjects.size(); ++i) {
         MovingUnit unit = (MovingUnit)landObjects.elementAt(i);
         if (unit.objectId == objectId) {
            return unit;
         }
      }

      return null;
   }

   /**
    * Owner only: a harvest count entry when it is non-zero, a ready or clear panel by pending, and
    * a blank entry.
    */
   public static void showHud() {
      if (Globals.player.objectId == landId) {
         Vector entries = new Vector();
         if (farmHud.count > 0) {
            entries.addElement(new HarvestCountItem(Strings.countPrefix + "(" + farmHud.count + ")"));
         }

         entries.addElement(new IconPanel(farmHud.pending > 0 ? Strings.readyLabel : Strings.clearLabel));
         entries.addElement(new PlainMenuItem(Strings.empty));
         showMenu(entries);
      }

   }

   /**
    * Removes the first type 8 entity of that kind and stops.
    */
   private static void removeEntity(int kind) {
      for(int i = 0; i < Display2.mapObjects.size(); ++i) {
         MapEntity entity;
         if ((entity = (MapEntity)Display2.mapObjects.elementAt(i)).type == 8 && entity.kind == kind) {
            Display2.mapObjects.removeElement(entity);
            return;
         }
      }

   }

   /**
    * Owner only: recipe panels, plus a second tab with the countdown panel when buyLandCount is
    * positive, which then opens selected.
    */
   public final void showGiftMenu() {
      if (landId == Globals.player.objectId) {
         Vector entries = new Vector();

         for(int i = 0; i < GameData.recipeList.size(); ++i) {
            ItemData2 recipe = (ItemData2)GameData.recipeList.elementAt(i);
            entries.addElement(new RewardPanel(Strings.items, new CraftAction(recipe), recipe, i));
         }

         Vector extras = new Vector();
         if (buyLandCount > 0) {
            extras.addElement(null);
            extras.addElement(new ElapsedTimePanel(cooldownSeconds == 0 ? Strings.claimLabel : Strings.waitLabel, this));
         }

         ShopScreen.getInstance().enter();
         ShopScreen.getInstance().scrollLocked = true;
         if (buyLandCount > 0) {
            ShopScreen.getInstance().setItems(new String[]{Strings.items, Strings.friendsTitle}, new Vector[]{entries, null}, extras);
            ShopScreen screen = ShopScreen.getInstance();
            MenuEntry entry = new MenuEntry(Strings.menuTitle, 0, this);
            screen.tabEntries[1] = entry;
            ShopScreen.tabIndex = 1;
            ShopScreen.getInstance().refreshLayout();
            ShopScreen.getInstance().refreshSelection();
         } else {
            ShopScreen.getInstance().setItems(new String[]{Strings.items}, new Vector[]{entries}, null);
         }
      }
   }

   /**
    * Plays an icon effect at each HUD offset, shows the amount over the avatar, empties the HUD
    * count and adds the amount to soldItems, merged by id.
    */
   public static void emptyHarvestBox(short itemId, short amount) {
      for(int i = 0; i < farmHud.offsets.length; ++i) {
         GameCanvas.addIconEffect(0, ((FarmHud)farmHud).x + farmHud.offsets[i], farmHud.y - 45 + farmHud.offsetsY[i], farmHud.icon);
      }

      GameCanvas.addEffect(amount, ((PlayerSlot)Globals.player).x, Globals.player.y - Globals.player.frameHeight, 10);
      farmHud.count = 0;
      ActionState existing;
      if ((existing = findSellItem(itemId)) != null) {
         existing.count += amount;
      } else {
         ActionState item = new ActionState();
         item.itemId = itemId;
         item.id = itemId;
         item.count = amount;
         soldItems.addElement(item);
      }

      GameCanvas.refresh();
   }

   /**
    * Linear search by item id; null when absent.
    */
   public static ActionState findSellItem(int itemId) {
      for(int i = 0; i < soldItems.size(); ++i) {
         ActionState item;
         if ((item = (ActionState)soldItems.elementAt(i)).itemId == itemId) {
            return item;
         }
      }

      return null;
   }

   /**
    * Linear search of storedItems by item id; null when absent.
    */
   public static ActionState findStoredItem(int itemId) {
      for(int i = 0; i < storedItems.size(); ++i) {
         ActionState item;
         if ((item = (ActionState)storedItems.elementAt(i)).itemId == itemId) {
            return item;
         }
      }

      return null;
   }

   public static void showFarmMenu() {
      ItemTarget.getInstance().refresh(true);
   }

   /**
    * Bridges that let helper action classes reach this screen's private members.
    */
   static void setMode(LandScreen screen, byte mode, int action) {
      screen.setMode(mode, action);
   }

   /**
    * A planted plot that is not spent asks first, and answer 53 runs the same clear; other plots
    * are cleared at once.
    */
   static void confirmClear(LandScreen screen, ConstructionSprite plot) {
      if (plot.buildingId != -1 && plot.stage < 6) {
         GameCanvas.showYesNo(Strings.clearPrompt, 53);
         return;
      }

      screen.setMode((byte)0, -1);
      GameCanvas.refresh();
   }

   static void plant(int itemIndex, int plotIndex) {
      plantItem(itemIndex, plotIndex);
   }

   static void moveToPending(LandScreen screen) {
      screen.moveToPending();
   }

   static Vector getLandItems() {
      return landItems;
   }

   static void queueItemAction(LandScreen screen, ItemDef def, short itemId, MovingUnit unit) {
      screen.queueItemAction(def, itemId, unit);
   }

   static {
      // groupSize and groupRows fix the 12-cell, four-row plot groups; frameTable holds five rows,
      // one per action mode 0 to 4, each two frames of five columns.
      landItems = new Vector();
      playerItems = new Vector();
      soldItems = new Vector();
      running = true;
      actionMode = -1;
      groupSize = 12;
      groupRows = 4;
      selectedAction = -1;
      cursorIndex = -1;
      tipTimer = 0;
      frameTable = new byte[][]{{0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 3, 3, 3, 3, 3}, {4, 4, 4, 4, 4, 5, 5, 5, 5, 5}, {6, 6, 6, 6, 6, 7, 7, 7, 7, 7}, {8, 8, 8, 8, 8, 9, 9, 9, 9, 9}};
      pendingMode = -1;
      restoreX = -1;
      restoreY = -1;
   }
}
