/*
 * Multi-tab chat screen shown over another screen. It keeps a list of ChatWindow tabs with the
 * system window first, and routes keys, pointer drags and menu commands to the current one. open()
 * records the parent screen, picks the last tab and sizes the tabs through the Painter singleton;
 * switchWindow, openWindow and closeWindow change index and call refreshWindow, which publishes
 * that window's commands and draft to the shared input box. update() drives a per-frame scroll
 * model held in ChatWindow's static scroll fields, and paint() draws the parent's background, the
 * tab strip, the visible lines and the input.
 */
package Pooh;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScreenRouter extends Layout {
   /**
    * Tabs in display order; the constructor adds the system window at position 0.
    */
   private Vector windows = new Vector<ChatWindow>();
   /**
    * Screen painted underneath by paint() and reshown by back commands, which then set it to null.
    */
   private Layout parentScreen;
   public int index;
   /**
    * Single input shared by all windows; switchWindow saves its text as the leaving window's
    * draft.
    */
   public static Part inputBox;
   /**
    * Vertical offset paint() translates by; layoutTabs keeps it equal to the Painter's top.
    */
   private static int panelTop;
   public static ScreenRouter instance;
   public static int margin;
   public ChatWindow systemWindow;
   public MenuEntry closeItem;
   private boolean showInput = true;
   /**
    * The current window's send command, published by refreshWindow and shown as the centre
    * command.
    */
   public MenuEntry sendCommand;
   public MenuEntry inputCommand;
   public int focusIndex;

   /**
    * Lazily created single instance; its constructor builds the system window, so the first call
    * does that work.
    */
   public static ScreenRouter getInstance() {
      if (instance == null) {
         instance = new ScreenRouter();
      }

      return instance;
   }

   /**
    * Shows the chat over the given screen, which paint() uses as background and back commands
    * reshow. It always opens on the last tab. index must be set before layoutTabs and
    * refreshWindow, because both read windowAt(index).
    */
   public final void open(Layout parent) {
      this.parentScreen = parent;
      focusIndex = 0;
      // Picks the last tab: with only the system window, size 1 gives index 0.
      getInstance().index = getInstance().windows.size() - 1;
      this.layoutTabs();
      Painter.getInstance().selectedTab = this.index;
      getInstance().refreshWindow();
      this.showInput = this.windowAt(this.index).inputVisible;
      this.layout();
      Painter.getInstance().selectTab(this.windowAt(this.index).title, this.index);
      super.show();
   }

   /**
    * Shows the chat over the world screen.
    */
   public final void openConnection(BattleManager world) {
      this.pushScreen(world);
   }

   /**
    * Shows the chat over the screen a list came from, or over the world screen when there is
    * none, on the tab openWindow chose (open() alone shows the last one).
    */
   public final void pushScreen(Layout parent) {
      // The index is saved first because open() resets it to the last tab, and switching by the
      // difference restores it. Example: 4 windows and chosen 1, open sets 3, then
      // switchWindow(-2) returns to 1.
      int chosen = this.index;
      // A null parent or this screen itself falls back to the world screen, so the chat never
      // becomes its own background.
      this.open(parent == null || parent == this ? BattleManager.getInstance() : parent);
      this.switchWindow(chosen - this.index);
   }

   /**
    * Sizes the tab Painter for the current window's title and the tab count. With the icon grid on
    * and loadState 0 the height is the clip height minus padding and both margins; otherwise it is
    * the screen height minus message bar, padding and 10, and 20 less when the icon grid shows
    * over a screen other than MatchScreen.
    */
   private void layoutTabs() {
      if (IconGridScreen.enabled && GameCanvas.loadState == 0) {
         Painter painter = Painter.getInstance();
         // The width leaves a margin on both sides: margin 10 on a 240-pixel screen gives 220.
         int width = GameCanvas.screenWidth - (margin << 1);
         painter.layout(
            this.windowAt(this.index).title,
            width,
            GameCanvas.clipHeight - GameCanvas.bottomPadding - (margin << 1),
            this.windows.size()
         );
      } else {
         Painter painter = Painter.getInstance();
         int width = GameCanvas.screenWidth - (margin << 1);
         int height = GameCanvas.screenHeight - GameCanvas.messageBarHeight - GameCanvas.bottomPadding - 10;
         if (IconGridScreen.enabled && this.parentScreen != MatchScreen.instance) {
            height -= 20;
         }

         painter.layout(this.windowAt(this.index).title, width, height, this.windows.size());
         // Chained assignment: painter top and panelTop both become message bar height + 10.
         // paint() translates by panelTop, so the two stay aligned.
         panelTop = Painter.getInstance().top = 10 + GameCanvas.messageBarHeight;
      }
   }

   /**
    * 2 returns to the parent and clears it, so open() must run before this screen paints again.
    * 10 closes the current window.
    */
   @Override
   public final void onMenuSelect(int command, int unused) {
      switch(command) {
         case 2:
            this.parentScreen.show();
            this.parentScreen = null;
            break;
         case 10:
            this.closeWindow(this.windowAt(this.index));
      }
   }

   /**
    * Command ids: 1 broadcasts the input text, 2 and 4 return to the parent, 3 sends to the
    * current window's peer, 5 opens the options list and 10 closes the current window.
    */
   @Override
   public final void onCommand(int command, int unused) {
      switch(command) {
         case 1:
            Network.getInstance().broadcast(inputBox.text);
            inputBox.setText("");
            break;
         case 2:
            this.parentScreen.show();
            this.parentScreen = null;
            break;
         case 3:
            // Empty input sends nothing and keeps the window unchanged.
            if (!inputBox.text.equals("")) {
               ChatWindow window = this.windowAt(this.index);
               String message;
               // A message mentioning "hack" is sent as a report together with the whole conversation.
               if ((message = inputBox.text).indexOf("hack") != -1) {
                  window.addLine(Globals.localPlayer.name + ": " + message);
                  // The report text is the message, a space, then every line of the window joined
                  // with no separator, including the line just added.
                  String report = message + " ";

                  for(int i = 0; i < window.lines.size(); ++i) {
                     String line = (String)window.lines.elementAt(i);
                     report += line;
                  }

                  Menu.getInstance().sendReport(window.peerId, report);
                  inputBox.setText("");
                  break;
               }

               Menu.getInstance().sendPrivateMessage(window.peerId, message);
               inputBox.setText("");
               // A normal send is echoed locally with the sender's name and an hour:minute
               // timestamp; a report gets no timestamp.
               window.addLine(Globals.localPlayer.name + ": " + message + timestamp());
            }
            break;
         case 4:
            this.parentScreen.show();
            this.parentScreen = null;
            break;
         case 5:
            Vector options = new Vector();
            // The Close option is left out for the system window, and Back (command 2) is always
            // offered.
            if (this.windowAt(this.index) != this.systemWindow) {
               options.addElement(new MenuEntry(Strings.close, 10));
            }

            options.addElement(new MenuEntry(Strings.back, 2));
            ScrollMenu.getInstance().showList(options, 0);
            break;
         case 10:
            this.closeWindow(this.windowAt(this.index));
      }
   }

   /**
    * Chooses leftCommand, then creates systemWindow. The window check runs before systemWindow is created, so it
    * compares against the instance that existed before this call.
    */
   @Override
   public final void initCommands() {
      // Left command by state: at loadState 0 it is Back with the icon grid and Menu without it;
      // otherwise Back for the system window and Close for any other.
      if (GameCanvas.loadState == 0) {
         if (IconGridScreen.enabled) {
            this.leftCommand = new MenuEntry(Strings.back, 4);
         } else {
            this.leftCommand = new MenuEntry(Strings.menu, 5);
         }
      } else if (this.windowAt(this.index) == this.systemWindow) {
         this.leftCommand = new MenuEntry(Strings.back, 4);
      } else {
         this.leftCommand = new MenuEntry(Strings.close, 10);
      }

      if (this.systemWindow == null) {
         this.systemWindow = new ChatWindow(Strings.systemTab, -1, new MenuEntry(Strings.send, 1), inputBox.createCommand(), true);
      }

      // The window's send key is the centre command and the input's key the right one.
      this.thirdCommand = sendCommand;
      this.rightCommand = inputCommand;
   }

   /**
    * Order matters: margin is set before inputBox.x, and initCommands runs before the windows are added because
    * it creates systemWindow.
    */
   public ScreenRouter() {
      this.closeItem = new MenuEntry(Strings.close, 10);
      if (GameCanvas.loadState == 0) {
         margin = 10;
         panelTop = 10;
      } else {
         // At any other loadState, margin and panel top both take Layout.panelMargin.
         margin = panelTop = Layout.panelMargin;
      }

      (inputBox = new Part()).x = margin + 5;
      // This instance is not yet the current screen, so layout() only places the input box from
      // the Painter's present values.
      this.layout();
      inputBox.setActive(true);
      inputBox.maxLength = 40;
      this.initCommands();
      this.systemWindow.viewHeight += 20;
      this.windows.addElement(this.systemWindow);
      this.index = 0;
      this.refreshWindow();
   }

   /**
    * Tabs are re-laid and the window refreshed only while this screen is showing. The input box is
    * always re-placed 6 pixels above the bottom of the Painter's panel and spans the screen minus
    * both insets and 10.
    */
   @Override
   public final void layout() {
      if (GameCanvas.currentScreen == this) {
         this.layoutTabs();
         this.windowAt(this.index).refresh();
      }

      inputBox.y = Painter.getInstance().top + Painter.getInstance().height - inputBox.height - 6;
      inputBox.width = GameCanvas.screenWidth - (Painter.getInstance().inset << 1) - 10;
   }

   /**
    * Builds a suffix such as " (9:5)" from Calendar.HOUR_OF_DAY (11) and Calendar.MINUTE (12),
    * with no zero padding.
    */
   public static String timestamp() {
      Date now = new Date();
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(now);
      return " (" + calendar.get(11) + ":" + calendar.get(12) + ")";
   }

   /**
    * Makes the current window active: clears unread, publishes its commands for painting,
    * restores the draft, and selects its tab if visible.
    */
   private void refreshWindow() {
      this.windowAt(this.index).unread = false;
      sendCommand = this.windowAt(this.index).sendCommand;
      inputCommand = this.windowAt(this.index).inputCommand;
      // The draft is restored only when the window has a send key; otherwise the input keeps its
      // current text.
      if (sendCommand != null) {
         inputBox.setText(this.windowAt(this.index).draft);
      }

      this.showInput = this.windowAt(this.index).inputVisible;
      this.windowAt(this.index).refresh();
      // Tab selection and the command rebuild happen only while this screen is current; open()
      // selects the tab itself before showing.
      if (GameCanvas.currentScreen == this) {
         Painter.getInstance().selectTab(this.windowAt(this.index).title, this.index);
         this.initCommands();
      }
   }

   /**
    * Routes an incoming message to the peer's window, creating it when none exists. A sender named
    * "admin" gets a window with no send or input command and false as its last argument. An
    * existing window is flagged unread, and tab states repaint only while the chat is showing.
    */
   public final void receiveMessage(int peerId, String sender, String text) {
      ChatWindow window;
      if ((window = this.findWindow(peerId)) == null) {
         window = new ChatWindow(
            sender,
            peerId,
            !sender.equals("admin") ? new MenuEntry(Strings.send, 3) : null,
            !sender.equals("admin") ? inputBox.createCommand() : null,
            !sender.equals("admin")
         );
         this.addWindow(window);
      } else {
         window.unread = true;
         if (GameCanvas.currentScreen == this) {
            this.refreshTabs();
         }
      }

      window.addMessage(sender, text);
   }

   /**
    * Linear search in tab order; the first window with a matching peerId is returned, or null.
    */
   public final ChatWindow findWindow(int peerId) {
      for(int i = 0; i < this.windows.size(); ++i) {
         if (((ChatWindow)this.windows.elementAt(i)).peerId == peerId) {
            return (ChatWindow)this.windows.elementAt(i);
         }
      }

      return null;
   }

   /**
    * The channel entry with this peer id, or null.
    */
   public final ServerEntry findEntry(int peerId) {
      ChatWindow window;
      if ((window = this.findWindow(peerId)) instanceof ServerEntry) {
         return (ServerEntry)window;
      }
      return null;
   }

   public final void addEntry(ServerEntry entry) {
      this.addWindow(entry);
   }

   /**
    * Lays the tabs out again and makes the current window's state visible.
    */
   public final void refresh() {
      if (GameCanvas.currentScreen == this) {
         Painter.getInstance().setTabCount(this.windows.size());
      }
      this.refreshTabs();
      this.refreshWindow();
   }

   /**
    * Positions at or past the size return null; a negative position reaches Vector.elementAt,
    * which throws.
    */
   public final ChatWindow windowAt(int position) {
      if (position < this.windows.size()) {
         return (ChatWindow)this.windows.elementAt(position);
      } else {
         return null;
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      this.parentScreen.paintBackground(graphics);
      GameCanvas.applyClip(graphics);
      Painter.getInstance().paint(graphics);
      graphics.translate(margin, panelTop + Painter.tabHeight + Layout.headerGap);
      ChatWindow window = this.windowAt(this.index);
      ScrollBar.getInstance().paint(graphics, GameCanvas.screenWidth - 50);
      graphics.setClip(0, 0, GameCanvas.screenWidth - (margin << 1), window.viewHeight + 4);
      graphics.translate(0, -ChatWindow.scrollPos);
      // Only lines that can be visible are drawn. Example: scrollPos 30, lineHeight 15 and
      // viewHeight 60 give first 2 and last 2 + 4 + 1 = 7, capped at the line count; a negative
      // overscroll position starts at 0.
      int first;
      if ((first = ChatWindow.scrollPos / ChatWindow.lineHeight) < 0) {
         first = 0;
      }

      int last;
      if ((last = first + window.viewHeight / ChatWindow.lineHeight + 1) > window.lines.size()) {
         last = window.lines.size();
      }

      for(int line = first; line < last; ++line) {
         String text = (String)window.lines.elementAt(line);
         GameCanvas.mediumFont.drawString(graphics, text, 10 * Layout.scale, line * ChatWindow.lineHeight + 5, 0);
      }

      if (this.showInput) {
         // Undoes every translation so the input box draws in screen coordinates.
         graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
         inputBox.paint(graphics);
      }

      if (IconGridScreen.enabled) {
         IconGridScreen.paintScreen(graphics, this.leftCommand, sendCommand, inputCommand);
      } else {
         super.paint(graphics);
      }
   }

   /**
    * Saves the current draft, moves index by step and wraps once at either end, then activates the
    * new window and aims the scroll at the bottom. Example: 3 windows, index 0 and step -1 give 2.
    */
   private void switchWindow(int step) {
      this.windowAt(this.index).draft = inputBox.text;
      this.index += step;
      if (this.index < 0) {
         this.index = this.windows.size() - 1;
      }

      if (this.index >= this.windows.size()) {
         this.index = 0;
      }

      this.refreshWindow();
      this.windowAt(this.index).activate();
      ChatWindow.scrollTarget = ChatWindow.maxScroll;
   }

   /**
    * Keys -3 and -4 switch to the previous and next tab; the key still reaches the input box when
    * it is shown, and the base class.
    */
   @Override
   public final void keyPressed(int key) {
      if (key == -3) {
         this.switchWindow(-1);
      }

      if (key == -4) {
         this.switchWindow(1);
      }

      if (this.showInput) {
         inputBox.keyPressed(key);
      }

      super.keyPressed(key);
   }

   /**
    * Per frame: keys 2 and 8 move the target one line at a time; a pointer drag sets the position
    * directly; a quick release starts a fling; finally scrollPos eases toward scrollTarget.
    */
   @Override
   public final void update() {
      if (IconGridScreen.enabled && GameCanvas.loadState != 0) {
         GameCanvas.renderer.updateCommands(this.leftCommand, sendCommand, inputCommand);
      } else {
         super.update();
      }

      // A press that lands on a tab switches windows and consumes the press, so it does not also
      // start a drag below.
      if (GameCanvas.pointerPressedFlag) {
         int step;
         if ((step = Painter.getInstance().getTabStep()) != 0) {
            this.switchWindow(step);
            GameCanvas.pointerPressedFlag = false;
         }
      }

      ChatWindow window = this.windowAt(this.index);
      ++window.ticks;
      boolean scrolledByKey = false;
      // Held key 2 scrolls up one line per frame and key 8 scrolls down. Both are clamped to the scroll range below.
      if (GameCanvas.keyHeldFlags[2]) {
         scrolledByKey = true;
         ChatWindow.scrollTarget -= ChatWindow.lineHeight;
      } else if (GameCanvas.keyHeldFlags[8]) {
         ChatWindow.scrollTarget += ChatWindow.lineHeight;
         scrolledByKey = true;
      }

      int amount;
      if (GameCanvas.pointerPressedFlag) {
         GameCanvas.pointerPressedFlag = false;
         window.dragStart = ChatWindow.scrollPos;
         window.dragging = true;
         window.flingSpeed = 0;
      }

      if (window.dragging) {
         if (GameCanvas.pointerDown) {
            // Sample the pointer every third frame to measure the fling speed on release.
            if (GameCanvas.frameCounter % 3 == 0) {
               window.sampleY = GameCanvas.pointerY;
               window.sampleTick = window.ticks;
            }

            window.flingSpeed = 0;
            // Past either end the drag delta is halved, which gives rubber-band resistance.
            if ((ChatWindow.scrollTarget = window.dragStart + GameCanvas.getPressDeltaY()) < 0 || ChatWindow.scrollTarget > ChatWindow.maxScroll) {
               ChatWindow.scrollTarget = window.dragStart + GameCanvas.getPressDeltaY() / 2;
            }

            ChatWindow.scrollPos = ChatWindow.scrollTarget;
         }

         if (GameCanvas.pointerReleasedFlag) {
            // Ticks since the last sample. A release more than 40 pixels from the sample within 10
            // ticks, while inside the range, flings at distance / ticks * 10: 60 pixels over 3
            // ticks gives 200.
            amount = (int)(window.ticks - window.sampleTick);
            int distance;
            if (MathUtil.abs(distance = window.sampleY - GameCanvas.pointerY) > 40 && amount < 10 && ChatWindow.scrollTarget > 0 && ChatWindow.scrollTarget < ChatWindow.maxScroll) {
               window.flingSpeed = distance / amount * 10;
            }

            // -1 marks that no sample is held.
            window.sampleTick = -1L;
         }
      }

      if (scrolledByKey) {
         if (ChatWindow.scrollTarget < 0) {
            ChatWindow.scrollTarget = 0;
         }

         if (ChatWindow.scrollTarget > ChatWindow.maxScroll) {
            ChatWindow.scrollTarget = ChatWindow.maxScroll;
         }
      }

      // While flinging outside the range, speed drops by a quarter each frame and the position
      // moves by speed / 20; inside it moves by speed / 10. Overshoot is capped at half the view
      // height past either end, and reaching the cap stops the fling.
      if (window.flingSpeed != 0) {
         if (ChatWindow.scrollPos < 0 || ChatWindow.scrollPos > ChatWindow.maxScroll) {
            window.flingSpeed -= window.flingSpeed / 4;
            ChatWindow.scrollPos += window.flingSpeed / 20;
            if (MathUtil.abs(window.flingSpeed) / 10 <= 1) {
               window.flingSpeed = 0;
            }
         }

         if (ChatWindow.scrollPos < 0) {
            if (ChatWindow.scrollPos < -window.viewHeight / 2) {
               ChatWindow.scrollPos = -window.viewHeight / 2;
               ChatWindow.scrollTarget = 0;
               window.flingSpeed = 0;
            }
         } else if (ChatWindow.scrollPos > ChatWindow.maxScroll) {
            if (ChatWindow.scrollPos > ChatWindow.maxScroll + window.viewHeight / 2) {
               ChatWindow.scrollPos = ChatWindow.maxScroll + window.viewHeight / 2;
               ChatWindow.scrollTarget = ChatWindow.maxScroll;
               window.flingSpeed = 0;
            }
         } else {
            ChatWindow.scrollPos += window.flingSpeed / 10;
         }

         ChatWindow.scrollTarget = ChatWindow.scrollPos;
         // Speed decays by a tenth each frame and stops once speed / 10 is 0: 200 becomes 180,
         // then 162.
         window.flingSpeed -= window.flingSpeed / 10;
         if (window.flingSpeed / 10 == 0) {
            window.flingSpeed = 0;
         }
      } else if (ChatWindow.scrollPos < 0) {
         // Without a fling, an overscrolled position pulls the target back to the nearest end.
         ChatWindow.scrollTarget = 0;
      } else if (ChatWindow.scrollPos > ChatWindow.maxScroll) {
         ChatWindow.scrollTarget = ChatWindow.maxScroll;
      }

      // Easing: four times the gap is added to a velocity kept in sixteenths; the whole part moves
      // scrollPos and only the low 4 bits carry over. Example: a gap of 10 adds 40, which moves 2
      // pixels and leaves 8.
      if (ChatWindow.scrollPos != ChatWindow.scrollTarget) {
         amount = ChatWindow.scrollTarget - ChatWindow.scrollPos;
         ChatWindow.scrollDelta = amount << 2;
         ChatWindow.scrollVel += ChatWindow.scrollDelta;
         ChatWindow.scrollPos += ChatWindow.scrollVel >> 4;
         ChatWindow.scrollVel &= 15;
      }

      ScrollBar.getInstance().setPosition(ChatWindow.scrollPos, ChatWindow.scrollTarget);
   }

   /**
    * The parent keeps animating under the chat whenever one is set.
    */
   @Override
   public final void animate() {
      if (this.showInput) {
         inputBox.update();
      }

      if (this.parentScreen != null) {
         this.parentScreen.animate();
      }
   }

   /**
    * Removes the window and clamps index to the new last tab: closing the last of 3 tabs while on
    * index 2 leaves index 1.
    */
   public final void closeWindow(ChatWindow window) {
      this.windows.removeElement(window);
      if (this.index >= this.windows.size()) {
         this.index = this.windows.size() - 1;
      }

      Painter.getInstance().selectedTab = this.index;
      Painter.getInstance().setTabCount(this.windows.size());
      this.refreshTabs();
      this.refreshWindow();
   }

   /**
    * Finds or creates a window for the peer, adding a chat-with line when it is new, then makes it
    * current by matching the window by identity.
    */
   public final void openWindow(int peerId, String name) {
      ChatWindow window;
      if ((window = this.findWindow(peerId)) == null) {
         window = new ChatWindow(name, peerId, new MenuEntry(Strings.send, 3), inputBox.createCommand(), true);
         this.addWindow(window);
         window.addLine(Strings.chatWith + name);
      }

      for(int i = 0; i < this.windows.size(); ++i) {
         if (this.windows.elementAt(i) == window) {
            this.index = i;
         }
      }

      this.refreshWindow();
   }

   /**
    * The tab count updates here only while visible. open() passes the count again through
    * layoutTabs.
    */
   public final void addWindow(ChatWindow window) {
      this.windows.addElement(window);
      if (GameCanvas.currentScreen == this) {
         Painter.getInstance().setTabCount(this.windows.size());
         this.refreshTabs();
      }
   }

   /**
    * Sets tab state 4 for each unread window and 0 for each read one.
    */
   public final void refreshTabs() {
      for(int i = 0; i < this.windows.size(); ++i) {
         if (this.windowAt(i).unread) {
            Painter.getInstance().setTabState(4, i);
         } else {
            Painter.getInstance().setTabState(0, i);
         }
      }
   }
}
