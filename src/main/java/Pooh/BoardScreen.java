/*
 * Runs the 8x8 gem-swap board of a two-player match. It lays out the board and both player panels,
 * turns a touch drag or key press into a swap of two cells, slides the gems, checks for a line of
 * three, and sends the swap or the whole board through NetworkClient. applyMatchResult takes the
 * server's result: it clears cells, sends particles toward the player panels, drops columns and
 * writes in new gems. When the screen is paused or ended, tick advances slides, falls, particles,
 * attacks and hp/mp bars; draw reads input and paintStatus draws the board. cursor and
 * pendingTarget hold the two cells of a swap as row*8+col, and swapPending and animating block
 * input while tiles move.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class BoardScreen extends MatchScreen {
	/**
	 * Indexed [row][col], so cell i is tiles[i/8][i%8]. tag is the gem kind: -1 means cleared and
	 * -2 an empty top cell, and neither is painted. mode 1 slides x,y toward tileX,tileY. A
	 * visible tile is falling: delay is its vertical speed, frame its sideways drift and
	 * repeatCount its landing y.
	 */
	private ViewSprite[][] tiles;

	/**
	 * Set only by getInstance, which creates it on first use.
	 */
	public static BoardScreen instance;
	
	/**
	 * Pixel origin of the board on screen. Tile x and y are relative to it, so paintStatus
	 * translates by it and touch input subtracts it.
	 */
	private int offsetX;
	private int offsetY;
	
	/**
	 * Cell pitch in pixels, set by initSlots: 24*Layout.scale when clipHeight exceeds 250,
	 * otherwise 16.
	 */
	private int tileSize;
	
	/**
	 * First cell of a swap as row*8+col, or -1 when none is armed; cursor is the other cell.
	 */
	int pendingTarget = -1;
	
	/**
	 * -1 when idle. While it counts up by 2, tick clears a centred square at every multiple of 10:
	 * rows and columns 3..4 at 10, 2..5 at 20, and the whole board at 40. At 50 it collapses the
	 * columns and stops.
	 */
	private int comboTimer;
	/**
	 * Home x of the local and opponent sprites, set by placePlayers; an attacker is sent back here
	 * when phase runs out.
	 */
	private int playerX;
	private int enemyX;
	/**
	 * Attack state: -1 idle, counting down from 20 (30 when charged) while the attacker stands at
	 * its target, then -2 while it walks home.
	 */
	private byte phase;
	/**
	 * Particles updated in tick and drawn by drawEffects. speed > 0 marks a flash that tick
	 * removes on its second tick. Visible ones fall under gravity; invisible ones home in on
	 * tileX,tileY.
	 */
	private Vector effects;
	/**
	 * True from startSwap until tick sees the slide end and judges the swap.
	 */
	boolean swapPending;
	/**
	 * True while tiles fall (initTiles, collapseColumns, endTurn); while set, swaps, selection and
	 * canSwapAt are refused.
	 */
	private boolean animating;
	/**
	 * Its action 20 arms a swap in onAction. draw and onAction compare leftCommand to it by
	 * identity to tell that the local player may act.
	 */
	MenuEntry playerPanel;
	/**
	 * Its action 21 gives the turn up through resetQueue.
	 */
	MenuEntry enemyPanel;
	// The soft commands of the local turn: select a gem, and give the turn up.
	MenuEntry selectCommand;
	MenuEntry cancelCommand;
	// The two cells of the opponent's last swap, -1 when none; highlighting frames them.
	int lastMoveRow = -1;
	int lastMoveCol = -1;
	/**
	 * Set by applyMove and cleared by endTurn and updateCommands; while set, paintStatus frames
	 * the two moved cells.
	 */
	boolean highlighting;
	/**
	 * Frames are 11*Layout.scale square; drawEffects picks the frame from each particle's
	 * repeatCount.
	 */
	private SpriteSheet effectSprites;
	/**
	 * Height of one gem row in the gem strip image, which paintStatus steps through by tag; it is
	 * set together with tileSize.
	 */
	private byte cellSize;

	public static BoardScreen getInstance() {
		if(instance == null) {
			instance = new BoardScreen();
			return instance;
		}
		return instance;
	}
	/**
	 * Every tile stays null until initTiles runs, so tick and paintStatus skip null cells. The two
	 * panels also serve as the select and cancel commands.
	 */
	public BoardScreen() {
		tiles = new ViewSprite[8][8];
		comboTimer = -1;
		phase = -1;
		effects = new Vector();
		swapPending = false;
		animating = false;
		playerPanel = new MenuEntry(Strings.playerTitle, 20);
		enemyPanel = new MenuEntry(Strings.enemyTitle, 21);
		selectCommand = playerPanel;
		cancelCommand = enemyPanel;

		ImageBundle.load(Strings.boardBundle);
		
		effectSprites = SpriteSheet.load("st", 11 * Layout.scale, 11 * Layout.scale);
		
		ImageBundle.release();

	}

	/**
	 * Action 20 arms pendingTarget at the cursor only when nothing is armed, the turn belongs to
	 * the local player (pendingId), the select command is showing and nothing falls. Any other
	 * press disarms it, and every press is ignored while a swap slides.
	 */
	public void onAction(int action, int data) {
		switch(action) {
			case 20: // select tile
				if(!swapPending) {
					if(pendingTarget == -1 && leftCommand == playerPanel && pendingId == Globals.localPlayer.playerId && !animating) {
						pendingTarget = cursor;
					} else {
						pendingTarget = -1;
					}
				}
				break;
			case 21: // reset queue
				resetQueue();
				break;
		}
		// Every action, handled here or not, also reaches MatchScreen.
		super.onAction(action, data);
	}

	/**
	 * Sends command byte 49, with any send failure swallowed. It then drops the local turn:
	 * pendingId becomes -1 and the commands are hidden. It is reached from action 21, from tick
	 * when the turn clock expires, and from findLines.
	 */
	private void resetQueue() {
		NetworkClient client = NetworkClient.getInstance();
		
		try {
			client.sendCommand((byte) 49);
		} catch(Exception e) {
		}

		pendingId = -1;
		leftCommand = emptyMenu;
		rightCommand = null;
		// Sent once the state is reset, so the server's next turn (49) is not overwritten.
		client.disconnect();
	}
	/**
	 * With scale 1 and screenWidth 240 on a tall screen, tileSize is 24, offsetX is (240 - 192) /
	 * 2 = 24 and offsetY is 12 + 2 = 14.
	 */
	public void initSlots() {
		super.initSlots();
		if(GameCanvas.clipHeight > 250) {
			tileSize = 24 * Layout.scale;
			cellSize = (byte) (24 * Layout.scale);
		} else {
			tileSize = 16;
			cellSize = 16;
		}

		panelWidth = 40 * Layout.scale;

		// offsetX is recomputed on first layout and when not paused, and kept while paused with an
		// attack under way.
		if(phase == -1 || !paused) {
			offsetX = (GameCanvas.screenWidth - 8 * tileSize) / 2;
		}
		
		// Half a tile plus 2 leaves room for the frame that drawBoardBackground draws half a tile
		// outside the board.
		offsetY = tileSize / 2 + 2;
		if(GameCanvas.screenWidth < 160) {
			offsetY = 0;
		}
	}

	/**
	 * Places each occupied slot on a line near the bottom of the screen, with the local player's
	 * panel to the left and the opponent's to the right. Both sprites are parked at their homes
	 * with timers and cooldowns reset.
	 */
	public void placePlayers() {
		Camera.getInstance().update();
		int baseX, width;
		int boardSize = tileSize * 8;
		baseX = offsetX;
		width = boardSize;
		// On short screens the panels spread over the screen width minus 25 px on each side
		// instead of the board width.
		if(GameCanvas.clipHeight < 250) {
			width = GameCanvas.screenWidth - 50;
			baseX = 25;
		}
		
		for(int i = 0; i < maxPlayers; i++) {
			PlayerSlot slot;
			if((slot = ((PlayerSlot) slots.elementAt(i))).playerId != -1) {
				if(slot.playerId != Globals.localPlayer.playerId) {
					Display2.place(slot);
				}
				slot.targetY = slot.y = GameCanvas.clipHeight - GameCanvas.bottomPadding - Layout.fontHeight / 2;
				// With offsetX 24, panelWidth 40 and scale 1, baseX is 24 - 40 - 15 = -31 and is
				// clamped to 0. That gives playerX = 0 + 15 + 40 = 55 and enemyX = 0 + 192 - 15 -
				// 40 = 137. Once moved, baseX also holds for the slots after this one.
				if(slot.y < boardSize) {
					baseX = offsetX - panelWidth - 15 * Layout.scale;
					if(baseX < 0) { baseX = 0; }
				}
				if(GameCanvas.screenWidth < 160) {
					slot.targetY = slot.y = GameCanvas.clipHeight - 10;
				}
				
				if(GameCanvas.layoutMode == 0 && GameCanvas.screenWidth > 200) {
					slot.targetY = slot.y -= 10;					
				}
				if(slot.playerId == Globals.localPlayer.playerId) {
					playerX = baseX + 15 * Layout.scale + panelWidth;
					slot.targetX = slot.x = playerX;
					// The local timers start at 0 and the opponent's at Config.turnSeconds.
					slot.moveTimer = slot.turnTimer = 0;
				} else {
					enemyX = baseX + width - 15 * Layout.scale - panelWidth;
					slot.targetX = slot.x = enemyX;
					slot.moveTimer = slot.turnTimer = Config.turnSeconds;
				}
				slot.animTimer = 0;
				slot.cooldown = 0;
				slot.setFrame(slot.cooldown);
			}
		}
	}
	/**
	 * Creates all 64 sprites above the board so they fall into place. repeatCount keeps each
	 * tile's resting y, and y starts at -(col*tileSize + 24). delay is the starting speed, which
	 * tick raises by 2 each tick: -20 in column 7 down to -13 in column 0 of every row. Setting
	 * animating holds input until every tile lands.
	 */
	final void initTiles(byte[][] tileMap) {
		animating = true;

		for(int bm = 7; bm >= 0; bm--) {
			int mulK = 20;

			for(int bn = 7; bn >= 0; bn--) {

				tiles[bm][bn] = new ViewSprite(bn * tileSize, bm * tileSize, tileMap[bm][bn]);
				tiles[bm][bn].repeatCount = tiles[bm][bn].y;
				tiles[bm][bn].delay = -mulK;
				mulK--;
				tiles[bm][bn].visible = true;
				tiles[bm][bn].y = -(bn * tileSize + 24);
			}
		}

	}
	int cursor = 0;
	/**
	 * Used by hasPossibleMove. For entry k, the two cells compared with (r,c) are (r+B[k][0],
	 * c+A[k][0]) and (r+B[k][1], c+A[k][1]). For example k = 0 compares (r, c+1) and (r, c-2).
	 */
	private int[][] knightOffsetsA = {{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
	private int[][] knightOffsetsB = {{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};

	/**
	 * Used by canSwapAt, read the same way. The six entries give (r,c-1)(r,c-2), (r-1,c)(r-2,c),
	 * (r,c+1)(r,c+2), (r+1,c)(r+2,c), (r,c-1)(r,c+1) and (r-1,c)(r+1,c): every line of three
	 * through the cell along its row or column.
	 */
	private int[][] bishopOffsetsA = { {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
	private int[][] bishopOffsetsB = {{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};

	/**
	 * Player id whose slot takes pose 10 when an attack ends, -1 for none; relayout resets it.
	 */
	public int selected = -1;
	public void tick() {
		super.tick();
		// While the match runs and has not ended, only idleTick runs, so the board animates only
		// when paused or ended.
		if(!paused && !ended) {
			idleTick();
			return;
		}
		int anim, removed;
		// lastTime is refreshed only while a clock is running. Once it passes startTime the clock
		// stops, and if the local player still holds the select command, the turn is given up.
		if(startTime != 0 && (lastTime = System.currentTimeMillis()) > startTime) {
			startTime = 0;
			if(pendingId == Globals.localPlayer.playerId && leftCommand == playerPanel) {
				resetQueue();
			}
		}
		anim = 0;
		removed = 0;
		// Each sliding tile halves its gap to tileX,tileY per tick and snaps once the half-step is
		// within 1 px; a 24 px gap goes 12, 6, 3, then snaps. On the tick after it arrives, mode
		// drops to 0 and removed records that a slide ended. Any tile still moving sets anim,
		// which holds the fall pass below.
		for(int bm = 63; bm >= 0; bm--) {

			if(tiles[bm / 8][bm % 8] != null && tiles[bm / 8][bm % 8].mode == 1) {
				int dx, dy, step;
				if(tiles[bm / 8][bm % 8].x == tiles[bm / 8][bm % 8].tileX && tiles[bm / 8][bm % 8].y == tiles[bm / 8][bm % 8].tileY) {
					step = -1;
				} else {
					ViewSprite ctile = tiles[bm / 8][bm % 8];
					dx = (ctile.tileX - ctile.x) / 2;
					dy = (ctile.tileY - ctile.y) / 2;
					if(Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
						ctile.x = ctile.tileX;
						ctile.y = ctile.tileY;
						step = 0;
					} else {
						if(ctile.x != ctile.tileX) {
							ctile.x += (ctile.tileX - ctile.x) / 2;
						}
						if(ctile.y != ctile.tileY) {
							ctile.y += (ctile.tileY - ctile.y) / 2;
						}
						step = 1;
						int dist = MathUtil.distance(ctile.x, ctile.y, ctile.tileX, ctile.tileY);
						if(dist <= (ctile.tileZ / 5)) {
							step = 2;
						}
					}
				}
				if(step == -1) {
					tiles[bm / 8][bm % 8].mode = 0;
					removed = 1;
				} else {
					anim = 1;	
				}
			}

		}

		// Runs once the swap slide has ended. If neither cell forms a line, cursor and
		// pendingTarget are exchanged and startSwap swaps the tags back. Otherwise the move
		// goes to the server, only on the local player's turn.
		if(removed != 0 && swapPending) {
			if(!canSwapAt(cursor)) {
				if(!canSwapAt(pendingTarget)) {
					int temp = cursor;
					cursor = pendingTarget;
					pendingTarget = temp;
					startSwap();
					// startSwap hid the commands; they return because no move was made.
					leftCommand = playerPanel;
					rightCommand = enemyPanel;
				} else {
					if(pendingId == Globals.localPlayer.playerId) {
						NetworkClient.getInstance().swap(pendingTarget, cursor);
					}
				}
			} else {
				if(pendingId == Globals.localPlayer.playerId) {
					NetworkClient.getInstance().swap(pendingTarget, cursor);
				}
			}

			// Also cleared after the swap-back began, so that return slide ends without a second
			// check.
			swapPending = false;
			pendingTarget = -1;
			
		}

		// Each falling tile drifts sideways by frame, which decays by 1 per tick toward ±1. Its
		// speed grows by 2 per tick: delay -4 moves y by -4, -2, 0, +2 and so on. The tile lands
		// at repeatCount and turns invisible; swapFlag stays 0 only when no tile is still in the
		// air.
		if(anim == 0) {
			int swapFlag = 0;
			for(int bm = 63; bm >= 0; bm--) {
				if(tiles[bm / 8][bm % 8] != null && tiles[bm / 8][bm % 8].visible) {
					tiles[bm / 8][bm % 8].x += tiles[bm / 8][bm % 8].frame;
					if(tiles[bm / 8][bm % 8].frame > 1 || tiles[bm / 8][bm % 8].frame < -1) {
						tiles[bm / 8][bm % 8].frame -= tiles[bm / 8][bm % 8].frame / MathUtil.abs(tiles[bm / 8][bm % 8].frame);
					}
					tiles[bm / 8][bm % 8].y += tiles[bm / 8][bm % 8].delay;
					tiles[bm / 8][bm % 8].delay += 2;
					if(tiles[bm / 8][bm % 8].y >= tiles[bm / 8][bm % 8].repeatCount) {
						tiles[bm / 8][bm % 8].y = tiles[bm / 8][bm % 8].repeatCount;
						tiles[bm / 8][bm % 8].visible = false;
					} else {
						swapFlag = 1;
					}
				}
			}
			if(swapFlag == 0 && animating) {
				// Cleared first: the result of a board sent below may already start the next fall.
				animating = false;
				// Only the client whose turn it is decides what follows a landing. Normally it
				// searches for new lines (when hintShown is set). After pendingReset it offers the
				// commands if a move exists and ends the turn if none does.
				if(pendingId == Globals.localPlayer.playerId) {
					if(!pendingReset) {
						if(hintShown) {
							findLines();
						}
					} else {
						if(hasPossibleMove()) {
							leftCommand = playerPanel;
							rightCommand = enemyPanel;
						} else {
							NetworkClient.getInstance().endTurn();
						}
					}

					pendingReset = false;
				}
			}
		}
		if(comboTimer != -1) {
			if(comboTimer % 10 == 0) {
				for(int bn = 4 - comboTimer / 10; bn < 4 + comboTimer / 10; bn++) {
					for(int bm = 4 - comboTimer / 10; bm < 4 + comboTimer / 10; bm++) {
						// The tag is set to -1 so that later rings, where spawnEffect returns at
						// once for -1, and paintStatus skip this cell.
						spawnEffect(tiles[bn][bm].x + 12, tiles[bn][bm].y + 12, tiles[bn][bm].tag);
						tiles[bn][bm].tag = -1;
					}
				}
			}

			comboTimer += 2;
			if(comboTimer >= 50) {
				collapseColumns();
				comboTimer = -1;
			}
		}
		// Flashes live two ticks. Falling particles use repeatCount as an animation counter up to
		// 19 (frames 0..3 in drawEffects) and vanish below the screen.
		for(int j = 0; j < effects.size(); j++) {
			ViewSprite vfx = (ViewSprite) effects.elementAt(j);
			if(vfx.speed > 0) {
				vfx.speed += 1;
				if(vfx.speed == 3) {
					effects.removeElement(vfx);
					continue;
				}
			}
			if(vfx.visible) {
				vfx.x += vfx.frame;
				if(vfx.frame > 1 || vfx.frame < -1) {
					vfx.frame -= vfx.frame / MathUtil.abs(vfx.frame);
				}
				vfx.y += vfx.delay;
				vfx.delay += 1;
				if(vfx.mode == 1 && vfx.repeatCount < 19) {
					vfx.repeatCount += 1;
				}
				if(vfx.y + offsetY > GameCanvas.screenHeight) {
					effects.removeElement(vfx);
				}
			} else {
				// A homing particle turns its heading (delay) by accel*mode per tick until it
				// points within 10 of its target. It then locks on and its speed (kind) grows by
				// 2. The step is speed times cos or sin shifted right by 10, that is divided by
				// 1024, and the particle is removed once closer to its target than one step.
				int angle;
				int dx, dy;
				angle = MathUtil.atan2(vfx.tileX - vfx.x,  - (vfx.tileY - vfx.y));
				if(MathUtil.abs(angle - vfx.delay) > 10) {
					vfx.delay -= vfx.accel * vfx.mode;
					vfx.delay = MathUtil.normalize(vfx.delay);
				} else {
					vfx.delay = angle;
					vfx.kind += 2;
				}
				if(vfx.repeatCount >= 4) {
					vfx.repeatCount = 0;
				} 
				vfx.repeatCount++;
				dx = (vfx.kind * MathUtil.cos(vfx.delay)) >> 10;
				dy = -(vfx.kind * MathUtil.sin(vfx.delay)) >> 10;

				if(MathUtil.distance(vfx.x, vfx.y, vfx.tileX, vfx.tileY) >= vfx.kind) {
					vfx.x += dx;
					vfx.y += dy;
				} else {
					effects.removeElement(vfx);
				}
			}
		}
		// Only the first two slots take part. An attacker has state -1; once within 10 px of
		// targetX it hits the other slot and sets phase to 20 (30 if charged). phase then counts
		// down and sends it home as -2, and on its return phase goes back to -1 and the poses are
		// set.
		for(int k = 0; k < 2; k++) {
			PlayerSlot slot = (PlayerSlot) slots.elementAt(k);
			if(slot.state == -1 && MathUtil.abs(slot.targetX - slot.x) < 10) {
				if(phase == -2) { // end action, return from enemy
					phase = -1;
					slot.state = 0;
					if(slot.playerId == selected) {
						slot.setPose((byte) 10);
						slot.setAnimation(10);
					} else {
						slot.cooldown = 0;
						if(selected != -1) {
							slot.setAnimation(9);
						}
					}
					charged = false;
					if(slot.playerId == Globals.localPlayer.playerId) {
						slot.moveTimer = 0;
					}
				} else if(slot.state == -1) {
					if(slot.canAct && GameCanvas.frameCounter % 6 == 3) {
						spawnParticles(slot.x, slot.y - slot.height, 0);
					}
					if(phase != -1) { // attacking
						if(phase >= 0) {
							phase--;
							if(phase == -1) {
								phase = -2; // start moving back
								if(slot.playerId == Globals.localPlayer.playerId) {
									slot.targetX = playerX;
								} else {
									slot.targetX = enemyX;
								}
							}
						}
					} else {
						for(int m = 0; m < 2; m++) {
							PlayerSlot cslot = (PlayerSlot) slots.elementAt(m);
							if(cslot.playerId != slot.playerId) {
								cslot.setAnimation(20);
								cslot.cooldown = 4;
								cslot.attacked = true;
								slot.attacked = true;
							}
						}
						phase = 20;
						if(charged) {
							phase = 30;
						}
					}
				}
			}
			// hp eases toward hp + hpDelta by maxHp/100 + 1 per tick without overshooting. With
			// maxHp 250 the step is 3, so a delta of 7 is applied as 3, 3, 1. mp uses the same
			// step, also derived from maxHp.
			if(slot.hpDelta > 0) {
				int delta = (slot.maxHp / 100) + 1;
				if(slot.hpDelta - delta < 0) {
					delta = slot.hpDelta;
				}
				slot.hpDelta -= delta;
				slot.hp += delta;
			} else if(slot.hpDelta < 0) {
				int delta = (slot.maxHp / 100) + 1;
				if(slot.hpDelta + delta > 0) {
					delta = -slot.hpDelta;
				}
				slot.hp -= delta;
				slot.hpDelta += delta;					
			}
			if(slot.mpDelta > 0) {
				int delta = (slot.maxHp / 100) + 1;
				if(slot.mpDelta - delta < 0) {
					delta = slot.mpDelta;
				}
				slot.mpDelta -= delta;
				slot.mp += delta;
			} else if(slot.mpDelta < 0) {
				int delta = (slot.maxHp / 100) + 1;
				if(slot.mpDelta + delta > 0) {
					delta = -slot.mpDelta;
				}
				slot.mp -= delta;
				slot.mpDelta += delta;
			}
		}
		// speed is the number of ticks left for a combo counter; the counter is dropped when it
		// reaches 0.
		ViewSprite info;
		for(int i = 0; i < comboList.size(); i++) {
			info = (ViewSprite) comboList.elementAt(i);
			info.speed--;
			if(info.speed <= 0) {
				comboList.removeElement(info);
			}
		}
	}
	/**
	 * Set when a touch lands on the board, and cleared when a drag starts a swap or the pointer is
	 * released; draw reads drags only while it is set.
	 */
	private boolean canMove = false;
	private int panelWidth;
	/**
	 * Counters of cleared gems, kept only on screens taller than 300. tag is the gem kind, kind
	 * the count, speed the ticks left and repeatCount the id of the player whose turn it was.
	 */
	private Vector comboList = new Vector();

	/**
	 * When set and findLines finds no line, it is cleared and the turn is given up through
	 * resetQueue.
	 */
	boolean needsReshuffle = false;

	/**
	 * Returns true at the first cell whose two partner cells in some knightOffsets pattern, both
	 * inside the board, share its tag. Every tile must already exist, since no cell is checked for
	 * null.
	 */
	final boolean hasPossibleMove() {
		for(int bn = 0; bn < 8; bn++) {
			for(int bm = 0; bm < 8; bm++) {
				for(int k = 0; k < knightOffsetsA.length; k++) {
					if(bn + knightOffsetsB[k][0] >= 0 && bn + knightOffsetsB[k][0] < 8
							&& bn + knightOffsetsB[k][1] >= 0 && bn + knightOffsetsB[k][1] < 8
							&& bm + knightOffsetsA[k][0] >= 0 && bm + knightOffsetsA[k][0] < 8
							&& bm + knightOffsetsA[k][1] >= 0 && bm + knightOffsetsA[k][1] < 8) {
						if(tiles[bn][bm].tag == tiles[bn + knightOffsetsB[k][0]][bm + knightOffsetsA[k][0]].tag
								&& tiles[bn][bm].tag == tiles[bn + knightOffsetsB[k][1]][bm + knightOffsetsA[k][1]].tag) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
	/**
	 * When true, a landing on the local turn runs findLines from tick.
	 */
	boolean hintShown = false;

	/**
	 * type is the tag of a cleared cell. Nothing happens for -1, or when the turn owner has no
	 * slot. Tags 0 and 4 burst into falling particles and 5 shows nothing. Tag 1 flies toward the
	 * owner's sprite, or toward its combo badge when combo > 0; 2 flies toward the end of the hp
	 * bar and 3 toward the end of the mp bar.
	 */
	private void spawnEffect(int x, int y, int type) {
		PlayerSlot slot;
		if(type == -1) {
			return;
		}
		slot = findPlayer(pendingId);
		if(slot == null) {
			return;
		}
		int cx = 0, cy = 0;
		switch(type) {
			case 0:
			{
				spawnParticles(x + offsetX, y + offsetY, 0);
				return;
			}
			case 1:
				cx = slot.x;
				cy = slot.y - slot.height / 2;
				if(slot.combo > 0) {
					if(slot.playerId == Globals.localPlayer.playerId) {
						cx = playerX - 20 - 7;
					} else {
						cx = enemyX + 7 + 20;
					}
					cy = slot.y - 22;
				}
				break;
			case 2: // hp
				if(slot.playerId == Globals.localPlayer.playerId) {
					// With playerX 55, panelWidth 40 and hp 50 of 100, the hp bar ends at cx = 55
					// - 20 - 40 + 20 = 15.
					cx = playerX - 20 - panelWidth + slot.hp * panelWidth / slot.maxHp;
				} else {
					cx = enemyX + (panelWidth - slot.hp * panelWidth / slot.maxHp) + 20;
				}
				cy = slot.y - 2 - 10 * Layout.scale;
				break;
			case 3: // mp
				if(slot.playerId == Globals.localPlayer.playerId) {
					cx = playerX - 20 - panelWidth + slot.mp * panelWidth / slot.maxMp;
				} else {
					cx = enemyX + (panelWidth - slot.mp * panelWidth / slot.maxMp) + 20;
				}
				cy = slot.y - 5 * Layout.scale;
				break;
			case 4:
				spawnParticles(x + offsetX, y + offsetY, 4);
				return;
			case 5:
				return;
		}

		// A flash marks the cell, then one homing particle (tag 1) or three (tags 2 and 3) start
		// from it.
		ViewSprite particle = new ViewSprite(x + offsetX, y + offsetY);
		particle.speed = 1;
		effects.addElement(particle);
		for(int j = 0; j < (type == 1 ? 1 : 3); j++) {
			particle = new ViewSprite(x + offsetX, y + offsetY);
			particle.tileZ = (short) type;
			particle.repeatCount = MathUtil.random(3);

			// frame holds the heading from the cell to the target. delay starts 90 off it to the
			// side chosen by mode, so the particle curves in, and its first step is 10 px along
			// that heading.
			particle.frame = MathUtil.atan2(cx - x,  - (cy - y));
			particle.mode = (byte) MathUtil.randomRange(-1, 1);
			particle.delay = MathUtil.normalize(particle.frame + particle.mode * 90);
			int dx = (10 * MathUtil.cos(particle.delay)) >> 10;
			int dy = -(10 * MathUtil.sin(particle.delay)) >> 10;
			particle.tileX = (short) cx;
			particle.tileY = (short) cy;
			particle.x += dx;
			particle.y += dy;
			particle.repeatCount = 0;
			particle.kind = (byte) (MathUtil.random(4) + 4);
			particle.accel = (short) (10 + MathUtil.random(5));
			effects.addElement(particle);
		}

	}
	/**
	 * Adds a flash and three visible particles at a screen point. Each falls with random sideways
	 * drift and an upward start; mode 1 lets tick advance its frame counter.
	 */
	private void spawnParticles(int x, int y, int type) {
		ViewSprite particle;
		if(type == -1) {
			return;
		}
		particle = new ViewSprite(x, y);
		particle.speed = 1;
		effects.addElement(particle);
		for(int j = 0; j < 3; j++) {
			int mode = MathUtil.randomRange( -1, 1);
			particle = new ViewSprite(x, y);
			particle.visible = true;
			particle.repeatCount = MathUtil.random(3);
			particle.frame = mode * (MathUtil.random(100) / 10);
			particle.delay = - MathUtil.random(100) / 10;
			particle.kind = (byte) type;
			particle.mode = 1;
			particle.speed = 0;
			effects.addElement(particle);
		}
	}

	/**
	 * Tells whether cell i lies on a line of three equal tags through any of the six bishopOffsets
	 * patterns. tick calls it after the slide, when the two tags have already been swapped. It
	 * returns false when no swap is armed or tiles are falling.
	 */
	private boolean canSwapAt(int i) {
		if(pendingTarget == -1 || animating) {
			return false;
		}
		for(int k = 0; k < bishopOffsetsA.length; k++) {
			if(i / 8 + bishopOffsetsB[k][0] >= 0 && i / 8 + bishopOffsetsB[k][0] < 8
					&& i / 8 + bishopOffsetsB[k][1] >= 0 && i / 8 + bishopOffsetsB[k][1] < 8
					&& i % 8 + bishopOffsetsA[k][0] >= 0 && i % 8 + bishopOffsetsA[k][0] < 8
					&& i % 8 + bishopOffsetsA[k][1] >= 0 && i % 8 + bishopOffsetsA[k][1] < 8) {
				if(tiles[i / 8][i % 8].tag == tiles[i / 8 + bishopOffsetsB[k][0]][i % 8 + bishopOffsetsA[k][0]].tag
						&& tiles[i / 8][i % 8].tag == tiles[i / 8 + bishopOffsetsB[k][1]][i % 8 + bishopOffsetsA[k][1]].tag) {
					return true;
				}
			}
		}
		return false;
	}
	public void draw() {
		super.draw();
		// A touch on the board picks the cell under it only when no swap is armed, and arms drag
		// handling. Pointer (100, 50) with offset 24,14 and tileSize 24 gives column 76/24 = 3 and
		// row 36/24 = 1, so cursor is 11.
		if(GameCanvas.pointerPressedFlag 
				&& GameCanvas.isTouchInside(offsetX, offsetY, tileSize * 8, tileSize * 8) 
				&& pendingTarget == -1) {
			GameCanvas.pointerPressedFlag = false;
			canMove = true;
			int bn = (GameCanvas.pointerX - offsetX) / tileSize;
			int bm = (GameCanvas.pointerY - offsetY) / tileSize;
			cursor = bm * 8 + bn;
		}
		if(!swapPending && !animating && leftCommand == playerPanel && leftCommand != emptyMenu && canMove) {

			if(GameCanvas.pointerDown) {
				int deltaX = GameCanvas.getPressDeltaX();
				int deltaY = GameCanvas.getPressDeltaY();
				// A drag of more than half a tile pairs the touched cell with a neighbour. A
				// negative x delta takes the cell to the right, a positive one the left, a
				// negative y delta the cell below and a positive one the cell above. Moves that
				// would leave the board are ignored.
				if(deltaX < -tileSize / 2) {
					if(cursor % 8 < 7) {
						pendingTarget = cursor++;
						canMove = false;
						startSwap();
					}
				} else if(deltaX > tileSize / 2) {
					if(cursor % 8 > 0) {
						pendingTarget = cursor--;
						canMove = false;
						startSwap();
					}
				} else if(deltaY < -tileSize / 2) {
					if(cursor / 8 < 7) {
						pendingTarget = cursor;
						cursor += 8;
						canMove = false;
						startSwap();
					}
				} else if(deltaY > tileSize / 2) {
					if(cursor >= 8) {
						pendingTarget = cursor;
						cursor -= 8;
						canMove = false;
						startSwap();
					}
				}
			}
			if(GameCanvas.pointerReleasedFlag) {
				GameCanvas.pointerReleasedFlag = false;
				canMove = false;
			}
		}

		// Keys 2, 4, 6 and 8 move the cursor up, left, right and down, staying on the board.
		// startSwap acts only once action 20 has armed pendingTarget, so until then the keys just
		// move the cursor.
		if(paused && leftCommand != emptyMenu) {
			if(GameCanvas.consumeKeyPressed(2)) {
				if(!swapPending && !animating) {
					if(cursor >= 8) {
						cursor -= 8;
					}
					startSwap();
				}
			} else if(GameCanvas.consumeKeyPressed(4)) {
				if(!swapPending && !animating) {
					if(cursor % 8 > 0) {
						cursor--;
					}
					startSwap();
				}
			} else if(GameCanvas.consumeKeyPressed(6)) {
				if(!swapPending && !animating) {
					if(cursor % 8 < 7) {
						cursor++;
					}
					startSwap();
				}
			} else if(GameCanvas.consumeKeyPressed(8)) {
				if(!swapPending && !animating) {
					if(cursor / 8 < 7) {
						cursor += 8;
					}
					startSwap();
				}
			}
		}
	}
	/**
	 * Trades the two cells' tags and current pixel positions. Each gem then slides from its
	 * partner's spot back to its own cell, so on screen they appear to change places. Setting
	 * swapPending makes tick judge the swap when the slide ends.
	 */
	final void startSwap() {
		if(pendingTarget != -1 && !animating) {
			leftCommand = emptyMenu;
			rightCommand = null;
			int x, y;
			short tag;

			swapPending = true;
			x = tiles[cursor / 8][cursor % 8].x;
			y = tiles[cursor / 8][cursor % 8].y;
			tag = tiles[cursor / 8][cursor % 8].tag;
			canMove = false;
			tiles[cursor / 8][cursor % 8].x = tiles[pendingTarget / 8][pendingTarget % 8].x;
			tiles[cursor / 8][cursor % 8].y = tiles[pendingTarget / 8][pendingTarget % 8].y;
			tiles[cursor / 8][cursor % 8].tag = tiles[pendingTarget / 8][pendingTarget % 8].tag;
			tiles[pendingTarget / 8][pendingTarget % 8].x = x;
			tiles[pendingTarget / 8][pendingTarget % 8].y = y;
			tiles[pendingTarget / 8][pendingTarget % 8].tag = tag;

			tiles[pendingTarget / 8][pendingTarget % 8].mode = 1;
			tiles[cursor / 8][cursor % 8].mode = 1;
		}
	}
	/**
	 * When true, the next local-turn landing checks hasPossibleMove instead of searching for
	 * lines; that landing clears it.
	 */
	boolean pendingReset = false;

	/**
	 * Marks dead every run of three or more equal tags going right along a row or down a column,
	 * skipping -2 cells. If any were marked, the whole board goes to the server. If a row has tag
	 * 5 in columns 1..4, the start at cell 17 counts 3 matches and marks 17..20; the start at 18
	 * marks 18..20 again.
	 */
	final void findLines() {

		int deleteCount = 0;
		for(int i = 0; i < 64; i++) {
			if(tiles[i / 8][i % 8].tag == -2) {
				continue;
			}
			int j = 0;
			for(int k = i + 1; k % 8 < 8 && k < 64; k++) {
				if(k / 8 != i / 8) {
					break;
				}
				if(tiles[i / 8][i % 8].tag == tiles[k / 8][k % 8].tag) {
					j++;
				} else {
					break;
				}
			}
			if(j > 1) {
				for(int k = i; k < i + j + 1; k++) {
					tiles[k / 8][k % 8].dead = true;
					deleteCount = 1;
				}

			}
			int k = 0;
			for(int m = i + 8; m < 64; m += 8) {
				if(m % 8 != i % 8) {
					break;
				}
				if(tiles[i / 8][i % 8].tag == tiles[m / 8][m % 8].tag) {
					k++;
				} else {
					break;
				}
			}

			if(k > 1) {
				// The run is k + 1 cells from i, one row apart.
				for(int m = i; m < i + ((k + 1) * 8); m += 8) {
					tiles[m / 8][m % 8].dead = true;
					deleteCount = 1;
				}
			}
		}
		if(deleteCount != 0) {
			NetworkClient.getInstance().sendBoard(tiles);
		} else {
			if(needsReshuffle) {
				needsReshuffle = false;
				resetQueue();
			}
		}
	}
	/**
	 * Drops each column over its cleared (-1) cells, bottom up. Every cell above a gap takes the
	 * tag and current y of the cell over it and gets row*tileSize as its landing y. The top cell
	 * becomes -2 and starts 24 px higher. n++ rechecks the same row, since a cleared tag may have
	 * moved down into it.
	 */
	private void collapseColumns() {
		for(int m = 0; m < 8; m++) {
			for(int n = 7; n >= 0; n--) {
				if(tiles[(n * 8 + m) / 8][(n * 8 + m) % 8].tag == -1) {
					int index = m + n * 8;
					int mulK = 4;
					animating = true;
					for(int k = index; k / 8 > 0; k -= 8) {
						tiles[k / 8][k % 8].tag = tiles[(k - 8) / 8][(k - 8) % 8].tag;
						tiles[k / 8][k % 8].repeatCount = (k / 8) * tileSize;
						if(!tiles[k / 8][k % 8].visible) {
							// Cells that were not already falling get an upward start speed that
							// grows with each cell up the column: 4, 5, 6 and so on.
							tiles[k / 8][k % 8].delay = -mulK;
							mulK++;
							tiles[k / 8][k % 8].visible = true;
						}
						tiles[k / 8][k % 8].y = tiles[(k - 8) / 8][(k - 8) % 8].y;
					}
					tiles[0][index % 8].tag = -2;
					tiles[0][index % 8].repeatCount = 0;
					if(!tiles[0][index % 8].visible) {
						tiles[0][index % 8].delay = -mulK;
						tiles[0][index % 8].visible = true;
						tiles[0][index % 8].y = 0;
					}
					tiles[0][index % 8].y -= 24;
					n++;
				}
			}

		}
	}
	/**
	 * The board is painted first so MatchScreen's layers land on top.
	 */
	public void paint(Graphics g) {
		paintStatus(g);
		super.paint(g);
	}

	public void paintStatus(Graphics g) {
		super.paintStatus(g);
		// When not paused, only the players are drawn; the board, bars and timer appear only while
		// paused.
		if(!paused) {
			paintPlayers(g);
			return;
		}
		Graphics gr = g;
		GameCanvas.applyClip(g);
		g.translate(offsetX, offsetY);
		// Combo counters sit below the board, 17 px apart: the local player's from the left and
		// the opponent's from the right. tag << 4 picks the gem's 16 px row in image 876.
		if(ImageBank.get((short) 876).index != -1) {
			for(int m = 0; m < comboList.size(); m++) {
				ViewSprite info = (ViewSprite) comboList.elementAt(m);
				int x = m * 17 - tileSize / 2 + 8;
				if(info.repeatCount != Globals.localPlayer.playerId) {
					x = (8 * tileSize) - m * 17 + tileSize / 2 - 8;
				}
				int y = info.tag << 4;
				int gemY = 8 * tileSize + tileSize;
				gr.drawRegion(ImageBank.get((short) 876).image, 0, y, 16, 16, 0, x, gemY, 3);
				GameCanvas.scoreFont.drawText(gr, String.valueOf(info.kind), x, 8 * tileSize + tileSize - Layout.fontHeight / 2, 2);
			}
		}
		g.setClip( -tileSize / 2, -tileSize / 2, 8 * tileSize + tileSize, 8 * tileSize + tileSize);
		ImageData img2;
		// The cursor frame blinks off on the turn owner's screen. While a swap is armed, it
		// flashes to the second row of its image.
		if(cursor >= 0 && (tiles[cursor / 8][cursor % 8] != null)) {
			if(!(pendingId == Globals.localPlayer.playerId && GameCanvas.frameCounter % 10 == 5)) {
			if((img2 = ImageBank.get((short) (GameCanvas.clipHeight > 250 ? 878 : 879))).index != -1) {
				gr.drawRegion(img2.image, 0, (pendingTarget != -1 && GameCanvas.frameCounter % 6 < 3) ? tileSize : 0, tileSize, tileSize, 0, tiles[cursor / 8][cursor % 8].x, tiles[cursor / 8][cursor % 8].y, 0);
			}
			}
		}
		if((img2 = ImageBank.get((short) (GameCanvas.clipHeight > 250 ? 875 : 876))).index != -1) {
			for(int bn = 0; bn < 8; bn++) {
				for(int bm = 0; bm < 8; bm++) {
					if(tiles[bn][bm] != null && tiles[bn][bm].tag >= 0) {
						gr.drawRegion(img2.image, 0, tiles[bn][bm].tag * cellSize, cellSize, cellSize, 0, tiles[bn][bm].x, tiles[bn][bm].y, 0);	
					}
				}
			}
		}

		// lastMoveRow and lastMoveCol are both cell indices, as applyMove uses them.
		if(highlighting && lastMoveRow != -1 && lastMoveCol != -1) {
			gr.setColor(0xffe000);
			gr.drawRect(lastMoveRow % 8 * tileSize, lastMoveRow / 8 * tileSize, tileSize - 1, tileSize - 1);
			gr.drawRect(lastMoveCol % 8 * tileSize, lastMoveCol / 8 * tileSize, tileSize - 1, tileSize - 1);
		}

		GameCanvas.applyClip(g);
		if(GameCanvas.screenWidth > 160) {
			paintPlayers(g);
		}
		gr = g;
		Graphics g2 = g;
		PlayerSlot slot;
		int offX, align;
		int playerXthis = 0, offX2 = 0, offX3 = 0, enemyGfxOffx = 0, offX4 = 0;
		for(int i = 0; i < 2; i++) {
			slot = (PlayerSlot) slots.elementAt(i);
			// The attack flash shows over a slot at its target while phase counts, when that
			// slot's cooldown is 0; this excludes the slot just hit, whose cooldown is 4.
			if(phase != -1 && slot.state == -1 && slot.cooldown == 0 && (img2 = ImageBank.get((short) (charged ? 882 : 881))).index != -1) {
				g2.drawRegion(img2.image, 0, 48 * Layout.scale * (GameCanvas.frameCounter % 6 < 3 ? 0 : 1), 48 * Layout.scale, 48 * Layout.scale, 0, slot.x, slot.y - slot.height / 2, 3);
			}

			// x offsets of the pending hp / mp change bars
			int hpDeltaX, mpDeltaX;
			if(slot.playerId == Globals.localPlayer.playerId) {
				// The local panel ends at the left of playerX. The opponent's starts right of
				// enemyX, and its bars fill from the right: with panelWidth 40 and hp 30 of 120
				// the fill is 10 px, offset 30.
				playerXthis = playerX - (10 + 10 * Layout.scale + panelWidth);
				offX2 = 0;
				mpDeltaX = 0;
				hpDeltaX = 0;
				offX3 = 0;
				offX = -2;
				align = 1;
				enemyGfxOffx = panelWidth - 7;
				offX4 = panelWidth - 16 * Layout.scale;
				if(GameCanvas.screenWidth > 160) {
					GameCanvas.scoreFont.drawText(g2, slot.getName() + " " + Strings.pointsLabel(), playerXthis + panelWidth, slot.y, 1);
				}
			} else {
				playerXthis = enemyX + 10 + 10 * Layout.scale;
				offX2 += panelWidth - (slot.hp * panelWidth / slot.maxHp);
				offX3 += panelWidth - (slot.mp * panelWidth / slot.maxMp);
				hpDeltaX = panelWidth - (slot.hp + slot.hpDelta) * panelWidth / slot.maxHp;
				mpDeltaX = panelWidth - (slot.mp + slot.mpDelta) * panelWidth / slot.maxMp;

				offX = panelWidth + 2;
				enemyGfxOffx = 8;
				align = 0;
				offX4 = 16 * Layout.scale;
				if(GameCanvas.screenWidth > 160) {
					GameCanvas.scoreFont.drawText(g2, slot.getName() + " " + Strings.pointsLabel(), playerXthis, slot.y, 0);
				}
			}
			GameCanvas.scoreFont.drawText(g2, String.valueOf(slot.hp), playerXthis + offX, slot.y - Layout.fontHeight * 2 + 3 * Layout.scale - Layout.fontHeight / 2, align);
			GameCanvas.scoreFont.drawText(g2, String.valueOf(slot.mp), playerXthis + offX, slot.y - Layout.fontHeight + 3 * Layout.scale - Layout.fontHeight / 2, align);

			// The combo badge shows while combo > 0 and blinks while comboFlash, set to 20 by
			// applyMatchResult, counts down.
			if((slot.combo > 0 && slot.comboFlash <= 0) || (slot.comboFlash > 0 && GameCanvas.frameCounter % 6 < 3)) { // show combo
					ImageBank.draw(g2, 880, playerXthis + enemyGfxOffx, slot.y - Layout.fontHeight * 3, 3);
					GameCanvas.scoreFont.drawText(g2, 
												  String.valueOf(slot.combo), 
											      playerXthis + offX4, 
											      slot.y - Layout.fontHeight * 3 - Layout.fontHeight / 2, 
												  align);
					if(slot.comboFlash > 0) { slot.comboFlash--; }
				}
			if(slot.hpDelta != 0 && GameCanvas.frameCounter % 6 >= 3) {
				gr.setColor(0x1d1e1e);
			} else {
				gr.setColor(0x000000);
			}

			gr.fillRect(playerXthis, slot.y - Layout.fontHeight * 2, panelWidth, 6 * Layout.scale);
			gr.fillRect(playerXthis, slot.y - Layout.fontHeight, panelWidth, 6 * Layout.scale);
			// A pending gain is drawn as a longer bar under the current one, so the gained part
			// shows past its end.
			if(slot.hpDelta > 0) {
				gr.setColor(0xfd0a0a);
				gr.fillRect(playerXthis + hpDeltaX, slot.y - 4 - 10 * Layout.scale, (slot.hp + slot.hpDelta) * panelWidth / slot.maxHp, 6 * Layout.scale);
			}
			if(slot.hpDelta != 0 && GameCanvas.frameCounter % 6 >= 3) {
				gr.setColor(0xff5959);
			} else {
				gr.setColor(0xff0000);
			}
			gr.fillRect(playerXthis + offX2, slot.y - Layout.fontHeight * 2, slot.hp * panelWidth / slot.maxHp, 6 * Layout.scale);
			gr.setColor(0xd7b7b9);
			gr.drawRect(playerXthis, slot.y - Layout.fontHeight * 2, panelWidth, 6 * Layout.scale);
			gr.drawRect(playerXthis, slot.y - Layout.fontHeight, panelWidth, 6 * Layout.scale);
			if(slot.mpDelta > 0) {
				gr.setColor(0x398dff);
				gr.fillRect(playerXthis + mpDeltaX, slot.y - Layout.fontHeight + 1, (slot.mp + slot.mpDelta) * panelWidth / slot.maxMp, 6 * Layout.scale - 1);
			}
			// The mp bar holds steady only when mp is not changing and the slot cannot act;
			// otherwise it alternates colour every 3 frames.
			if(slot.mpDelta == 0 && !slot.canAct || GameCanvas.frameCounter % 6 < 3) {
				gr.setColor(0x0490ef);
			} else {
				gr.setColor(0x67c1ff);
			}
			gr.fillRect(playerXthis + offX3, slot.y - Layout.fontHeight + 1, slot.mp * panelWidth / slot.maxMp, 6 * Layout.scale - 1);
		}

		GameCanvas.applyClip(g);

		// Shows the seconds left until startTime. When lastTime is 4200 ms short of it, (lastTime
		// - startTime)/1000 truncates to -4 and prints "4".
		String timerText = "";
		if(startTime != 0) {
			long now = (lastTime - startTime) / 1000;
			timerText = timerText + -now;
		}
		GameCanvas.statusFont.drawText(g, timerText, offsetX + (tileSize * 8) / 2, offsetY + (tileSize * 8) + GameCanvas.statusFont.height + 2, 2);

		drawEffects(g);

	}
	/**
	 * Paints a 10x10 checkerboard that starts one tile above and left of the board. It is clipped
	 * half a tile around the board, so the border shows half squares, and then gets a double black
	 * frame. With tileSize 24 the clip starts at offsetX - 12 and is 217 px wide.
	 */
	public void drawBoardBackground(Graphics g) {
		int bm, bn;
		g.setClip(offsetX - tileSize / 2, offsetY - tileSize / 2, tileSize * 8 + tileSize + 1, tileSize * 8 + tileSize + 1);
		for(bm = 0; bm < 10; bm++) {
			for(bn = 0; bn < 10; bn++) {
				if(bn % 2 == bm % 2) {
					g.setColor(0x4f4f4f);
				} else {
					g.setColor(0x292929);
				}
				g.fillRect(offsetX - tileSize + bm * tileSize, offsetY + bn * tileSize - tileSize, tileSize, tileSize);
			}
		}

		g.setColor(0x000000);
		g.drawRect(offsetX - tileSize / 2, offsetY - tileSize / 2, tileSize * 8 + tileSize, tileSize * 8 + tileSize);
		g.drawRect(offsetX - tileSize / 2 + 1, offsetY - tileSize / 2 + 1, tileSize * 8 + tileSize - 2, tileSize * 8 + tileSize - 2);

	}
	/**
	 * Flashes use image 877, falling particles frame repeatCount/5, and homing ones frame
	 * repeatCount/2 + 1.
	 */
	private void drawEffects(Graphics g) {
		ViewSprite sprite;
		int iter;
		for(iter = 0; iter < effects.size(); iter++) {
			sprite = (ViewSprite) effects.elementAt(iter);
			if(sprite.speed > 0) {
					ImageBank.draw(g, 877, sprite.x, sprite.y, 3);
			} else if(sprite.visible) {
				effectSprites.drawFrame(sprite.repeatCount / 5, sprite.x, sprite.y, 0, 3, g);
			} else {
				if(sprite.kind >= 0) {
					effectSprites.drawFrame(sprite.repeatCount / 2 + 1, sprite.x, sprite.y, 0, 3, g);
				}
			}
		}
	}

	/**
	 * Takes the server's result for a move. Every dead cell is cleared with its effect, including
	 * cells findLines flagged before sendBoard. The columns then collapse, and only after that do
	 * the picked cells get their new tags, so picked cells refer to positions after the drop.
	 */
	public void applyMatchResult(byte[] deletedTiles, Destination[] picked,
			byte combo, Vector comments) {

		int n;
		for(n = 0; n < deletedTiles.length; n++) {
			tiles[deletedTiles[n] / 8][deletedTiles[n] % 8].dead = true;
			if(GameCanvas.screenHeight > 300) {
			boolean found = false;
			for(int b = 0; b < comboList.size(); b++) {
				ViewSprite info = (ViewSprite) comboList.elementAt(b);
				if(info.tag == tiles[deletedTiles[n] / 8][deletedTiles[n] % 8].tag) {
					found = true;
					// A repeated gem kind adds 20 ticks and 1 to the count; a new kind starts at
					// 40 ticks.
					info.speed += 20;
					info.kind++;
					break;
				}
			}
			if(!found) {
				ViewSprite info = new ViewSprite();
				info.tag = tiles[deletedTiles[n] / 8][deletedTiles[n] % 8].tag;
				info.speed = 40;
				info.kind = 1;
				info.repeatCount = pendingId;
				comboList.addElement(info);
			}
			}
		}
		for(int m = 0; m < 8; m++) {
			for(int k = 0; k < 8; k++) {
				if(tiles[m][k].dead) {
					tiles[m][k].dead = false;
					spawnEffect(tiles[m][k].x + 12, tiles[m][k].y + 12, tiles[m][k].tag);
					tiles[m][k].tag = -1;

				}
			}
		}
		collapseColumns();
		for(n = 0; n < picked.length; n++) {
			int pos = picked[n].cell;
			tiles[pos / 8][pos % 8].tag = picked[n].tileId;
		}
		if(combo > 1) {
			GameCanvas.addTextEffect("Combo x" + combo, GameCanvas.centerX, GameCanvas.centerY, 1, 20);
		}
		PlayerSlot slot;
		if(comments.size() > 0) {
			for(n = 0; n < comments.size(); n++) {
				// Each comment text is staggered by n*30 in the last argument.
				GameCanvas.addTextEffect((String) comments.elementAt(n), GameCanvas.centerX, GameCanvas.centerY + 40, 1, n * 30);
			}
		}
		for(int i = 0; i < 2; i++) {
			slot = (PlayerSlot) slots.elementAt(i);
			slot.actionsLeft = 4;
			// A slot other than the turn owner's with power > 0 draws the owner's slot toward it.
			// state -1 starts the attack in tick, and the target's badge flashes when its combo is
			// positive.
			if(slot.playerId != pendingId && slot.power > 0) {
				PlayerSlot slot2; 
				if((slot2 = findPlayer(pendingId)).state != -1) {
					slot2.moveTo(slot.x, slot.y);
				}
					slot2.state = -1;
				if(slot.combo > 0) {
					slot.comboFlash = 20;
				}
			}
		}
		GameCanvas.closePopup();	

	}
	
	/**
	 * Returns the screen to running play, shows the tooltip panel and gives every slot a reset
	 * with 4 actions.
	 */
	public void relayout() {
		super.relayout();
		paused = false;
		active = false;
		TooltipPanel.getInstance().onShow();
		selected = -1;
		for(int i = 0; i < slots.size(); i++) {
			PlayerSlot slot = (PlayerSlot) slots.elementAt(i);
			slot.reset();
			slot.actionsLeft = 4;
		}
	}
	boolean active = false;
	public boolean charged;
	/**
	 * Lists the players in the tooltip panel. Its width is the widest line plus 20, at least 176,
	 * and at least 240*Layout.scale on screens 240 wide or more; it is centred and placed 10 px
	 * above the bottom padding. A 150 px line gives 170, raised to 176 and then to 240 at scale 1.
	 * The vote command replaces the turn commands and every ready flag is cleared.
	 */
	public void startGame(Vector players) { 
		TooltipPanel.getInstance().title = "";
		TooltipPanel.getInstance().minWidth = GameCanvas.textFont.stringWidth(TooltipPanel.getInstance().title) + 20 * Layout.scale;
		if(TooltipPanel.getInstance().minWidth < 50 + 20 * Layout.scale) {
			TooltipPanel.getInstance().minWidth = 50 + 20 * Layout.scale;
		}
		TooltipPanel.getInstance().lines = players;
		TooltipPanel.getInstance().height = TooltipPanel.getInstance().lines.size() * Layout.lineSpacing + Layout.padding * 2 + 10 + Painter.margin;
		TooltipPanel.getInstance().width = 0;
		for(int i = 0; i < TooltipPanel.getInstance().lines.size(); i++) {
			String line = (String) TooltipPanel.getInstance().lines.elementAt(i);
			if(GameCanvas.textFont.stringWidth(line) + 20 > TooltipPanel.getInstance().width) {
				TooltipPanel.getInstance().width = GameCanvas.textFont.stringWidth(line) + 20;
			}
		}
		if(TooltipPanel.getInstance().width < 176) {
			TooltipPanel.getInstance().width = 176;
		}
		if(GameCanvas.screenWidth >= 240 && TooltipPanel.getInstance().width < 240 * Layout.scale) {
			TooltipPanel.getInstance().width = 240 * Layout.scale;
		}
		TooltipPanel.getInstance().left = (GameCanvas.screenWidth - TooltipPanel.getInstance().width) / 2;
		TooltipPanel.getInstance().top = GameCanvas.screenHeight - GameCanvas.bottomPadding - TooltipPanel.getInstance().height - 10;
		TooltipPanel.getInstance().menu = new MenuEntry(Strings.backTitle, -1, this);
		leftCommand = voteMenu;
		rightCommand = null;
		pendingId = -1;
		MatchScreen.clearAllReady();
		thirdCommand = null;
		active = true;
	}
	/**
	 * Overwrites only the tags, keeping positions and animation; initTiles must have created the
	 * tiles.
	 */
	public void loadBoard(byte[][] tileMap) {
		for(int bn = 7; bn >= 0; bn--) {
			for(int bm = 7; bm >= 0; bm--) {
				tiles[bn][bm].tag = (short) tileMap[bn][bm];
			}
		}
	}


	/**
	 * Plays the opponent's swap of lastMoveRow and lastMoveCol on this board: the two gems trade
	 * cells and slide; the mover's client already checked the line, so nothing swaps back.
	 */
	final void applyMove() {
		// Indices outside 0..63, such as -1 for no move, leave the board untouched.
		if (lastMoveRow < 0 || lastMoveRow > 63 || lastMoveCol < 0 || lastMoveCol > 63) {
			return;
		}
		highlighting = true;
		ViewSprite a = tiles[lastMoveRow / 8][lastMoveRow % 8];
		ViewSprite b = tiles[lastMoveCol / 8][lastMoveCol % 8];
		int x = a.x;
		int y = a.y;
		short tag = a.tag;
		a.x = b.x;
		a.y = b.y;
		a.tag = b.tag;
		b.x = x;
		b.y = y;
		b.tag = tag;
		// Both gems slide from their swapped positions back to their own cells, as in startSwap.
		a.mode = 1;
		b.mode = 1;
	}

	/**
	 * The server took the local swap: its commands go, the turn clock stops, and the settled board
	 * is searched for lines on the next tick (findLines), which sends them.
	 */
	final void endTurn() {
		leftCommand = emptyMenu;
		rightCommand = null;
		highlighting = false;
		startTime = 0;
		// With nothing falling, the next tick's landing branch runs at once and clears this flag.
		animating = true;
	}

	/**
	 * At the start of a match no command shows until the board has landed; the landing then
	 * offers the local player's commands.
	 */
	final void updateCommands() {
		leftCommand = emptyMenu;
		rightCommand = null;
		thirdCommand = null;
		// Also disarms any swap left from before.
		pendingTarget = -1;
		highlighting = false;
	}

	/**
	 * Starts the turn clock shown under the board from startTime.
	 */
	final void startTimer() {
		// paintStatus uses lastTime for the countdown before tick next refreshes it.
		lastTime = System.currentTimeMillis();
		turnDeadline = startTime;
	}
}
