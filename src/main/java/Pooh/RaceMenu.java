/*
 * A scrollable popup list screen. update reads keys and touch each frame to move the selection,
 * drag or fling the list, and start or delay closing. onHide runs the delayed close countdown and
 * animates scrollOffset towards scrollTarget. paint draws the panel, a player slot, a tiled frame
 * and then the entries shifted by scrollOffset. closeMenu ends every confirm path and activates
 * the selected entry.
 */
package Pooh;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceMenu extends BaseScreen3 {
   private int selectedIndex;
   /**
    * Shared sheet of square frames 20 * Layout.scale wide, loaded once at class load; it stays
    * null if the image fails to load.
    */
   public static SpriteSheet tileSet;
   /**
    * Scroll position at the start of a drag, rewritten every held frame so each frame's delta
    * builds on the last.
    */
   private int savedPos;
   private int lastTouchX;
   /**
    * Countdown armed with 5 by a quick tap; onHide decrements it and closes the menu when it
    * reaches zero, so activation lags the tap by five calls.
    */
   private int holdFrames;
   /**
    * Holds the pointer Y from the previous frame, used to get each frame's drag delta.
    */
   private int touchStartX;
   private boolean dragging;
   /**
    * Set when a press lands while a fling is still running, so that press counts as stopping the
    * fling rather than as a tap.
    */
   private boolean touchMoved;
   private long touchDownTime;
   private long frameCount;
   /**
    * Pointer Y and frame sampled every second held frame; on release they give the recent distance
    * and duration, then the frame is reset to -1.
    */
   private long lastTapTime;
   private int flingVelocity;
   private int scrollTarget;
   private int scrollOffset;
   /**
    * Sub-unit remainder of the easing motion in sixteenths, kept between calls so slow easing
    * still advances.
    */
   private int scrollVelocityFrac;
   private int scrollDelta;

   static {
      try {
         tileSet = new SpriteSheet(Image.createImage(new StringBuffer().append(Strings.getBasePath()).append("/race/popup/tile0.png").toString()), 20 * Layout.scale, 20 * Layout.scale);
      } catch (IOException e) {
      }
   }

   /**
    * Action 0 confirms through closeMenu; action 1 just dismisses the popup by clearing the
    * sub-screen.
    */
   public final void onAction(int action) {
      switch (action) {
         case 0:
            this.closeMenu();
            return;
         case 1:
            GameCanvas.subScreen = null;
         default:
      }
   }

   /**
    * Handles the tap countdown first, then the fling and easing steps below; the order lets a
    * pending close fire before scrolling changes.
    */
   public final void onHide() {
      if (this.holdFrames > 0) {
         this.holdFrames--;
         if (this.holdFrames == 0) {
            this.closeMenu();
         }
      }

      // fling decay, then ease the offset towards the scroll target
      if (this.flingVelocity != 0) {
         if (this.scrollOffset < 0 || this.scrollOffset > 0) {
            // Fling step: a velocity of 100 becomes 75 and moves the offset by 75 / 20 = 3.
            this.flingVelocity = this.flingVelocity - this.flingVelocity / 4;
            this.scrollOffset = this.scrollOffset + this.flingVelocity / 20;
            if (0 + this.flingVelocity / 10 <= 1) {
               this.flingVelocity = 0;
            }
         }

         // An offset below zero is clamped to 0, and the fling stops there.
         if (this.scrollOffset < 0) {
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
               this.scrollTarget = 0;
               this.flingVelocity = 0;
            }
         } else if (this.scrollOffset > 0) {
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
               this.scrollTarget = 0;
               this.flingVelocity = 0;
            }
         } else {
            this.scrollOffset += this.flingVelocity / 10;
         }

         // The target follows the offset during a fling, so the easing block below adds no extra
         // motion.
         this.scrollTarget = this.scrollOffset;
         this.flingVelocity -= this.flingVelocity / 10;
         // The fling loses a tenth per call and stops once its magnitude drops below 10.
         if (this.flingVelocity / 10 == 0) {
            this.flingVelocity = 0;
         }
      } else if (this.scrollOffset < 0) {
         this.scrollTarget = 0;
      } else if (this.scrollOffset > 0) {
         this.scrollTarget = 0;
      }

      if (this.scrollOffset != this.scrollTarget) {
         // Easing moves a quarter of the gap per call in sixteenths. For example, offset 40 and
         // target 0 give delta -160, so the offset moves by -10 to 30 with remainder 0.
         this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
         this.scrollVelocityFrac = this.scrollVelocityFrac + this.scrollDelta;
         this.scrollOffset = this.scrollOffset + (this.scrollVelocityFrac >> 4);
         this.scrollVelocityFrac = this.scrollVelocityFrac & 15;
      }
   }

   public final void update() {
      super.update();
      // frameCount counts update calls and is the clock for tap timing and fling sampling.
      ++this.frameCount;
      boolean selectionChanged = false;
      // Key 2 steps the selection back and key 8 steps it forward, each wrapping around at the
      // ends of the list.
      if (GameCanvas.consumeKeyPressed(2)) {
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = ((Vector)null).size() - 1;
         }

         selectionChanged = true;
      } else if (GameCanvas.consumeKeyPressed(8)) {
         ++this.selectedIndex;
         if (this.selectedIndex >= ((Vector)null).size()) {
            this.selectedIndex = 0;
         }

         selectionChanged = true;
      }

      if (GameCanvas.pointerPressedFlag) {
         this.touchStartX = GameCanvas.pressY;
         this.touchMoved = false;
         // A press inside the list area consumes the press flag and starts a drag from the current
         // target.
         if (GameCanvas.isPointInRect(0, 0, 0, 0)) {
            if (this.flingVelocity != 0) {
               this.touchMoved = true;
            }

            GameCanvas.pointerPressedFlag = false;
            this.savedPos = this.scrollTarget;
            this.touchDownTime = this.frameCount;
            this.dragging = true;
         }
      }

      if (this.dragging) {
         // Positive when the pointer moved up since the previous frame.
         int deltaY = this.touchStartX - GameCanvas.pointerY;
         this.touchStartX = GameCanvas.pointerY;
         long elapsed = this.frameCount - this.touchDownTime;
         if (GameCanvas.pointerDown) {
            if (this.frameCount % 2L == 0L) {
               this.lastTouchX = GameCanvas.pointerY;
               this.lastTapTime = this.frameCount;
            }

            // Holding the pointer kills any fling.
            this.flingVelocity = 0;
            if (Math.abs(deltaY) < 10 * Layout.scale) {
               int listTop = 0 + 10 * Layout.scale;
               int row;
               if ((row = (this.scrollTarget + GameCanvas.pointerY - listTop) / 0) >= 0 && row < ((Vector)null).size()) {
                  this.selectedIndex = row;
               }
            }

            // Once the press has travelled 10 * Layout.scale, dragScrolling is set; paint then
            // hides the highlight and release will not confirm.
            if (Config.absValue(GameCanvas.getPressDeltaY()) >= 10 * Layout.scale) {
               super.dragScrolling = true;
            } else if (elapsed > 3L && elapsed < 8L) {
               int listTop = 0 + 10 * Layout.scale;
               int row;
               if ((row = (this.scrollTarget + GameCanvas.pointerY - listTop) / 0) >= 0 && row < ((Vector)null).size() && !this.touchMoved) {
                  super.dragScrolling = false;
               }
            }

            if (this.scrollTarget >= 0) {
               int target = this.scrollTarget;
            }

            // The list follows the pointer at half rate. For example, savedPos 100 and an upward
            // move of 12 give 106. The offset is set directly, so there is no easing while
            // dragging.
            this.scrollTarget = this.savedPos + deltaY / 2;
            this.savedPos = this.scrollTarget;
            this.scrollOffset = this.scrollTarget;
         }

         if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(0, 0, 0, 0)) {
            this.touchMoved = false;
            int frames = (int)(this.frameCount - this.lastTapTime);
            int distance = this.lastTouchX - GameCanvas.pointerY;
            if (Config.absValue(distance) > 40 && frames < 10 && this.scrollTarget > 0 && this.scrollTarget < 0) {
               this.flingVelocity = distance / frames * 10;
            }

            this.lastTapTime = -1L;
            // A still release within 4 frames arms the delayed close; a longer still press closes
            // at once unless drag scrolling started.
            if (Math.abs(deltaY) < 10 * Layout.scale) {
               if (elapsed <= 4L) {
                  super.dragScrolling = false;
                  this.holdFrames = 5;
               } else if (!super.dragScrolling) {
                  this.closeMenu();
               }
            }

            // Ends the drag and consumes the release, so the outside-release branch does not also
            // fire.
            this.dragging = false;
            GameCanvas.pointerReleasedFlag = false;
         }
      } else if (GameCanvas.pointerReleasedFlag && !GameCanvas.isPointInRect(0, 0, 0, 0)) {
         GameCanvas.pointerReleasedFlag = false;
         GameCanvas.subScreen = null;
      }

      if (selectionChanged) {
         int selected = this.selectedIndex;
         // A key-driven selection change resets the scroll target, then keeps it within bounds.
         this.scrollTarget = 0;
         if (this.scrollTarget > 0) {
            this.scrollTarget = 0;
            return;
         }

         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }
   }

   /**
    * The selected entry's flag byte decides whether the popup is cleared or the default dialog is
    * shown; the entry is activated afterwards, so its action sees that state.
    */
   private void closeMenu() {
      if (((byte[])null)[this.selectedIndex] == 0) {
         GameCanvas.subScreen = null;
      } else {
         GameCanvas.showDefaultDialog();
      }

      ((MenuEntry)((Vector)null).elementAt(this.selectedIndex)).activate();
   }

   public final void paint(Graphics g) {
      GameCanvas.applyClip(g);
      Renderer renderer = GameCanvas.renderer;
      Renderer.drawPanel(g, 0, 0, 0, 0, 0);
      g.translate(0, 0);
      g.setColor(695195);
      g.fillRect(12 * Layout.scale, 12 * Layout.scale, 0 - 24 * Layout.scale, 50 * Layout.scale);
      g.setColor(12648440);
      g.fillRect(15 * Layout.scale, 15 * Layout.scale, 0 - 30 * Layout.scale, 44 * Layout.scale);

      for(int line = 0; line < ((Object[])null).length; ++line) {
         // The text lines are centred vertically on 37 * Layout.scale. For example, 3 lines with
         // rowHeight 10 at scale 1 start at 22, 32 and 42.
         GameCanvas.mediumFont.drawText(g, null, 20 * Layout.scale, 12 * Layout.scale + 25 * Layout.scale - ((Object[])null).length * Layout.rowHeight / 2 + line * Layout.rowHeight, 0);
      }

      PlayerSlot slot = Display2.getSlot(0);
      GameCanvas.textFont.drawText(g, null, 0, 0 - Layout.fontHeight - 20 * Layout.scale, 2);
      // Player slot 0 is drawn lowered by its own offsetY.
      slot.draw(g, 0, 0 + slot.offsetY, true);
      SpriteSheet tiles = tileSet;
      Graphics frameGraphics = g;
      byte origin = 0;
      int i = origin;
      int anchor = origin;
      // popup frame: corners, then the edges, then the inner fill
      tileSet.drawFrameSimple(0, origin, i, anchor, g);
      tiles.drawFrameSimple(2, 0 - tiles.frameWidth, i, anchor, frameGraphics);
      tiles.drawFrameSimple(5, i, 0 - tiles.frameHeight, anchor, frameGraphics);
      tiles.drawFrameSimple(7, 0 - tiles.frameWidth, 0 - tiles.frameHeight, anchor, frameGraphics);

      for(i = 0; i < (0 - (tiles.frameWidth << 1)) / tiles.frameWidth; ++i) {
         tiles.drawFrameSimple(1, 0 + (i + 1) * tiles.frameWidth, origin, anchor, frameGraphics);
         tiles.drawFrameSimple(6, 0 + (i + 1) * tiles.frameWidth, 0 - tiles.frameHeight, anchor, frameGraphics);
      }

      // One more edge tile is placed flush against the far corner to cover any gap left by the
      // integer tile count in the loop.
      tiles.drawFrameSimple(1, 0 - (tiles.frameWidth << 1), 0, 0, frameGraphics);
      tiles.drawFrameSimple(6, 0 - (tiles.frameWidth << 1), 0 - tiles.frameHeight, 0, frameGraphics);

      for(i = 0; i < (0 - (tiles.frameHeight << 1)) / tiles.frameHeight; ++i) {
         tiles.drawFrameSimple(3, 0, 0 + (i + 1) * tiles.frameHeight, 0, frameGraphics);
         tiles.drawFrameSimple(4, 0 - tiles.frameWidth, 0 + (i + 1) * tiles.frameHeight, 0, frameGraphics);
      }

      tiles.drawFrameSimple(3, 0, 0 - (tiles.frameHeight << 1), 0, frameGraphics);
      tiles.drawFrameSimple(4, 0 - tiles.frameWidth, 0 - (tiles.frameHeight << 1), 0, frameGraphics);
      frameGraphics.setColor(4441283);
      // The inner fill sits one tile in from each side, inside the frame.
      frameGraphics.fillRect(0 + tiles.frameWidth, 0 + tiles.frameHeight, 0 - (tiles.frameWidth << 1), 0 - (tiles.frameHeight << 1));
      g.translate(0, 0);
      g.setClip(0, 0, 0, 0);
      // Shifting by -scrollOffset scrolls the rows inside the clip set above.
      g.translate(0, -this.scrollOffset);

      for(int index = 0; index < ((Vector)null).size(); ++index) {
         MenuEntry entry = (MenuEntry)((Vector)null).elementAt(index);
         // The highlight is drawn behind the selected row only when the list is not being drag
         // scrolled.
         if (index == this.selectedIndex && !super.dragScrolling) {
            g.setColor(10543802);
            g.fillRect(4 * Layout.scale, 0 + 10 * Layout.scale, 0 - 8 * Layout.scale, 0);
         }

         GameCanvas.textFont.drawText(g, entry.label, 10 * Layout.scale, 0 + 10 * Layout.scale - Layout.fontHeight / 2, 0);
      }

      // The base screen paints last, on top of the list.
      super.paint(g);
   }
}
