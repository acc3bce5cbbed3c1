/*
 * A tabbed grid screen of five-column cells, drawn over the screen that was current when it was
 * shown, whose update and paint it runs first. setItems takes one item vector per tab; a null
 * vector makes that tab a panel tab, drawn from a panel entry instead. refreshTab sizes the rows,
 * the visible window and the scroll controller for the current tab. Keys and setSelectedIndex move
 * selectedIndex across cells and spill over into neighbouring tabs, and updateSelection makes the
 * selected entry the right soft command. A selection mode shows a quantity picker popup under the
 * cell, cycling 0 to 99, with a price range taken from the shop data.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Layout {
   /**
    * Created by getInstance on first use; most other fields are static and shared.
    */
   public static ShopScreen instance;
   private static String[] tabTitles;
   public static int panelY;
   private static int gridX;
   public static int cellSize;
   public static int panelWidth;
   public static int panelHeight;
   /**
    * 5 for an item tab, 1 for a panel tab whose item vector is null; each cell's row and column
    * come from an index divided by and modulo this value.
    */
   private static int columns = 5;
   private static int lineHeight;
   /**
    * Either 5 or 2 after refreshTab; two rows leave room under the grid for the message lines and
    * the avatar.
    */
   public static int visibleRows = 5;
   /**
    * One line height when a balance or tab header line sits above the grid, else 0.
    */
   private static int headerOffset;
   private static int popupHeight;
   /**
    * Index into the current tab's vector, row index / columns and column index % columns; it may
    * point past the last item, into the padding cells refreshTab adds.
    */
   public static int selectedIndex = 0;
   public static boolean selectionMode = false;
   /**
    * Amount in the quantity picker, kept in 0..99 by changeQuantity, which wraps at both ends.
    */
   private static int quantity = 0;
   /**
    * 0, or minus half a cell in the two-row layout without a header; the viewport height is
    * visibleRows * cellSize - gridShift, so a negative shift shows an extra half row, e.g. 2 * 30
    * + 15 = 75 with 30-pixel cells.
    */
   public static int gridShift = 0;
   /**
    * Text lines with their measured widths, drawn as a tooltip or below a two-row grid.
    */
   private static Vector messages = new Vector();
   /**
    * The screen that was current when this one was shown; it is updated and painted underneath
    * each frame and shown again by onBack, so show must run before update or drawScreen.
    */
   private static Layout previousScreen;
   /**
    * Set to the canvas height plus 50 by show and halved toward 0 by update.
    */
   private int slideOffset;

   /**
    * Seconds reading at the last selection change; the tooltip waits until the reading moves past
    * it.
    */
   private int selectTime = 0;

   public boolean scrollLocked = false;
   public static boolean animateItems = false;
   public static boolean showBalance = false;
   /**
    * True after moving up from the top row: left and right then switch tabs, and the cell
    * highlight is hidden.
    */
   private static boolean tabBarFocused = false;

   /**
    * Width of the quantity popup, set by show and by updatePriceText.
    */
   private static int popupWidth = 0;
   /**
    * One vector of MenuEntry cells per tab; a null vector makes that tab a panel tab drawn from
    * tabPanels.
    */
   public Vector[] tabItems;
   private Vector tabPanels;

   public static int tabIndex;

   private static String priceText = "";
   /**
    * Rows laid out for the current tab, rounded up for a partial last row and never fewer than
    * visibleRows.
    */
   private static int rows;
   /**
    * Set to 5 on a left press and counted down each input frame; the arrow frame drawn is timer /
    * 3, so frame 1 shows while it is 3 or more.
    */
   private int leftArrowTimer;
   private int rightArrowTimer;
   private boolean hideHighlight = false;
   private int tooltipWidth = 80 * Layout.scale;
   /**
    * Optional third soft command per tab, copied into thirdCommand on each update; a null entry
    * clears it.
    */
   MenuEntry[] tabEntries;
   /**
    * Per tab, whether tabHeaders holds a line drawn above the grid; such a tab gets headerOffset
    * and always uses the two-row layout.
    */
   private boolean[] tabHasHeader;
   private String[] tabHeaders;

   private int tabCount;

   public static String bannerText;
   // Width of the five columns, and the size of the area a panel tab draws in.
   public static int gridWidth;
   public static int width;
   public static int height;
   // The clip lost under the grid, the same as gridShift.
   public static int bottomOffset;
   // Set when the info lines must be built again by the selected cell.
   public static boolean needsRedraw = false;
   // The panel that lists the items: the grid itself, laid out again after a change.
   public ShopScreen itemPanel = this;

   /**
    * Returns the one shared screen, creating it on first use, which also computes the layout from
    * the current canvas size.
    */
   public static ShopScreen getInstance() {
      if(instance == null) {
         instance = new ShopScreen();
      }

      return instance;
   }

   /**
    * Remembers the screen to return to, unless this screen is already current so it never becomes
    * its own background, then resets the slide, the tooltip timer and the popup width.
    */
   public final void show() {
      if(GameCanvas.currentScreen != this) {
         previousScreen = GameCanvas.currentScreen;
      }
      // Starts the slide below the bottom edge, e.g. 370 for a 320-pixel canvas.
      this.slideOffset = GameCanvas.currentHeight + 50;
      this.selectTime = GameCanvas.currentSeconds();
      animateItems = true;
      // 86 pixels, widened by 40 per uiScale step; updatePriceText uses the same value whenever
      // uiScale is nonzero.
      popupWidth = 86;
      if(GameCanvas.uiScale != 0) {
         popupWidth += 40 * GameCanvas.uiScale;
      }

      showBalance = false;
      super.show();
   }

   /**
    * Command codes: 0 goes back, 1 activates the selected cell, 7 to 11 open item menus or details
    * for the given index after a bounds check, 15 sends a battle action and closes the screen; 12,
    * 13 and any others do nothing.
    */
   public final void handleCommand(int command, int index) {
      MenuEntry entry;
      switch(command) {
      case 0:
         this.onBack();
         return;
      case 1:
         // Padding cells past the last item have no entry, so nothing is activated there.
         if(selectedIndex < this.tabItems[tabIndex].size()) {
            entry = (MenuEntry)this.tabItems[tabIndex].elementAt(selectedIndex);
            entry.activate();
            this.updateSelection();
         }
         break;
      case 7:
         ActionHandler.getInstance();
         ActionHandler.openItemMenu(index, 0);
         return;
      case 8:
         if(index < ShopData.products.size()) {
            UnitInfo product = (UnitInfo)ShopData.products.elementAt(index);
            ActionHandler.getInstance();
            ActionHandler.showDetail(product);
         }
         break;
      case 9:
         ItemDef item;
         if(index < ShopData.items.size()) {
            item = (ItemDef)ShopData.items.elementAt(index);
            ActionHandler.getInstance();
            ActionHandler.openItemMenu(item.id, 4);
         }
         break;
      case 10:
         if(index < ActionHandler.storedItems.size()) {
            ActionState state = (ActionState)ActionHandler.storedItems.elementAt(index);
            ActionHandler.getInstance();
            ActionHandler.onMenuAction(state.id, state.type);
         }
         break;
      case 11:
         ItemDef soldItem;
         if(index < ActionHandler.soldItems.size()) {
            soldItem = ActionHandler.findItemDef(((ActionState)ActionHandler.soldItems.elementAt(index)).id);
            ActionHandler.getInstance();
            ActionHandler.onMenuAction(soldItem.id, soldItem.type);
         }
         break;
      case 12:
         break;
      case 13:
         break;
      case 15:
         byte[] actions = new byte[]{(byte)0, (byte)102};
         // Index 0 sends action 0 only while no slot is selected (selectedSlot -1); index 1 always
         // sends action 102.
         if(index != 0 || Display2.selectedSlot == -1) {
            BattleManager.getInstance();
            BattleManager.sendAction(actions[index]);
         }

         // Closes through the shared instance after sending; the case then falls through to the
         // plain return.
         getInstance().onBack();
      default:
         return;
      }

   }

   /**
    * Events go to the screen underneath, which stays live while this one is drawn over it.
    */
   public final void forwardEvent(int command, int index) {
      previousScreen.forwardEvent(command, index);
   }

   /**
    * Back is two-step: in quantity selection it only leaves that mode; otherwise it disables the
    * scroller, unlocks scrolling and shows the previous screen.
    */
   public final void onBack() {
      if(selectionMode) {
         selectionMode = false;
      } else {
         GameCanvas.scrollController.enabled = false;
         this.scrollLocked = false;
         previousScreen.show();
         // While loading, scene 25 with a tutorial step other than 0 starts a fresh tutorial,
         // moving step 2 on to 3 first, and copies the game stage to the player; scene 57 resumes
         // one. Both hand it the battle state.
         if(GameCanvas.isLoading) {
            if(Display2.sceneId == 25 && TutorialScreen.step != 0) {
               GameCanvas.transition = new TutorialScreen();
               if(TutorialScreen.step == 2) {
                  TutorialScreen.step = 3;
               }

               GameCanvas.transition.start(BattleManager.state);
               ((PlayerSlot)Globals.player).stage = GameState.stage;
            } else if(Display2.sceneId == 57) {
               GameCanvas.transition = new TutorialScreen();
               GameCanvas.transition.resume(BattleManager.state);
            }
         }

      }
   }

   /**
    * Codes 0 and 1 match the back and activate cases of handleCommand; updateSelection later
    * replaces the right command with the selected cell's entry.
    */
   public final void createSoftKeys() {
      this.leftCommand = new MenuEntry(Strings.back, 0);
      this.rightCommand = new MenuEntry(Strings.select, 1);
   }

   /**
    * Cell size is 30 pixels per layout scale step, 24 on canvases narrower than 150, and 35
    * whenever uiScale is 1, which wins over both.
    */
   public ShopScreen() {
      lineHeight = Layout.lineHeight;
      cellSize = 30 * Layout.scale;
      if(GameCanvas.currentWidth < 150) {
         cellSize = 24;
      }

      if(GameCanvas.uiScale == 1) {
         cellSize = 35;
      }

      computeLayout();
      this.createSoftKeys();
      // Popup height from both scales, e.g. 25 + 40 + 0 = 65 at scale 1 and uiScale 0, or 0 + 40 +
      // 10 = 50 at scale 2.
      popupHeight = 25 * (2 - Layout.scale) + 40 * (GameCanvas.uiScale + 1) + 10 * (Layout.scale - 1);
   }

   /**
    * Derives panel and grid geometry from cellSize, so it must run again after cellSize changes.
    * With 30-pixel cells the grid is 150 by 150, centered on centerX (gridX = centerX - 75), and
    * the panel, six cells plus padding tall, is centered in the area above the bottom bar.
    */
   public static void computeLayout() {
      panelWidth = cellSize * 5 + 11 + Layout.padding + 2;
      panelHeight = cellSize * 6 + 10 + Layout.padding;
      gridWidth = width = cellSize * 5;
      height = cellSize * 5;
      gridX = GameCanvas.centerX - cellSize * 5 / 2;
      panelY = (GameCanvas.currentHeight - Layout.bottomBarHeight) / 2 - panelHeight / 2;
   }

   public static int getQuantity() {
      return quantity;
   }

   public final void refreshLayout() {
      this.refreshTab();
   }

   public final void refreshSelection() {
      this.updateSelection();
   }

   /**
    * Lays the current tab out again after its items changed.
    */
   public final void refresh() {
      if(this.tabItems != null) {
         this.refreshTab();
      }
   }

   /**
    * Enters the quantity picker and builds the price text for the current selection and quantity,
    * which also sizes the popup.
    */
   public static void enterSelection() {
      selectionMode = true;
      updatePriceText();
   }

   public static boolean isSelectionMode() {
      return selectionMode;
   }

   /**
    * Stores the text with its width in textFont, measured once here; drawing compares that width
    * with the space to decide whether a line scrolls.
    */
   public static void addMessage(String text) {
      if(text != null) {
         messages.addElement(new TextLine(text, GameCanvas.textFont.stringWidth(text)));
      }

   }

   /**
    * Installs a new set of tabs and goes to the first. titles needs an entry for each tab; the
    * entry, header flag and header arrays are sized to items.length, and panels supplies the entry
    * for each tab whose item vector is null.
    */
   public final void setItems(String[] titles, Vector[] items, Vector panels) {
      tabIndex = 0;
      ShopData.load();
      this.tabItems = items;
      this.tabEntries = new MenuEntry[items.length];
      this.tabHasHeader = new boolean[items.length];
      this.tabHeaders = new String[items.length];
      this.tabPanels = panels;
      tabTitles = titles;
      // Debug output of the tab count.
      System.out.println(new StringBuffer("addElement: ").append(this.tabItems.length).toString());
      this.tabCount = this.tabItems.length;
      selectionMode = false;
      // The painter frame gets the panel size and tab count before the first tab is laid out.
      Painter.getInstance().init(tabTitles[tabIndex], panelWidth, panelHeight, this.tabCount);
      this.refreshTab();
   }

   /**
    * Resets the selection to the first cell and recomputes rows, the visible window, the shift and
    * the scroller for the current tab. E.g. 17 items, no header: 17 / 5 = 3 rows gives visibleRows
    * 5, the remainder raises rows to 4, then the minimum to 5; 12 items: 2 rows gives visibleRows
    * 2, then 3 rows.
    */
   public final void refreshTab() {
      selectedIndex = 0;
      headerOffset = 0;
      if(showBalance || this.tabHasHeader[tabIndex]) {
         headerOffset = Layout.lineHeight;
      }

      // For a panel tab, rows and visibleRows keep their previous values.
      if(this.tabItems[tabIndex] != null) {
         rows = this.tabItems[tabIndex].size() / 5;
         if(rows >= 3 && !this.scrollLocked && !showBalance && !this.tabHasHeader[tabIndex]) {
            visibleRows = 5;
         } else {
            visibleRows = 2;
         }

         if(this.tabItems[tabIndex].size() % 5 != 0) {
            ++rows;
         }

         if(rows < visibleRows) {
            rows = visibleRows;
         }
      }

      // A panel tab counts as one item in a single column.
      int itemCount = 1;
      if(this.tabItems[tabIndex] == null) {
         columns = 1;
      } else {
         itemCount = this.tabItems[tabIndex].size();
         columns = 5;
      }

      gridShift = -cellSize / 2;
      if(visibleRows > 2 || showBalance || this.tabHasHeader[tabIndex]) {
         gridShift = 0;
      }

      bottomOffset = gridShift;

      // Scroller origin is the grid's top left below the painter header, padding and any header
      // line; content is columns by rows cells, the viewport five cells wide and visibleRows *
      // cellSize - gridShift tall.
      GameCanvas.scrollController.configure(gridX, Painter.getInstance().originY + Painter.headerHeight + Layout.padding + (showBalance || this.tabHasHeader[tabIndex]?headerOffset:0), cellSize, cellSize, cellSize * columns, cellSize * rows, cellSize * 5, visibleRows * cellSize - gridShift, itemCount);
      this.updateSelection();
      Painter.getInstance().setTab(tabTitles[tabIndex], tabIndex);
   }

   /**
    * Updates the screen underneath first, eases the slide, animates the tab's cells and picks the
    * tab's third soft command.
    */
   public final void update() {
      previousScreen.update();
      if(this.slideOffset != 0) {
         // The shift floors, so a positive offset falls 370, 185, 92, 46, 23, 11, 5, 2, 1, 0,
         // while -1 + (1 >> 1) stays -1, which the next check snaps to 0.
         this.slideOffset += -this.slideOffset >> 1;
      }

      if(this.slideOffset == -1) {
         this.slideOffset = 0;
      }

      if(this.tabItems[tabIndex] != null) {
         int size = this.tabItems[tabIndex].size();

         for(int i = 0; i < size; ++i) {
            // Cells animate every frame while animateItems is set, or for one frame after
            // needsRedraw, which is cleared below.
            if(animateItems || needsRedraw) {
               ((MenuEntry)this.tabItems[tabIndex].elementAt(i)).animate();
            }
         }

         needsRedraw = false;
      }

      if(this.tabEntries[tabIndex] != null) {
         super.thirdCommand = this.tabEntries[tabIndex];
      } else {
         super.thirdCommand = null;
      }

      super.update();
   }

   /**
    * Sets two token strings; the painter's token is derived from the first by shiftChars with -2,
    * so the assignment order matters.
    */
   public static void initStrings() {
      Globals.firstToken = "frp1qr";
      MathUtil.secondToken = "frp2qr";
      Painter.shiftedToken = GameCanvas.shiftChars(Globals.firstToken, -2);
   }

   /**
    * In quantity selection, keys 4 and 6 or taps on the popup arrows change the amount and a tap
    * between the arrows activates the right command. Otherwise keys 4, 6, 2 and 8 move left,
    * right, up and down, left and right spilling into the previous or next tab, and a touch on the
    * tab bar changes tab.
    */
   public final void updateInput() {
      if(selectionMode) {
         if(GameCanvas.consumeKeyPressed(4)) {
            this.changeQuantity(-1);
            this.leftArrowTimer = 5;
         } else if(GameCanvas.consumeKeyPressed(6)) {
            this.changeQuantity(1);
            this.rightArrowTimer = 5;
         }

         // Presses above the bottom padding are cleared before super.updateInput runs; the popup
         // is hit-tested on release below.
         if(GameCanvas.isTouchInside(0, 0, GameCanvas.currentWidth, GameCanvas.currentHeight - GameCanvas.bottomPadding)) {
            GameCanvas.pointerPressedFlag = false;
         }

         if(GameCanvas.pointerReleasedFlag) {
            // locate the quantity popup on screen, kept inside the screen width
            int popupX = selectedIndex % columns * cellSize;
            int popupY = (selectedIndex / columns + 1) * cellSize;
            // Centers the popup under the cell, then moves it so its left edge stays on screen and
            // its right edge stays within the screen width.
            if(popupX + cellSize / 2 - popupWidth / 2 + gridX + 5 < 0) {
               popupX = -cellSize / 2 + popupWidth / 2 - gridX - 5;
            } else if(popupX + cellSize / 2 - popupWidth / 2 + popupWidth > GameCanvas.currentWidth) {
               popupX = GameCanvas.currentWidth - popupWidth - cellSize / 2 + popupWidth / 2;
            }

            popupX += gridX;
            popupY += panelY + Painter.headerHeight + Layout.padding;
            // Popup content is four equal rows inside the padding; the arrows sit on the quantity
            // row, arrowSpacing apart, each 20 + 20 * scale wide and 2 * arrowHalfHeight tall.
            int innerHeight = popupHeight - (Layout.padding << 1);
            int rowHeight = innerHeight / 4;
            int arrowHalfHeight = 15 * Layout.scale;
            int contentY = popupY + (Layout.padding + 8);
            int arrowSpacing = 35 * (GameCanvas.uiScale + 1);
            int arrowX = popupX + cellSize / 2 - arrowSpacing / 2 - 2 - 10 - 10 * Layout.scale;
            int arrowY = contentY + rowHeight / 2 + rowHeight + Layout.digitHeight / 2;
            // left arrow, right arrow, or the area between them
            if(GameCanvas.isTouchInside(arrowX, arrowY - arrowHalfHeight - 5, 20 + 20 * Layout.scale, 2 * arrowHalfHeight)) {
               this.changeQuantity(-1);
               this.leftArrowTimer = 5;
            } else if(GameCanvas.isTouchInside(arrowX + arrowSpacing, arrowY - arrowHalfHeight - 5, 20 + 20 * Layout.scale, 2 * arrowHalfHeight)) {
               this.changeQuantity(1);
               this.rightArrowTimer = 5;
            } else if(GameCanvas.isTouchInside(arrowX + 20 + 20 * Layout.scale, arrowY - arrowHalfHeight - 5, arrowX + arrowSpacing - (arrowX + 20 + 20 * Layout.scale), 2 * arrowHalfHeight)) {
               this.rightCommand.activate();
            }
         }

         if(this.leftArrowTimer > 0) {
            --this.leftArrowTimer;
         }

         if(this.rightArrowTimer > 0) {
            --this.rightArrowTimer;
         }
      } else {
         ShopScreen screen = this;
         if(GameCanvas.consumeKeyPressed(6)) {
            // Right moves within the row; at the last column, in a panel tab or with the tab bar
            // focused it changes tab instead, which resets the selection to 0.
            if(selectedIndex % columns != columns - 1 && columns != 1 && !tabBarFocused) {
               ++selectedIndex;
            } else {
               this.changeTab(1);
            }

            GameCanvas.scrollController.scrollTo(selectedIndex);
            this.updateSelection();
         } else if(GameCanvas.consumeKeyPressed(4)) {
            if(selectedIndex % columns != 0 && columns != 1 && !tabBarFocused) {
               --selectedIndex;
            } else {
               this.changeTab(-1);
            }

            GameCanvas.scrollController.scrollTo(selectedIndex);
            this.updateSelection();
         } else if(GameCanvas.consumeKeyPressed(2)) {
            // Up moves one row; from the top row of a nonempty item tab it focuses the tab bar,
            // marking the other tabs with state 4.
            if(this.tabItems[tabIndex] != null && this.tabItems[tabIndex].size() > 0 && !tabBarFocused) {
               if(selectedIndex / columns > 0) {
                  selectedIndex -= columns;
               } else {
                  for(int tab = 0; tab < screen.tabItems.length; ++tab) {
                     if(tab != tabIndex) {
                        Painter.getInstance().setTabState(4, tab);
                     }
                  }

                  tabBarFocused = true;
               }
            }

            GameCanvas.scrollController.scrollTo(selectedIndex);
            screen.updateSelection();
         } else if(GameCanvas.consumeKeyPressed(8)) {
            // Down first unfocuses the tab bar, returning the other tabs to state 0; otherwise it
            // moves one row while a further row exists, padding rows included.
            if(tabBarFocused) {
               tabBarFocused = false;

               for(int tab = 0; tab < screen.tabItems.length; ++tab) {
                  if(tab != tabIndex) {
                     Painter.getInstance().setTabState(0, tab);
                  }
               }
            } else if(columns > 1 && selectedIndex / columns + 1 < rows) {
               selectedIndex += columns;
            }

            GameCanvas.scrollController.scrollTo(selectedIndex);
            screen.updateSelection();
         }

         int tabDelta;
         // A nonzero delta from the painter's tab hit test switches tab and consumes the press.
         if(GameCanvas.pointerPressedFlag && (tabDelta = Painter.getInstance().pollTabTouch()) != 0) {
            screen.changeTab(tabDelta);
            GameCanvas.pointerPressedFlag = false;
         }
      }

      super.updateInput();
   }

   /**
    * Adds delta with wraparound, e.g. 0 - 1 gives 99 and 99 + 1 gives 0, then refreshes the
    * selection and the price line.
    */
   private void changeQuantity(int delta) {
      quantity += delta;
      if(quantity < 0) {
         quantity = 99;
      }

      if(quantity > 99) {
         quantity = 0;
      }

      this.updateSelection();
      updatePriceText();
   }

   /**
    * Picking the cell already selected activates it unless silent; the call is ignored while the
    * quantity picker is open.
    */
   public final void setSelectedIndex(int index, boolean silent) {
      if(!selectionMode) {
         if(selectedIndex == index && this.rightCommand != null && !silent) {
            this.rightCommand.activate();
         }

         selectedIndex = index;
         this.updateSelection();
      }
   }

   /**
    * Price range for quantity units of the selection: tab 1 reads ShopData.items, any other tab
    * ShopData.offers, both by selectedIndex. E.g. price 50 and altPrice 2 at quantity 3 give
    * formatRange(150, 6, true).
    */
   private static void updatePriceText() {
      int price;
      if(tabIndex == 1) {
         price = ((ItemDef)ShopData.items.elementAt(selectedIndex)).price * quantity;
         int altPrice = ((ItemDef)ShopData.items.elementAt(selectedIndex)).altPrice * quantity;
         priceText = GameCanvas.formatRange(price, altPrice, true);
      } else {
         price = ShopData.offers[selectedIndex].prices[0] * quantity;
         priceText = GameCanvas.formatRange(price, ShopData.offers[selectedIndex].prices[1] * quantity, true);
      }

      // Popup fits the price text plus 16 pixels, at least 86 * scale; any nonzero uiScale
      // replaces that with the fixed 86 + 40 * uiScale used by show.
      popupWidth = GameCanvas.textFont.stringWidth(priceText) + 16 + 30 * GameCanvas.uiScale;
      if(popupWidth < 86 * Layout.scale) {
         popupWidth = 86 * Layout.scale;
      }

      if(GameCanvas.uiScale != 0) {
         popupWidth = 86 + 40 * GameCanvas.uiScale;
      }

   }

   /**
    * Steps the tab index with wraparound at both ends, e.g. with three tabs 2 + 1 gives 0 and 0 -
    * 1 gives 2, then lays the new tab out.
    */
   public final void changeTab(int step) {
      tabIndex += step;
      if(tabIndex == this.tabCount) {
         tabIndex = 0;
      }

      if(tabIndex < 0) {
         tabIndex = this.tabCount - 1;
      }

      this.refreshTab();
   }

   /**
    * Makes the selected cell's entry the right soft command; past the last item, or in a panel
    * tab, the tab's panel entry is used, else none. Also restarts the cell animation and the
    * tooltip delay.
    */
   public final void updateSelection() {
      if(this.tabItems[tabIndex] != null && selectedIndex < this.tabItems[tabIndex].size()) {
         this.rightCommand = (MenuEntry)this.tabItems[tabIndex].elementAt(selectedIndex);
      } else if(this.tabPanels != null && tabIndex < this.tabPanels.size()) {
         MenuEntry panel;
         if((panel = (MenuEntry)this.tabPanels.elementAt(tabIndex)) != null) {
            this.rightCommand = panel;
         } else {
            this.rightCommand = null;
         }
      } else {
         this.rightCommand = null;
      }

      animateItems = true;
      needsRedraw = true;
      this.selectTime = GameCanvas.currentSeconds();
   }

   public final void setHighlightHidden(boolean hidden) {
      this.hideHighlight = hidden;
   }

   /**
    * Paints the screen underneath, the painter frame, then the grid: optional balance and header
    * lines, cell backgrounds, the highlight and visible entries, then messages or a tooltip, the
    * quantity popup and the soft keys.
    */
   public final void drawScreen(Graphics graphics) {
      previousScreen.paint(graphics);
      GameCanvas.applyClip(graphics);
      Painter.getInstance().draw(graphics);
      graphics.setColor(0);
      graphics.translate(gridX, Painter.getInstance().originY + Painter.headerHeight + Layout.padding);
      if(showBalance) {
         // The player's resources 0 and 2 shown as a range, one line above the grid.
         String balance = GameCanvas.formatRange(Globals.player.resources[0], Globals.player.resources[2], true);
         GameCanvas.mediumFont.drawString(graphics, balance, 0, 0, 0);
         graphics.translate(0, headerOffset);
      }

      if(this.tabItems[tabIndex] != null) {
         if(this.tabHasHeader[tabIndex]) {
            GameCanvas.mediumFont.drawString(graphics, this.tabHeaders[tabIndex], 0, 0, 0);
            graphics.translate(0, headerOffset);
         }

         // Clips to the viewport and scrolls the content up by scrollY.
         graphics.setClip(0, 0, 5 * cellSize, visibleRows * cellSize - gridShift);
         graphics.translate(0, -TouchScroller.scrollY);

         // Backgrounds are drawn for every cell including padding, entries only for visible rows.
         for(int cell = 0; cell < rows * columns; ++cell) {
            Painter.drawCell(graphics, cellSize * (cell % columns), cellSize * (cell / columns), cellSize, cellSize);
         }

         if(!this.hideHighlight && !tabBarFocused) {
            Painter.drawFrame(3 + selectedIndex % columns * cellSize, selectedIndex / columns * cellSize + 3, cellSize - 5, cellSize - 5, 2293623, graphics);
         }

         int size = this.tabItems[tabIndex].size();
         // First entry of the first row touched by scrollY; the end adds one row for a
         // part-scrolled row. E.g. scrollY 45 with 30-pixel cells and five rows: entries 5 to 34,
         // capped at the item count.
         int index = TouchScroller.scrollY / cellSize * columns;
         if(index < 0) {
            index = 0;
         }

         int end = TouchScroller.scrollY / cellSize * columns + (visibleRows + 1) * columns;
         if(end > this.tabItems[tabIndex].size()) {
            end = this.tabItems[tabIndex].size();
         }

         for(; index < end && index < size; ++index) {
            MenuEntry entry = (MenuEntry)this.tabItems[tabIndex].elementAt(index);
            entry.draw(graphics, cellSize * (index % columns), cellSize * (index / columns));
         }

         // Cancels the scroll and moves down by -gridShift, so content below the grid starts under
         // the extended viewport.
         graphics.translate(0, TouchScroller.scrollY - gridShift);
         graphics.setClip(0, 0, panelWidth - 9, panelHeight);
         if(visibleRows == 2) {
            // With a balance and an avatar, a triangle, an ellipse and the avatar are drawn under
            // the grid and the text moves 60 * scale right, which the 80-pixel inset allows for.
            if(showBalance && BattleManager.avatar != null) {
               graphics.translate(0, headerOffset);
               graphics.setColor(10674392);
               graphics.fillTriangle(30 * Layout.scale, visibleRows * cellSize - (Layout.scale == 2?10:0), 8 * Layout.scale, visibleRows * cellSize + 40 * Layout.scale, 30 * Layout.scale + 22 * Layout.scale, visibleRows * cellSize + 40 * Layout.scale);
               graphics.setColor(13364969);
               graphics.fillArc(8 * Layout.scale, visibleRows * cellSize + 40 * Layout.scale - 10 * Layout.scale, 44 * Layout.scale, 20 * Layout.scale, 0, 360);
               BattleManager.avatar.draw(graphics, 30 * Layout.scale, visibleRows * cellSize + 45 * Layout.scale, false);
               graphics.translate(60 * Layout.scale, 0);
            }

            if(messages != null && selectedIndex < this.tabItems[tabIndex].size()) {
               int inset = showBalance?80:0;
               graphics.setClip(0, visibleRows * cellSize, panelWidth - inset + 5, panelHeight);

               for(int line = 0; line < messages.size(); ++line) {
                  TextLine message = (TextLine)messages.elementAt(line);
                  int scrollOffset = 0;
                  // Lines wider than the space scroll sideways through TextLine.scroll; a negative
                  // offset leaves the line unshifted.
                  if(message.width > panelWidth + 5 - inset) {
                     message.scroll(panelWidth + 5 - inset);
                     if(message.offset >= 0) {
                        scrollOffset = message.offset;
                     }
                  }

                  GameCanvas.mediumFont.drawString(graphics, message.text, 2 - scrollOffset, visibleRows * cellSize + line * lineHeight, 0);
               }
            }
         } else {
            ShopScreen screen = this;
            // tooltip next to the selected cell
            if(GameCanvas.currentSeconds() - this.selectTime > 0 && !selectionMode && messages != null && selectedIndex < this.tabItems[tabIndex].size()) {
               int tipX = selectedIndex % columns * cellSize - screen.tooltipWidth / 2 + cellSize / 2;
               int tipY = (selectedIndex / columns + 1) * cellSize - TouchScroller.scrollY + 5;
               int tipHeight = messages.size() * Layout.lineHeight + (Layout.padding << 1) + 8;
               // If it would pass the screen bottom it flips above the cell, moving up by its
               // height plus a cell plus 10; then it is kept inside the top and both sides.
               if(tipY + tipHeight + panelY + 12 > GameCanvas.currentHeight) {
                  tipY -= tipHeight + cellSize + 10;
               }

               if(tipY + panelY < 0) {
                  tipY = -panelY;
               }

               if(tipX + gridX + 5 + screen.tooltipWidth > GameCanvas.currentWidth) {
                  tipX = GameCanvas.currentWidth - (gridX + 5 + screen.tooltipWidth);
               } else if(tipX + gridX < 0) {
                  tipX = -gridX;
               }

               graphics.setClip(tipX, tipY, screen.tooltipWidth, tipHeight * Layout.scale);
               Renderer.drawBox(graphics, tipX, tipY, screen.tooltipWidth, tipHeight, Painter.colors[2], Painter.colors[3], 1);
               int textX = tipX + Layout.padding;
               int textY = tipY + (Layout.padding - Layout.lineHeight / 2);

               for(int line = 0; line < messages.size(); ++line) {
                  TextLine message = (TextLine)messages.elementAt(line);
                  int scrollOffset = 0;
                  if(message.width > screen.tooltipWidth + 5) {
                     message.scroll(screen.tooltipWidth);
                     if(message.offset >= 0) {
                        scrollOffset = message.offset;
                     }
                  }

                  GameCanvas.mediumFont.drawString(graphics, message.text, textX - scrollOffset, textY + 5 + line * lineHeight, 0);
               }
            }
         }

         // Drawn in screen coordinates again: clip reset, origin at gridX and the scroller's
         // viewY, just below the selected cell.
         if(selectionMode) {
            // quantity picker popup below the selected cell
            GameCanvas.applyClip(graphics);
            graphics.translate(gridX, GameCanvas.scrollController.viewY);
            int cellLeft = selectedIndex % columns * cellSize;
            int cellBottom = (selectedIndex / columns + 1) * cellSize;
            int popupCenterX = cellLeft + cellSize / 2;
            graphics.setClip(popupCenterX - popupWidth / 2, cellBottom, popupWidth, popupHeight);
            // Four equal rows: item icon or offer, quantity, price text; the arrows flank the
            // quantity.
            int rowHeight = (popupHeight - (Layout.padding << 1)) / 4;
            Renderer.drawPopup(graphics, popupCenterX - popupWidth / 2, cellBottom, popupWidth, popupHeight, 0);
            int contentY = cellBottom + (Layout.padding + 8);
            if(tabIndex == 1) {
               ((ItemDef)ShopData.items.elementAt(selectedIndex)).drawIcon(graphics, popupCenterX, contentY + rowHeight / 2);
            } else {
               ShopData.offers[selectedIndex].draw(graphics, 7, popupCenterX, contentY + rowHeight / 2, 3);
            }

            GameCanvas.bubbleFont.drawString(graphics, String.valueOf(quantity), popupCenterX, contentY + rowHeight / 2 + rowHeight - 2, 2);
            GameCanvas.textFont.drawString(graphics, priceText, popupCenterX, contentY + rowHeight / 2 + (rowHeight << 1), 2);
            int arrowY = contentY + rowHeight / 2 + rowHeight + Layout.digitHeight / 2;
            // Arrow frames come from the press timers divided by 3.
            Renderer.arrows.drawFrame(this.leftArrowTimer / 3, popupCenterX - 17, arrowY + 1, 2, 3, graphics);
            Renderer.arrows.drawFrame(this.rightArrowTimer / 3, popupCenterX - 17 + 35, arrowY, 0, 3, graphics);
         }
      } else {
         // A panel tab draws its panel entry in place of the grid.
         graphics.setClip(-5, 0, panelWidth - 10, panelHeight);
         ((MenuEntry)this.tabPanels.elementAt(tabIndex)).draw(graphics, 0, 0);
      }

      // Soft keys are skipped while a tutorial transition is active and not closing.
      if(GameCanvas.transition != null && !TutorialScreen.closing && TutorialScreen.active) {
         ;
      } else {
         super.drawScreen(graphics);
      }

   }

   /**
    * Alias of addMessage.
    */
   public static void addInfo(String text) {
      addMessage(text);
   }

   public static void clearInfo() {
      clearMessages();
   }

   /**
    * Stops the continuous cell animation and drops all message lines; during quantity selection it
    * rebuilds the price text, which also resets popupWidth.
    */
   public static void clearMessages() {
      animateItems = false;
      messages.removeAllElements();
      if(selectionMode) {
         updatePriceText();
      }

   }
}
