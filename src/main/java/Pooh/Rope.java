/*
 * Simulates a casting line as a chain of points for one PlayerSlot and animates its cast,
 * settling, hook wandering and reeling. attach() places two hand anchors from the owner's sprite
 * and starts a hint phase, during which update() toggles the owner's pose. When the hint runs out,
 * advance() stacks every point on anchor 1 and starts the physics. Each update then pulls
 * neighbouring points back within speedLevel and throws the tail in an arc. Once nothing moves it
 * switches to stage 1, where the tip drifts around a hook point. current holds unmirrored
 * positions; previous holds the copy mirrored by the owner's facing, from which sparks are seeded.
 */
package Pooh;

public final class Rope {
   /**
    * +1 when the owner's direction is 0, otherwise -1; multiplies x offsets when mirroring into
    * previous.
    */
   private int direction = 1;
   /**
    * The constructor overwrites it and sizes current and previous from it, so it must not grow
    * afterwards or the loops index past the arrays.
    */
   public byte segmentCount = 9;
   public PlayerSlot owner;
   /**
    * Positions before mirroring; index 0 is the head at a hand anchor and segmentCount-1 is the
    * tip.
    */
   Destination[] current;
   /**
    * Positions mirrored around the owner by direction, rewritten at the end of every update that
    * has an owner.
    */
   Destination[] previous;
   /**
    * Hand positions: 0 from sprite frame 3, 1 from frame 14, or 12 px to either side of the owner.
    */
   private Destination[] anchors;
   /**
    * Zero until advance(); while it is zero no pull passes run.
    */
   private int frames = 0;
   private static int baseSpeed = 10;
   /**
    * Pull threshold: neighbours more than speedLevel+1 apart are drawn to speedLevel apart; it
    * drops to 7 on settling, to 4 while attacking, and to 2 while hanging.
    */
   int speedLevel = Rope.baseSpeed;
   /**
    * Vertical step of the thrown tail, raised by one per frame, so the tail first rises and then
    * falls.
    */
   private int sag = -8;
   /**
    * 0 while the chain still moves after a cast; 1 once a frame's pull passes moved nothing.
    */
   int stage = 0;
   /**
    * -1 when idle; otherwise counts hint frames.
    */
   int hintTimer = -1;
   /**
    * Spark cycle limit: 25 normally, 12 in mode 1.
    */
   private int sparkPeriod = 25;
   int swingCount = -1;
   private int hookDelay;
   boolean attacking = false;
   boolean hanging = false;
   /**
    * Set from outside; update re-attaches once the owner's pose is 2 or 13.
    */
   boolean pendingRestart = false;
   /**
    * Becomes true once, when the hanging line has straightened; the swing needs it.
    */
   private boolean tailFreed = false;
   Destination[] sparks;
   /**
    * Centre the tip wanders around; timer -1 means it is re-seeded from the tip on the next
    * settled frame.
    */
   private Destination hookPoint;
   private Destination hookTarget;
   private Destination hookPos;
   public static int[] colors = new int[]{12577266, 10341591};
   private int swingPhase = 0;
   private int swingTimer = 0;
   int animFrame = 0;
   int pointCount = 0;
   int mode = 0;

   public Rope() {
      this.segmentCount = (byte)(7 + MathUtil.random(4));
      this.sparks = new Destination[2];

      for (int index = 0; index < 2; index++) {
         // An x of -10 marks a spark that has not been placed, so update seeds it on its first
         // settled frame.
         this.sparks[index] = new Destination(-10, 0, index * 15);
      }

      this.anchors = new Destination[2];
      this.anchors[0] = new Destination();
      this.anchors[1] = new Destination();
      this.current = new Destination[this.segmentCount];
      this.previous = new Destination[this.segmentCount];

      for (int seg = 0; seg < this.segmentCount; seg++) {
         this.current[seg] = new Destination();
         this.previous[seg] = new Destination();
      }

      this.hookPoint = new Destination(0, 0, -1);
      this.hookTarget = new Destination(0, 0, -1);
      this.hookPos = new Destination();
   }

   public final void reset() {
      this.frames = 0;
      this.stage = 0;
      this.sag = -(10 + MathUtil.random(4));
      this.hintTimer = -1;
      this.attacking = false;
      this.hanging = false;
      this.tailFreed = false;
      this.pointCount = 0;
      this.mode = 0;
   }

