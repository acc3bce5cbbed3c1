/*
 * Server list screen. Each section of Globals.menuItems for the current server set has a title at
 * [0] and its entries after it. Choosing a collapsed section opens it with a random entry picked,
 * and choosing an entry connects and logs in. Refresh reloads the lists from menuSources. Keys and
 * pointer drags move the selection. Pointer drags and flings write scrollPos and momentum, while
 * updateScroll eases the drawn offset, scrollTarget, toward scrollPos. Scroll fields are static
 * and shared by all instances.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionScreen extends Layout {
   
 public static SelectionScreen instance;
 /**
  * Index of the selected section.
  */
 public int cursor;
 /**
  * Entry within the open section. 0 means the title row and no entry chosen.
  */
 public int subIndex;
 private Image icon;
 private boolean expanded;
 /**
  * Offset that input and clampScroll ask for. It stays within 0..maxScroll except while dragging
  * past an edge.
  */
 private static int scrollPos;
 /**
  * Eased offset that is actually drawn.
  */
 private static int scrollTarget;
 /**
  * Carries the fractional part of the easing step between ticks.
  */
 private static int scrollVel;
 private static int scrollDelta;
 private static int maxScroll;
 private static int viewHeight;
 private static int listX;
 private static int listY;
 /**
  * Next menuSources entry that refresh tries.
  */
 private int index;
 /**
  * Press time in units of 10 ms.
  */
 private long pressTime;
 /**
  * Fling speed in pixels per ten frames. It decays each updateScroll.
  */
 private int momentum;
 private boolean dragging;
 private int dragStart;
 /**
  * Local frame counter used to time flings.
  */
 private long frame;
 private long lastFrame;
 /**
  * Pointer y sampled every third canvas frame. A fling is measured from this sample.
  */
 private int dragY;

 public static SelectionScreen getInstance() {
  return instance == null?(instance = new SelectionScreen()):instance;
 }

 public final void enter() {
  super.enter();
  // A pick made on another server set's longer list is dropped.
  if(this.cursor >= Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
   this.expanded = false;
   this.cursor = 0;
  }
  // Relayout resets the scroll to the top. Resetting index makes the next refresh start at the
  // first source.
  this.layoutList();
  this.index = 0;

  if(super.leftCommand == null) {
   this.loadButtons();
  }

  this.clampScroll();
 }

 public SelectionScreen() {
  this.expanded = false;
  this.index = 0;
  // Loads the icon drawn beside open entries, then releases the bundle.
  ImageBundle.load(Strings.imageList);
  this.icon = ImageBundle.loadImage("tp");
  ImageBundle.release();
  this.loadButtons();
  MathUtil.init();
 }

 public final void handleCommand(int command, int arg) {
  switch (command) {
   case 1:
    // Tries sources in order. A source whose lookup returns null is skipped.
    while(true) {
     GameCanvas.showCancelDialog(Strings.loadingMessage);
     // When every source has failed, the loop alerts and rewinds to the first source.
     if(this.index >= Globals.menuSources[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
      GameCanvas.showAlert(Strings.loadFailed);
      this.index = 0;
      return;
     }

     String source;
     if((source = Globals.lookup(Globals.menuSources[Profile.getInstance().settings[Profile.SERVER_SET]][this.index])) != null) {
      // The text before the first "*" is ignored. Each later piece is one section whose first line
      // is the title and whose middle lines are name:key:value. The last line of each piece is
      // never read, so the item arrays have one title slot plus one slot per middle line.
      String[] sections = TextFont.split(source, "*");
      Globals.menuValues[Profile.getInstance().settings[Profile.SERVER_SET]] = new int[sections.length - 1][];
      Globals.menuKeys[Profile.getInstance().settings[Profile.SERVER_SET]] = new String[sections.length - 1][];
      Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]] = new String[sections.length - 1][];

      for(int section = 1; section < sections.length; ++section) {
       String[] lines = TextFont.split(sections[section], "\n");
       Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1] = new String[lines.length - 1];
       Globals.menuKeys[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1] = new String[lines.length - 2];
       Globals.menuValues[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1] = new int[lines.length - 2];
       Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1][0] = lines[0];

       for(int line = 1; line < lines.length - 1; ++line) {
        String[] parts = TextFont.split(lines[line], ":");
        Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1][line] = parts[0];
        Globals.menuKeys[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1][line - 1] = parts[1];
        // The value's last character is cut before parsing, so "12" followed by one extra
        // character yields 12.
        parts[2] = parts[2].substring(0, parts[2].length() - 1);
        Globals.menuValues[Profile.getInstance().settings[Profile.SERVER_SET]][section - 1][line - 1] = Integer.parseInt(parts[2]);
       }
      }

      // On success index is kept, so a later refresh starts at the source that worked until enter
      // rewinds it.
      ImageBank.reload();
      GameCanvas.closePopup();
      // The new sections need not hold the old pick.
      this.expanded = false;
      this.cursor = 0;
      this.subIndex = 0;
      this.layoutList();
      return;
     }

     ++this.index;
    }
   // Exit clears the selection and logs out.
   case 2:
    this.expanded = false;
    this.cursor = 0;
    this.subIndex = 0;
    LoginData.getInstance().logout();
    return;
   case 0:
    // Connects only when an entry is chosen inside the open section.
    if(this.expanded && this.subIndex > 0) {
     GameCanvas.showCancelDialog(Strings.connectingMessage);
     LoginData.getInstance().lastLogin = System.currentTimeMillis();
     LoginData login = LoginData.getInstance();
     LoginData.getInstance().resetSession();
     SessionManager.getInstance().choose(this.cursor, this.subIndex);
     GameCanvas.connect();
     ItemService.getInstance().markSeen(LoginData.getInstance().token.hashCode());
     // The username is lower-cased, while the password is sent as typed.
     ItemService.getInstance().login(login.usernameField.text.toLowerCase(), login.passwordField.text, "2.5.0");
    } else if(!this.expanded) {
     this.expanded = true;
     this.layoutList();
     // Opens the section and picks a random entry. The offset of 1 skips the title at [0].
     this.subIndex = 1 + MathUtil.randomInt(Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length - 1);
     this.clampScroll();
    } else {
     // Choosing the open section's title closes it.
     this.expanded = false;
    }
    break;
   default:
    break;
  }

 }

 /**
  * Buttons are built only once Strings are loaded. Select needs loadState 0, refresh needs soundOn
  * 0, and exit is always added.
  */
 public final void loadButtons() {
  if(Strings.selectLabel != null) {
   if(GameCanvas.loadState == 0) {
    this.leftCommand = new MenuEntry(Strings.selectLabel,0);
   }

   if(Globals.soundOn == 0) {
    this.rightCommand = new MenuEntry(Strings.refreshLabel,1);
   }

   this.thirdCommand = new MenuEntry(Strings.exitLabel,2);
  }

 }

 public final void layoutList() {
  if(GameCanvas.loadState > 0) {
   this.cursorHidden = true;
  }

  // The panel is up to 176 px wide, capped at the screen width and then scaled, and six rows tall.
  int wid = 176;
  if(176 > GameCanvas.screenWidth) {
   wid = GameCanvas.screenWidth;
  }

  Painter.getInstance().beginList(Strings.listTitle, wid * Layout.scale, rowHeight * 6, 1);
  listX = Painter.getInstance().x + 4;
  listY = Painter.getInstance().y + Painter.inset + Layout.margin;
  viewHeight = Painter.getInstance().height - (Painter.inset + (Layout.margin << 1));
  // Content height minus view height, floored at 0; an open section adds its items, not its title
  // row again. With 5 sections and one of 4 items open at rowHeight 20 and viewHeight 100:
  // 5*20 + 4*20 - 100 = 80.
  maxScroll = Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length * rowHeight + (this.expanded?(Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length - 1) * rowHeight:0) - viewHeight;
  // Each relayout jumps back to the top. Callers that need the cursor visible call clampScroll
  // afterwards.
  SelectionScreen.scrollPos = 0;
  SelectionScreen.scrollTarget = 0;
  if(SelectionScreen.maxScroll < 0) {
   SelectionScreen.maxScroll = 0;
  }

 }

 public final void updateScroll() {
  if(this.momentum != 0) {
   // Past an edge, momentum loses a quarter each call and keeps pushing by momentum / 20. It stops
   // once momentum / 10 is at most 1.
   if(SelectionScreen.scrollTarget < 0 || SelectionScreen.scrollTarget > SelectionScreen.maxScroll) {
    this.momentum -= this.momentum / 4;
    SelectionScreen.scrollTarget = SelectionScreen.scrollTarget + this.momentum / 20;
    if(MathUtil.abs(this.momentum / 10) <= 1) {
     this.momentum = 0;
    }
   }

   if(SelectionScreen.scrollTarget < 0) {
    // Overscroll is limited to half the view height. At that limit momentum stops and scrollPos is
    // set to the edge, so easing pulls the list back.
    if(SelectionScreen.scrollTarget < -viewHeight / 2) {
     SelectionScreen.scrollTarget = -viewHeight / 2;
     SelectionScreen.scrollPos = 0;
     this.momentum = 0;
    }
   } else if(SelectionScreen.scrollTarget > SelectionScreen.maxScroll) {
    if(SelectionScreen.scrollTarget > SelectionScreen.maxScroll + viewHeight / 2) {
     SelectionScreen.scrollTarget = SelectionScreen.maxScroll + viewHeight / 2;
     SelectionScreen.scrollPos = SelectionScreen.maxScroll;
     this.momentum = 0;
    }
   } else {
    // Inside the range, the offset moves by momentum / 10. At momentum 100 it moves 10, and
    // momentum then decays to 90.
    SelectionScreen.scrollTarget = SelectionScreen.scrollTarget + this.momentum / 10;
   }

   SelectionScreen.scrollPos = SelectionScreen.scrollTarget;
   this.momentum -= this.momentum / 10;
   if(this.momentum / 10 == 0) {
    this.momentum = 0;
   }
  } else if(SelectionScreen.scrollTarget < 0) {
   SelectionScreen.scrollPos = 0;
  } else if(SelectionScreen.scrollTarget > SelectionScreen.maxScroll) {
   SelectionScreen.scrollPos = SelectionScreen.maxScroll;
  }

  if(SelectionScreen.scrollTarget != SelectionScreen.scrollPos) {
   // Moves scrollTarget about a quarter of the gap per call, keeping the remainder in scrollVel.
   // With pos 100 and target 0, delta 400 moves it 25. The next call, delta 300 moves it 18 and
   // keeps 12.
   SelectionScreen.scrollDelta = SelectionScreen.scrollPos - SelectionScreen.scrollTarget << 2;
   SelectionScreen.scrollVel += SelectionScreen.scrollDelta;
   SelectionScreen.scrollTarget = SelectionScreen.scrollTarget + (SelectionScreen.scrollVel >> 4);
   SelectionScreen.scrollVel &= 15;
  }

  GameCanvas.mapScene.update();
 }

 /**
  * Wraps around: past the last section goes to 0, and below 0 goes to the last section.
  */
 private void setCursor(int section) {
  this.cursor = section;
  if(this.cursor >= Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
   this.cursor = 0;
  }

  if(this.cursor < 0) {
   this.cursor = Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length - 1;
  }

 }

 /**
  * Values at or below 0, or past the section's entries, become 0. When expand is true, the section
  * also closes.
  */
 public final void setSubIndex(int item, boolean expand) {
  this.subIndex = item;
  if(this.subIndex >= Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length || this.subIndex <= 0) {
   this.subIndex = 0;
   if(expand) {
    this.expanded = false;
    this.layoutList();
   }
  }

 }

 public final void tick() {
  ++this.frame;
  int moved = 0;
  // Key 8 steps forward and key 2 steps back, moving through sections when collapsed and through
  // entries when open.
  if(GameCanvas.consumeKeyPressed(8)) {
   moved = 1;
   if(!this.expanded) {
    this.setCursor(this.cursor + 1);
   } else {
    this.setSubIndex(this.subIndex + 1, true);
   }
  } else if(GameCanvas.consumeKeyPressed(2)) {
   moved = 1;
   if(!this.expanded) {
    this.setCursor(this.cursor - 1);
   } else {
    this.setSubIndex(this.subIndex - 1, true);
   }
  }

  if(GameCanvas.pointerPressedFlag) {
   // A press inside the list starts a drag from the current drawn offset.
   if(GameCanvas.isPointInRect(SelectionScreen.listX, SelectionScreen.listY, Painter.getInstance().width, SelectionScreen.viewHeight)) {
    GameCanvas.pointerPressedFlag = false;
    this.dragStart = SelectionScreen.scrollTarget;
    this.dragging = true;
    this.pressTime = System.currentTimeMillis() / 10L;
   }
  }

  if(this.dragging) {
   long elapsed = System.currentTimeMillis() / 10L - this.pressTime;
   int dragDeltaY = GameCanvas.getPressDeltaY();
   if(GameCanvas.pointerDown) {
    // Samples only every third canvas frame, so a fling measures recent motion.
    if(GameCanvas.frameCounter % 3 == 0) {
     this.dragY = GameCanvas.pointerY;
     this.lastFrame = this.frame;
    }

    this.momentum = 0;
    // The row under the pointer in content space. With scrollPos 40, pointer 65 px below listY and
    // rowHeight 20, the row is 5.
    int row = (SelectionScreen.scrollPos + GameCanvas.pointerY - listY) / rowHeight;
    if(this.expanded) {
     this.setSubIndex(row - this.cursor, false);
    } else if(row >= 0 && row < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
     this.cursor = row;
    }

    // A move of 20*scale px or more counts as scrolling and hides the highlight. Holding 100–200
    // ms shows it.
    if(MathUtil.abs(dragDeltaY) >= 20 * Layout.scale) {
     super.cursorHidden = true;
    } else if(elapsed > 10L && elapsed < 20L) {
     super.cursorHidden = false;
    }

    SelectionScreen.scrollPos = this.dragStart + dragDeltaY;
    if(SelectionScreen.scrollPos < 0 || SelectionScreen.scrollPos > SelectionScreen.maxScroll) {
     // Beyond an edge the list follows only half the drag.
     SelectionScreen.scrollPos = this.dragStart + dragDeltaY / 2;
    }

    SelectionScreen.scrollTarget = SelectionScreen.scrollPos;
   }

   if(GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(SelectionScreen.listX, SelectionScreen.listY, Painter.getInstance().width, SelectionScreen.viewHeight)) {
    int frameDelta = (int)(this.frame - this.lastFrame);
    int fling;
    // A fling needs more than 40 px within 10 frames while the offset is strictly inside the
    // range. 60 px over 3 frames gives momentum 200.
    if(MathUtil.abs(fling = this.dragY - GameCanvas.pointerY) > 40 && frameDelta < 10 && SelectionScreen.scrollPos > 0 && SelectionScreen.scrollPos < SelectionScreen.maxScroll) {
     this.momentum = fling / frameDelta * 10;
    }

    this.lastFrame = -1L;
    // A short move is a tap. A tap of at most 100 ms shows the highlight.
    if(Math.abs(dragDeltaY) < 20 * Layout.scale) {
     if(elapsed <= 10L) {
      super.cursorHidden = false;
     }

     if(!super.cursorHidden) {
      int row = (SelectionScreen.scrollPos + GameCanvas.pointerY - listY) / rowHeight;
      if(this.expanded) {
       if(row - this.cursor > 0 && row - this.cursor < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length) {
        this.subIndex = row - this.cursor;
        this.handleCommand(0, -1);
       } else {
        // A tap on or above the open section's title closes it and selects that row's section.
        if(row - this.cursor <= 0) {
         this.expanded = false;
         this.subIndex = 0;
         this.cursor = row;
         moved = 1;
        } else if(row >= Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length + this.cursor && row < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length - 1 + Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
         this.expanded = false;
         this.subIndex = 0;
         this.cursor = row - Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][this.cursor].length + 1;
         moved = 1;
        }
       }
      } else if(row >= 0 && row < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length) {
       this.cursor = row;
       this.handleCommand(0, -1);
      }
     }
    }
   }
  }

  // Any release ends the drag, inside the list or not.
  if(GameCanvas.pointerReleasedFlag) {
   this.dragging = false;
  }

  if(moved != 0) {
   // Keyboard or tap moves re-centre the selection.
   this.clampScroll();
  }

  super.tick();
 }

 private void clampScroll() {
  // Centres the selected row, clamped to 0..maxScroll. Row 4 with rowHeight 20 and view 100 gives
  // 80 - 50 + 10 = 40.
  if((SelectionScreen.scrollPos = (this.cursor + (this.expanded?this.subIndex:0)) * rowHeight - viewHeight / 2 + rowHeight / 2) < 0) {
   SelectionScreen.scrollPos = 0;
  }

  if(SelectionScreen.scrollPos > SelectionScreen.maxScroll) {
   SelectionScreen.scrollPos = SelectionScreen.maxScroll;
  }

 }

 public final void paint(Graphics g) {
  GameCanvas.mapScene.draw(g);
  GameCanvas.mapScene.drawOverlay(g);
  GameCanvas.applyClip(g);
  Painter.getInstance().draw(g);
  GameCanvas.bubbleFont.drawText(g, Strings.playerLabel + ", " + LoginData.getInstance().usernameField.text, Painter.getInstance().x + Painter.getInstance().width / 2, Painter.getInstance().y - Layout.fontOffset, 2);
  g.translate(SelectionScreen.listX, SelectionScreen.listY);
  g.setClip(0, 0, Painter.getInstance().width - 9, Painter.getInstance().height - (Painter.inset + (Layout.margin << 1)));
  // Renderer follows scrollTarget, the eased position, not scrollPos.
  g.translate(0, -SelectionScreen.scrollTarget);
  if(!super.cursorHidden) {
  // When a section is open, the highlight moves down by subIndex rows.
  GameCanvas.renderer.drawHighlight(g, 2 * Layout.scale, this.cursor * rowHeight + (this.expanded?rowHeight * this.subIndex:0), Painter.getInstance().width - 8 - 4 * Layout.scale, rowHeight);
  }

  // Vertically centres each line of text within its row.
  int textY = rowHeight - Layout.lineSpacing;
  textY /= 2;

  for(int section = 0; section < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]].length; ++section) {
  GameCanvas.textFont.drawString(g, Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section][0], 24 * Layout.scale, textY, 0);

  Painter.iconPainter.drawIcon(0, 14 * Layout.scale, textY + Layout.lineSpacing / 2, 5, 3,g);
  textY += rowHeight;

  // Only the open section lists its entries, indented, with the icon.
  if(this.expanded && this.cursor == section) {
   for(int item = 1; item < Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section].length; textY += rowHeight) {
   GameCanvas.textFont.drawString(g, Globals.menuItems[Profile.getInstance().settings[Profile.SERVER_SET]][section][item], 36 * Layout.scale, textY, 0);
   g.drawImage(this.icon, 24 * Layout.scale, textY + Layout.lineSpacing / 2, 3);
    ++item;
   }
  }
 }
 super.paint(g);
 }
}
