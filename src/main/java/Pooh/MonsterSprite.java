/*
 * Pet that follows a PlayerSlot: it idles, walks to points queued near its owner, and bobs
 * vertically once it is seen hovering. update advances the animation, queues a point whenever the
 * owner has moved more than 40 from the last one, and switches between waiting and walking;
 * moveTowardTarget and resetPath pass control between them at the end of each leg. draw picks the
 * frame from frameTable by state and step, draws a ground shadow, and handles both stand-alone
 * image frames and sprite-sheet frames.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MonsterSprite extends MovingUnit {
	public PlayerSlot slot;
	/**
	 * Points queued by update beside the owner, consumed oldest first by moveToNextPoint.
	 */
	private Vector pathPoints = new Vector();
	/**
	 * Last queued point, compared with the owner's position to decide when to queue the next one.
	 */
	private int lastTargetX;
	private int lastTargetY;
	/**
	 * Scale read from the owner's sprite renderer; it sets the animation rate, the idle attack
	 * odds and the walk step counts.
	 */
	private int pace;
	/**
	 * Vertical draw offset; while hovering it swings between -4 and 4, since the direction flips
	 * only after passing 3 or -3.
	 */
	int bobOffset;
	private int bobStep;
	/**
	 * Set by draw when a frame floats above its anchor; this class never clears it.
	 */
	boolean hovering;
	public static Image[] markers = new Image[2];
	/**
	 * One row per state (REST, WALK, ATTACK) over 12 animation steps, giving the sprite frame
	 * index: rest holds frame 3, walk alternates 0 and 1 every three steps, attack alternates 2
	 * and 3.
	 */
	static final byte[][] frameTable = {
		{ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 },
		{ 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3 }
	};
	static final int ATTACK = 2;
	static final int REST = 0;
	static final int WALK = 1;

	/**
	 * The ground shadows drawn under a pet: a wide faint one while it hovers, a small dark one
	 * while it walks.
	 */
	static {
		markers[0] = shadow(20 * Layout.scale, 6 * Layout.scale, 0x40);
		markers[1] = shadow(14 * Layout.scale, 5 * Layout.scale, 0x70);
	}

	/**
	 * Builds a black ellipse where only pixels inside the ellipse get the alpha and the rest stay
	 * fully transparent; for w 20 and h 6, rx is 10 and ry is 3, so the centre row spans dx -10 to
	 * 9.
	 */
	private static Image shadow(int w, int h, int alpha) {
		int[] argb = new int[w * h];
		int rx = w / 2;
		int ry = h / 2;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int dx = i - rx;
				int dy = j - ry;
				// inside the ellipse (dx/rx)^2 + (dy/ry)^2 <= 1
				if (dx * dx * ry * ry + dy * dy * rx * rx <= rx * rx * ry * ry) {
					argb[j * w + i] = alpha << 24;
				}
			}
		}
		return Image.createRGBImage(argb, w, h, true);
	}

	/**
	 * Starts at the owner's position offset by -40 plus random(80) and -20 plus random(40), which
	 * serves as both home and first target; the owner's sprite must be a SpriteFrameRenderer or
	 * the cast throws.
	 */
	public MonsterSprite(PlayerSlot parent) {
		super.type = 4;
		slot = parent;
		target = new Destination();
		target.x = slot.x - 40 + MathUtil.random(80);
		target.y = slot.y - 20 + MathUtil.random(40);
		homeX = x = target.x;
		homeY = y = target.y;
		pace = ((SpriteFrameRenderer)ImageBank.get(slot.spriteId)).scale;
	}

	/**
	 * Takes the oldest queued point; with none, it wanders by random(20) minus 10 horizontally,
	 * dropping the step if the target would end 35 or more from the player, and keeps y. The
	 * target is then pulled inside map width or height times 24, but only one edge is corrected
	 * per call, x first.
	 */
	public final void moveToNextPoint() {
		if (pathPoints.size() > 0) {
			Destination point = (Destination)pathPoints.elementAt(0);
			target.x = point.x;
			target.y = point.y;
			pathPoints.removeElementAt(0);
		} else {
			int nextX = MathUtil.random(20) - 10;
			if (MathUtil.abs(target.x + nextX - Globals.player.x) >= 35)
				nextX = 0;
			target.x += nextX;
			target.y = y;
		}
		if (target.x < 0) target.x = 5;
		else if (target.x > Display2.mapWidth * 24) target.x = Display2.mapWidth * 24 - 5;
		else if (target.y < 0) target.y = 5;
		else if (target.y > Display2.mapHeight * 24 - 24)
			target.y = Display2.mapHeight * 24 - 30;
	}

	/**
	 * Chooses the first target as soon as the pet appears.
	 */
	public final void onSpawn() {
		moveToNextPoint();
	}

	public final void update() {
		// The animation advances every (3 - pace) frames, e.g. every second frame when pace is 1.
		if (GameCanvas.frameCounter % (3 - pace) == 0)
			animStep++;
		// Bobs only while walking with y still at homeY and hovering.
		if (super.state == WALK && y == homeY && hovering) {
			if (bobStep == 1) {
				bobOffset++;
				if (bobOffset > 3)
					bobStep = -1;
			} else {
				bobOffset--;
				if (bobOffset < -3) bobStep = 1;
			}
		}
		// Wraps to step 0 after 12 steps; all rows share that length.
		if (animStep >= frameTable[ATTACK].length)
			animStep = 0;
		// Once the owner is more than 40 from the last queued point, queues a point 10 plus
		// random(20) to one side, chosen by facing; the side offset is kept only over tile 80,
		// otherwise the point is the owner's own spot.
		if ((lastTargetX != slot.x || lastTargetY != slot.y) &&
				MathUtil.distance(lastTargetX, lastTargetY, slot.x, slot.y) > 40) {
			int diff = 10 + MathUtil.random(20);
			if (slot.facing == 0) diff = -(10 + MathUtil.random(20));
			if (Display2.tileAt(slot.x + diff, slot.y) != 80)
				diff = 0;
			pathPoints.addElement(new Destination(slot.x + diff, slot.y));
			lastTargetX = slot.x + diff;
			lastTargetY = slot.y;
		}
		// When not walking and the wait is over, the pet heads for the next target, faces it and
		// starts walking. Otherwise, at each animation wrap it rolls a new idle state: ATTACK only
		// on a roll of 2, REST for other rolls, and always ATTACK while hovering.
		if (super.state != WALK) {
			if (waitTicks <= 0) {
				moveToNextPoint();
				if (target.x > x) super.transform = 0;
				else super.transform = SpriteTransform.MIRROR;
				computeHeading();
				super.state = WALK;
			} else {
				if (animStep == 0) {
					super.state = (byte)MathUtil.random(3 + (pace << 1));
					if (super.state != ATTACK)
						super.state = REST;
					else super.transform = (byte)MathUtil.randomRange(0, SpriteTransform.MIRROR);
					if (hovering)
						super.state = ATTACK;
				}
				waitTicks--;
				// Too far from the owner: the base reset plus a zero wait make the next update
				// start walking, with 4 steps.
				if (MathUtil.distance(x, y, slot.x, slot.y) > 35) {
					super.resetPath();
					waitTicks = 0;
					moveSteps = 4;
				}				
			}
		} else moveTowardTarget();
	}

	/**
	 * Ends a walk leg with a wait of 50 plus random(100) ticks and 1 plus random(pace) steps,
	 * unless points are queued; then it heads for the next one at once with speed 1 and 2 plus
	 * pace steps.
	 */
	public final void resetPath() {
		super.resetPath();
		waitTicks = 50 + MathUtil.random(100);
		if (pathPoints.size() > 0) {
			moveToNextPoint();
			if (target.x > x) super.transform = 0;
			else super.transform = SpriteTransform.MIRROR;
			computeHeading();
			super.state = WALK;
			waitTicks = 0;
			speed = 1;
			moveSteps = 2 + pace;
		} else moveSteps = 1 + MathUtil.random(pace);
	}

	/**
	 * Skips drawing when more than 15 map units off camera on either side, when the slot is
	 * hidden, while loading on the menu screen, or when the sprite id is -1.
	 */
	public final void draw(Graphics g) {
		SpriteFrameRenderer sprite;
		if ((x + 15) * Scale.tileSize >= Camera.get().x &&
				(x - 15) * Scale.tileSize <= Camera.get().x +
				GameCanvas.screenWidth &&
				!slot.hidden &&
				(GameCanvas.loadState <= 0 || GameCanvas.currentScreen !=
				MenuScreen.getInstance()) &&
				(sprite = (SpriteFrameRenderer)ImageBank.get(slot.spriteId)).id != -1) {
			// Ids of 2000 and above use stand-alone ImageData frames; lower ids cut the frame out
			// of a shared sheet through FrameInfo.
			if (sprite.id >= 2000) {
				ImageData imageData;
				if ((imageData = ImageBank.getImageData(sprite.frameIds[frameTable[super.state][animStep]])).id != -1) {
					// Starts hovering when the first frame's y offset plus this frame's height is
					// below -10, meaning the frame's bottom sits well above the anchor.
					if (!hovering && sprite.offsetsY[0] + imageData.height < -10 &&
							imageData.height > 0) {
						hovering = true;
						bobStep = 1;
					}
					// Centred shadow (anchor 3) one unit above y: the wide faint one while
					// hovering, the small dark one otherwise.
					g.drawImage(markers[hovering ? 0 : 1], x * Scale.tileSize, (y - 1) * Scale.tileSize, 3);
					// When mirrored, x moves left by twice the frame's x offset plus its width in
					// uiScale units, so the flipped frame lands on the other side of the anchor.
					g.drawRegion(imageData.image, 0, 0, imageData.width, imageData.height,
							super.transform, x *
							Scale.tileSize +
							sprite.offsetsX[frameTable[super.state][animStep]] *
							Scale.tileSize -
							(super.transform == SpriteTransform.MIRROR ? (sprite.offsetsX[frameTable[super.state][animStep]] * BaseCanvas.uiScale << 1) +
							imageData.width * BaseCanvas.uiScale : 0), (y + bobOffset) *
							Scale.tileSize +
							sprite.offsetsY[frameTable[super.state][animStep]] *
							Scale.tileSize, 0);
				}
			} else {
				FrameInfo frameinfo; int clipX; int clipY; int clipW; int clipH; int drawX;
				frameinfo = ImageBank.frameInfos[sprite.frameIds[frameTable[super.state][animStep]]];
				if (!hovering && sprite.offsetsY[0] + frameinfo.height < -10 &&
						frameinfo.height > 0) {
					hovering = true;
					bobStep = 1;
				}
				g.drawImage(markers[hovering ? 0 : 1], x * Scale.tileSize, (y - 1) * Scale.tileSize, 3);
				// Sheet source coordinates are scaled by tileSize, like screen positions.
				clipX = frameinfo.x * Scale.tileSize;
				clipY = frameinfo.y * Scale.tileSize;
				clipW = frameinfo.width * Scale.tileSize;
				clipH = frameinfo.height * Scale.tileSize;
				drawX = x * Scale.tileSize + sprite.offsetsX[frameTable[super.state][animStep]] *
						Scale.tileSize - (super.transform == SpriteTransform.MIRROR ? (sprite.offsetsX[frameTable[super.state][animStep]] * BaseCanvas.uiScale << 1) +
						frameinfo.width * BaseCanvas.uiScale : 0);
				int drawY = (y + bobOffset) * Scale.tileSize +
						sprite.offsetsY[frameTable[super.state][animStep]] *
						Scale.tileSize;
				g.drawRegion(ImageBank.getSheet(frameinfo.sheetIndex).image, clipX, clipY, clipW, clipH, super.transform, drawX, drawY, 0);
			}
		}
	}

	/**
	 * Places the pet along its heading from home instead of stepping: the offset is step times
	 * speed times cos or sin, shifted right by 10, and speed rises each call until the distance
	 * passes targetDistance and resetPath ends the leg. Energy below 70 scales steps down, e.g. 4
	 * steps at energy 30 gives 1; a result of 0 becomes 1.
	 */
	public final void moveTowardTarget() {
		int step;
		if (slot.energy >= 70) step = moveSteps;
		else step = moveSteps * slot.energy / 100;
		if (step <= 0) step = 1;
		int dx = step * ((speed * MathUtil.cos(MathUtil.toAngle(heading)) >> 10));
		int dy = -step * speed * MathUtil.sin(MathUtil.toAngle(heading)) >> 10;
		x = homeX + dx;
		y = homeY + dy;
		int dist = MathUtil.distance(homeX, homeY, x, y);
		speed++;
		if (dist > targetDistance) resetPath();
	}
}