   public final void attach(PlayerSlot owner) {
      this.owner = owner;
      if (owner.direction == 0) {
         this.direction = 1;
      } else {
         this.direction = -1;
      }

      this.reset();
      this.hintTimer = 0;
      this.swingCount = 0;
      Drawable2 holder;
      // A non-negative redirect is followed one level only.
      if ((holder = ImageBank.lookup(owner.spriteId, 70)).redirect >= 0) {
         holder = ImageBank.lookup(holder.redirect);
      }

      int baseX = owner.x;
      int baseY = owner.baseY + owner.offsetY;
      // Without the two casting frames of the sprite, the hands are taken 12 px to either side.
      if (!(holder instanceof SpriteFrameRenderer) || ((SpriteFrameRenderer)holder).frameIds.length <= 14) {
         this.anchors[0].x = baseX - 12;
         this.anchors[1].x = baseX + 12;
         this.anchors[0].y = this.anchors[1].y = baseY - 20;
         holder = null;
      }

      // With frames 3 and 14 the anchor is the frame offset plus frame width, both scaled by
      // Layout.unit, raised by 5*(unit-1). Example: unit 2, offset 4, width 6 gives baseX+20.
      SpriteFrameRenderer renderer = (SpriteFrameRenderer)holder;
      FrameInfo leftFrame = renderer == null ? null : ImageBank.frameInfos[renderer.frameIds[3]];
      FrameInfo rightFrame = renderer == null ? null : ImageBank.frameInfos[renderer.frameIds[14]];
      if (renderer != null) {
         this.anchors[0].x = baseX + renderer.offsetsX[3] * Layout.unit + leftFrame.width * Layout.unit;
         this.anchors[0].y = baseY + renderer.offsetsY[3] * Layout.unit - 5 * (Layout.unit - 1);
         this.anchors[1].x = baseX + renderer.offsetsX[14] * Layout.unit + rightFrame.width * Layout.unit;
         this.anchors[1].y = baseY + renderer.offsetsY[14] * Layout.unit - 5 * (Layout.unit - 1);
      }
      // Forces the hook to be re-seeded from the tip after the next settle.
      this.hookPoint.timer = -1;
      // Only the local player's cast resets and notifies BattleManager.
      if (owner.playerId == Globals.localPlayer.playerId) {
         BattleManager.reset();
         BattleManager.send((byte)13);
      }
   }

   public final void advance() {
      this.frames++;
      this.speedLevel = Rope.baseSpeed;
      // Every point starts on anchor 1, so the next pull passes spread the chain out from one
      // spot.
      this.pointCount = this.segmentCount;

      for (int seg = 0; seg < this.segmentCount; seg++) {
         this.current[seg].x = this.anchors[1].x;
         this.current[seg].y = this.anchors[1].y;
      }
   }

   /**
    * Mode 1 while the fish pulls and the player is late with a key: the line slackens and the
    * sparks run twice as fast. Mode 0 is the normal reeling.
    */
   public final void setMode(int mode) {
      this.mode = mode;
      if (mode == 1) {
         this.sparkPeriod = 12;
         // In mode 1 each call raises speedLevel by one, up to baseSpeed at most.
         if (this.speedLevel < Rope.baseSpeed) {
            this.speedLevel++;
         }
      } else {
         this.sparkPeriod = 25;
      }
   }

   public final void setAnchor(int anchor) {
      // Moves only the head; the other points follow through the pull passes. Anchor 1 pairs with
      // pose 13 and anchor 0 with pose 2, the two poses the hint loop toggles.
      this.current[0].x = this.anchors[anchor].x;
      this.current[0].y = this.anchors[anchor].y;
      if (anchor == 1) {
         this.owner.pose = 13;
      } else {
         this.owner.pose = 2;
      }
   }

