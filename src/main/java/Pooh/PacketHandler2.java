/*
 * Handles the packets of a two-player match on an 8 by 8 board and passes their contents to
 * BoardScreen and the two PlayerSlots. setup must run first: it links this handler as
 * PacketHandler3.instance.next. onResult reads two session bytes and drops any packet from another
 * session. It then switches on the packet type: 20 starts a match, 21 replays a move, 24 sends a
 * new board for one player, 49 changes the turn, 51 ends the match with coin changes, 64 applies a
 * match result and 71 reloads the board. Any exception while reading ends the handling silently.
 */
package Pooh;

import java.util.Vector;

public final class PacketHandler2 extends PacketWriter implements ResultListener {
	private static PacketHandler2 instance = new PacketHandler2();

	/**
	 * Sets the match to two players, resets the round to 0, attaches BoardScreen through Fonts and
	 * links this handler as PacketHandler3.instance.next.
	 */
	public static void setup() {
		MatchScreen.maxPlayers = 2;
		RoundState.round = 0;
		Fonts.attach(2, BoardScreen.getInstance());
		PacketHandler3.instance.next = instance;
	}

	public final void onResult(PacketBuffer packet) {
		try {
			// Both session bytes are read before anything else, even for a packet that is then
			// dropped; a mismatch ignores the rest of the packet.
			if (!MatchScreen.isSameSession(packet.inStream.readByte(), packet.inStream.readByte())) {
				return;
			} else {
				switch (packet.type) {
					// Match start, read in this order: option byte, first player id, 64 tile bytes
					// row by row, then for each of two players their id, points, health, base
					// energy and max energy.
					case 20: {
						byte selectedOption = packet.inStream.readByte();
						int firstPlayerId = packet.inStream.readInt();
						byte[][] tiles = new byte[8][8];

						for (int row = 0; row < 8; ++row) {
							for (int col = 0; col < 8; ++col) {
								tiles[row][col] = packet.inStream.readByte();
							}
						}

						for (int i = 0; i < 2; ++i) {
							PlayerSlot player = MatchScreen.findPlayer(packet.inStream.readInt());
							player.points = packet.inStream.readShort();
							player.energyDelta = 0;
							player.healthDelta = 0;
							// One health value fills health and baseHealth, and below it also
							// fills hp and maxHp.
							player.baseHealth = player.health = packet.inStream.readShort();
							player.baseEnergy = packet.inStream.readShort();
							player.maxEnergy = packet.inStream.readShort();
							// The bars start full of health and at the base energy.
							player.maxHp = player.hp = player.health;
							player.mp = player.baseEnergy;
							player.maxMp = player.maxEnergy;
							player.hpDelta = player.mpDelta = player.combo = 0;
							// moveSpeed is doubled here and halved back by the end-of-match packet
							// 51.
							player.moveSpeed <<= 1;
							player.pose = 4;
						}

						BoardScreen board = BoardScreen.getInstance();
						Layout.closeAll();
						board.clearBoard();
						board.active = false;
						board.pendingId = firstPlayerId;
						MatchScreen.selectedOption = selectedOption;
						board.leftCommand = null;
						board.rightCommand = null;
						board.selected = -1;
						// The turn deadline is now plus selectedOption seconds; for example,
						// option 15 puts it 15000 ms ahead.
						MatchScreen.startTime = System.currentTimeMillis() + MatchScreen.selectedOption * 1000;
						// pendingReset is set only when the local player is the one who moves
						// first.
						if (Globals.player.id == board.pendingId) {
							board.pendingReset = true;
						}

						board.updateCommands();
						board.startTimer();
						MatchScreen.paused = true;
						board.lastMoveRow = -1;
						board.initTiles(tiles);
						GameCanvas.closePopup();
						break;
					}
					// A move gives a player id, a row and a column. It is ignored while the board
					// is active.
					case 21: {
						int playerId = packet.inStream.readInt();
						byte row = packet.inStream.readByte();
						byte col = packet.inStream.readByte();
						BoardScreen board = BoardScreen.getInstance();
						if (!board.active) {
							PlayerSlot player;
							if ((player = MatchScreen.findPlayer(playerId)) != null && player.state == 4) {
								player.state = 0;
							}

							// For the local player the turn ends and a reshuffle is flagged. For
							// anyone else the move is applied at the row and column, and id -1
							// also clears the highlight.
							if (playerId == Globals.player.id) {
								board.hintShown = true;
								board.endTurn();
								board.needsReshuffle = true;
							} else {
								board.leftCommand = MatchScreen.emptyMenu;
								board.rightCommand = null;
								board.lastMoveRow = row;
								board.lastMoveCol = col;
								board.applyMove();
								if (playerId == -1) {
									board.highlighting = false;
									board.lastMoveRow = -1;
								}
							}
						}
						break;
					}
					// A fresh board of 64 tile bytes for the given player; pendingReset is set
					// only when that player is the local one.
					case 24: {
						int playerId = packet.inStream.readInt();
						byte[][] tiles = new byte[8][8];

						for (int row = 0; row < 8; ++row) {
							for (int col = 0; col < 8; ++col) {
								tiles[row][col] = packet.inStream.readByte();
							}
						}

						BoardScreen board = BoardScreen.getInstance();
						board.pendingId = playerId;
						if (playerId == Globals.player.id) {
							board.pendingReset = true;
						}

						board.initTiles(tiles);
						break;
					}
					// Turn change: the deadline restarts. The local player is given select and
					// cancel, or passes the turn at once when the board has no possible move;
					// other players' turns clear both soft keys.
					case 49: {
						int playerId = packet.inStream.readInt();
						BoardScreen board = BoardScreen.getInstance();
						if (!board.active) {
							board.lastMoveRow = -1;
							MatchScreen.startTime = System.currentTimeMillis() + MatchScreen.selectedOption * 1000;
							board.pendingId = playerId;
							board.needsReshuffle = false;
							if (playerId == Globals.player.id) {
								if (board.hasPossibleMove()) {
									board.rightCommand = board.cancelCommand;
									board.leftCommand = board.selectCommand;
								} else {
									NetworkClient.getInstance().passTurn();
								}
							} else {
								board.hintShown = false;
								board.leftCommand = null;
								board.rightCommand = null;
							}
						}
						break;
					}
					// Match end for two players. Coins are added and speed is halved back. Each
					// non-zero change adds a spacer and a win or lose line. A player who gains
					// coins becomes selected; if both gain, the second read wins.
					case 51: {
						Vector messages = new Vector();

						for (int i = 0; i < 2; ++i) {
							int playerId = packet.inStream.readInt();
							int coins = packet.inStream.readInt();
							PlayerSlot target = MatchScreen.findPlayer(playerId);
							target.moveSpeed /= 2;
							target.state = 0;
							target.setCoins(target.getCoins() + coins);
							if (coins != 0) {
								GameCanvas.addEffect(coins, target.x, target.y, 30);
								String line = target.name + ": ";
								if (coins > 0) {
									BoardScreen.getInstance().selected = target.id;
									line = line + Strings.winText + "   +" + coins + Strings.coinUnit;
								} else {
									line = line + Strings.loseText + "  " + coins + Strings.coinUnit;
								}

								messages.addElement("  ");
								messages.addElement(line);
							}
						}

						BoardScreen.getInstance().startGame(messages);
						break;
					}
					// Match result: moveCount entries of move byte, kind and value. Then come the
					// result byte, the text lines, and for each player rank, points, health,
					// energy and a charged flag.
					case 64: {
						byte moveCount;
						byte[] moves = new byte[moveCount = packet.inStream.readByte()];
						final Destination[] destinations = new Destination[moveCount];

						for (int i = 0; i < moveCount; ++i) {
							destinations[i] = new Destination();
							moves[i] = packet.inStream.readByte();
							destinations[i].kind = packet.inStream.readByte();
							destinations[i].value = packet.inStream.readByte();
							// The new gem of value falls into cell kind.
							destinations[i].cell = destinations[i].kind;
							destinations[i].tileId = destinations[i].value;
						}

						byte result = packet.inStream.readByte();
						byte lineCount = packet.inStream.readByte();
						Vector lines = new Vector();
						for (int i = 0; i < lineCount; ++i) {
							lines.addElement(packet.inStream.readUTF());
						}

						for (int i = 0; i < 2; ++i) {
							PlayerSlot player = MatchScreen.findPlayer(packet.inStream.readInt());
							player.rank = packet.inStream.readByte();
							player.points = packet.inStream.readShort();
							// Health and energy arrive as totals and are kept as deltas from the
							// base. For example, base 100 and 80 received gives -20.
							player.healthDelta = (short) (packet.inStream.readShort() - player.baseHealth);
							player.energyDelta = (short) (packet.inStream.readShort() - player.baseEnergy);
							player.charged = packet.inStream.readBoolean();
							// The bars run to the new values; a player who lost health is hit.
							player.hpDelta = player.baseHealth + player.healthDelta - player.hp;
							player.mpDelta = player.baseEnergy + player.energyDelta - player.mp;
							// power is the size of a health loss. For example, hp 100 and a new
							// total of 80 give hpDelta -20 and power 20; a gain gives 0.
							player.power = (short) (player.hpDelta < 0 ? -player.hpDelta : 0);
							player.combo = player.rank;
							player.canAct = player.charged;
							// Any charged player marks the board charged; the flag is not cleared
							// in this handler.
							if (player.charged) {
								BoardScreen.getInstance().charged = true;
							}
						}

						BoardScreen.getInstance().applyMatchResult(moves, destinations, result, lines);
						break;
					}
					// Board reload: 64 tile bytes read row by row into fresh 8-byte rows.
					case 71: {
						byte[][] tiles = new byte[8][];

						for (int row = 0; row < 8; ++row) {
							tiles[row] = new byte[8];
						}

						for (int row = 0; row < 8; ++row) {
							for (int col = 0; col < 8; ++col) {
								tiles[row][col] = packet.inStream.readByte();
							}
						}

						BoardScreen.getInstance().loadBoard(tiles);
						break;
					}
				}
			}
		}
		catch (Exception e) {
		}
	}
}