   public final void update() {
      if (this.owner != null) {
         // animFrame cycles from 0 to 5.
         if (++this.animFrame >= 6) {
            this.animFrame = 0;
         }

         if (this.frames != 0) {
            if (this.stage == 1) {
               // Settled line: inner points sink 6 px per frame and the pull passes lift them
               // back, which keeps the line sagging; the last two points are left out.
               for (int seg = 1; seg < this.segmentCount - 2; seg++) {
                  this.current[seg].y += 6;
               }

               // Swing: phase 1 moves the points 6 px left, phases 5 to 7 move them 6 px right
               // each, and after phase 14 swingTimer counts down before the cycle restarts.
               if (this.tailFreed && this.swingCount > 0) {
                  this.swingPhase++;
                  if (this.swingPhase < 2) {
                     for (int seg = 1; seg < this.segmentCount; seg++) {
                        this.current[seg].x -= 6;
                     }
                  } else if (this.swingPhase > 4 && this.swingPhase < 8) {
                     for (int seg = 1; seg < this.segmentCount; seg++) {
                        this.current[seg].x += 6;
                     }
                  } else if (this.swingPhase > 14) {
                     this.swingTimer--;
                     if (this.swingTimer < 0) {
                        this.swingPhase = 0;
                        this.swingTimer = MathUtil.random(20);
                     }
                  }
               } else {
                  this.swingTimer = MathUtil.random(20);
               }

               // The first settled frame cuts the threshold from 10 to 7.
               if (this.speedLevel == Rope.baseSpeed) {
                  this.speedLevel = 7;
               }
            }

            int moved = 0;
            int last = this.segmentCount - 1;
            // With stage 1 and not hanging, the first pass stops before the tip, which the hook
            // code moves instead; while hanging the tip is included.
            int pinned = 1;
            if (this.hanging) {
               pinned = 0;
            }

            // pull each segment towards the one before it
            for (int seg = 1; seg < this.segmentCount - this.stage * pinned; seg++) {
               int dist;
               // Example: distance 25 with speedLevel 10 moves the point 15 px towards its
               // neighbour; the trig values carry 10 fraction bits, hence the shift by 10.
               if ((dist = MathUtil.distance(this.current[seg].x, this.current[seg].y, this.current[seg - 1].x, this.current[seg - 1].y)) > this.speedLevel + 1) {
                  moved = 1;
                  dist -= this.speedLevel;
                  int angle = MathUtil.angle(this.current[seg - 1].x - this.current[seg].x, -(this.current[seg - 1].y - this.current[seg].y));
                  int dx = dist * MathUtil.cos(MathUtil.normalize(angle));
                  int dy = -(dist * MathUtil.sin(MathUtil.normalize(angle)));
                  this.current[seg].x += dx >> 10;
                  this.current[seg].y += dy >> 10;
               }
            }

            // While the tip is above the owner's base line plus 5, it moves 10 px right (mirrored
            // later) and by sag vertically. Example: with sag -12 it rises 12, then 11, and so on
            // until sag turns positive.
            if (this.current[last].y < this.owner.baseY + this.owner.offsetY + 5) {
               this.current[last].x += 10;
               this.current[last].y += this.sag;
               this.sag++;
            }

            // pull each segment towards the one after it
            if (!this.hanging) {
               // Skipped while hanging, so the chain then only follows the head.
               for (int seg = last - 1; seg > 0; seg--) {
                  int dist;
                  if ((dist = MathUtil.distance(this.current[seg].x, this.current[seg].y, this.current[seg + 1].x, this.current[seg + 1].y)) > this.speedLevel + 1) {
                     moved = 1;
                     dist -= this.speedLevel;
                     int angle = MathUtil.angle(this.current[seg + 1].x - this.current[seg].x, -(this.current[seg + 1].y - this.current[seg].y));
                     int dx = dist * MathUtil.cos(MathUtil.normalize(angle));
                     int dy = -(dist * MathUtil.sin(MathUtil.normalize(angle)));
                     this.current[seg].x += dx >> 10;
                     this.current[seg].y += dy >> 10;
                  }
               }
            }

            // A frame in which neither pass moved a point means the line has settled.
            if (moved == 0) {
               this.stage = 1;
            }
         }

         if (this.hintTimer != -1) {
            this.hintTimer++;
            // Every fourth frame the pose flips between 2 and 13; after more than 16 hint frames,
            // the next flip to 13 calls advance and ends the hint.
            if (GameCanvas.frameCounter % 4 == 2) {
               if (this.owner.pose == 2) {
                  this.owner.pose = 13;
                  if (this.hintTimer > 16) {
                     this.advance();
                     this.hintTimer = -1;
                  }
               } else {
                  this.owner.pose = 2;
               }
            }
         }

         if (this.attacking) {
            // While attacking, the threshold drops by one every sixth frame, down to 4.
            if (this.speedLevel > 4 && GameCanvas.frameCounter % 6 == 3) {
               this.speedLevel--;
            }

            // Only lines owned by players other than Globals.localPlayer flip anchors here.
            if (!this.hanging && GameCanvas.frameCounter % 6 == 3 && this.owner != Globals.localPlayer) {
               if (this.owner.pose == 2) {
                  this.setAnchor(1);
               } else {
                  this.setAnchor(0);
               }
            }

            // Hanging with a low threshold: the threshold is set to 2, and once every neighbouring
            // pair lies within 1 px in x, the tail is freed and hookPoint gets timer -2.
            if (this.hanging && this.speedLevel <= 4) {
               this.speedLevel = 2;
               int unsettled = 0;
               if (!this.tailFreed) {
                  for (int seg = 0; seg < this.segmentCount - 1; seg++) {
                     Destination point = this.current[seg];
                     if (MathUtil.abs(this.current[seg + 1].x - point.x) > 1) {
                        unsettled++;
                     }
                  }
               }

               if (unsettled == 0 && !this.tailFreed) {
                  this.hookPoint.timer = -2;
                  this.tailFreed = true;
               }
            }
         }

         if (this.pendingRestart && (this.owner.pose == 2 || this.owner.pose == 13)) {
            this.attach(this.owner);
            this.pendingRestart = false;
         }

         if (this.stage != 0) {
            for (int index = 0; index < 2; index++) {
               // A spark restarts at the mirrored second-to-last point when its timer is 0 or it
               // was never placed. Example: period 25, not attacking: the timer climbs to 26,
               // resets to 0, and the spark is reseeded on the next frame, a 26-frame cycle.
               if (this.sparks[index].timer == 0 || this.sparks[index].x == -10) {
                  this.sparks[index].x = this.previous[this.segmentCount - 2].x;
                  this.sparks[index].y = this.previous[this.segmentCount - 2].y;
               }

               if (this.attacking) {
                  this.sparks[index].timer += 2;
               } else {
                  this.sparks[index].timer++;
               }

               if (this.sparks[index].timer > this.sparkPeriod + (this.attacking ? 10 : 0)) {
                  this.sparks[index].timer = 0;
               }
            }
         }

         if (!this.hanging && this.stage == 1) {
            // Re-seeding puts point, target and tip position on the tip, and hookDelay -1 lets the
            // tip move at once.
            if (this.hookPoint.timer == -1) {
               Destination point = this.hookPoint;
               Destination target = this.hookTarget;
               Destination pos = this.hookPos;
               int tipX = this.current[this.segmentCount - 1].x;
               pos.x = tipX;
               target.x = tipX;
               point.x = tipX;
               point = this.hookPoint;
               target = this.hookTarget;
               pos = this.hookPos;
               int tipY = this.current[this.segmentCount - 1].y;
               pos.y = tipY;
               target.y = tipY;
               point.y = tipY;
               this.hookPoint.timer = 0;
               this.hookDelay = -1;
            }

            // Distances are taken before this frame's step, so arrival is only noticed on the
            // following update.
            int dx = this.hookPos.x - this.hookTarget.x;
            int dy = this.hookPos.y - this.hookTarget.y;
            if (this.hookDelay > 0) {
               this.hookDelay--;
            }

            // move the tip one step towards its target
            if ((this.hookDelay <= 0 || this.attacking) && GameCanvas.frameCounter % 2 == 1) {
               if (MathUtil.abs(dx) > 0) {
                  if (dx > 0) {
                     this.hookPos.x--;
                  } else {
                     this.hookPos.x++;
                  }

                  this.current[this.segmentCount - 1].x = this.hookPos.x;
               }

               if (MathUtil.abs(dy) > 0) {
                  if (dy > 0) {
                     this.hookPos.y--;
                  } else {
                     this.hookPos.y++;
                  }

                  this.current[this.segmentCount - 1].y = this.hookPos.y;
               }
            }

            // target reached: wait, then pick a new target near the hook point
            if (MathUtil.abs(dx) <= 0 && MathUtil.abs(dy) <= 0) {
               // The pause is 50 plus random(100) frames; the new target lies up to 10 px to
               // either side of the hook point and is shifted down by random(6).
               this.hookDelay = 50 + MathUtil.random(100);
               this.hookTarget.x = this.hookPoint.x + 10 - MathUtil.random(20);
               this.hookTarget.y = this.hookPoint.y + MathUtil.random(6);
            }
         }

         // Facing is read again on each update, so turning the owner flips the mirrored copy at
         // once.
         if (this.owner.direction == 0) {
            this.direction = 1;
         } else {
            this.direction = -1;
         }

         // Mirroring: x becomes owner.x scaled by Layout.unit plus direction times the point's
         // offset from owner.x; y is copied unchanged.
         for (int seg = 0; seg < this.segmentCount; seg++) {
            int offset = this.current[seg].x - this.owner.x;
            if (seg != this.segmentCount - 2
               || MathUtil.abs(this.previous[seg].x - (this.owner.x + this.direction * offset)) > 1) {
               this.previous[seg].x = this.owner.x * Layout.unit + this.direction * offset;
            }

            this.previous[seg].y = this.current[seg].y;
         }
      }
   }
}
