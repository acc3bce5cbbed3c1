package Pooh;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads the farm's messages while the land scene is installed (event 10) and hands them to
 * LandScreen. Plots go out as {short buildingId (-1 empty), b level, short minutes grown, int
 * seconds grown, b progressPercent, b state (100 withered), bool dry, bool leftMarker (wants an
 * item of kind 7), bool rightMarker (kind 3)}, units as {int objectId, b kind, short timer, b
 * healthPercent, bool hungry, bool sick0 (cured by 121), bool sick1 (by 120), short ageMinutes, b
 * productsReady} and items as {short itemId, int count}.
 */
public final class LandSceneHandler extends PacketWriter implements ResultListener {
	public static LandSceneHandler instance;

	/**
	 * The plot is overwritten in place and returned, so 105 can refresh a plot already in the
	 * scene. The reads must follow the plot field order in the class comment.
	 */
	private static ConstructionSprite readPlot(DataInputStream in, ConstructionSprite plot) throws java.io.IOException {
		plot.buildingId = in.readShort();
		plot.level = in.readByte();
		plot.minutesGrown = in.readShort();
		plot.secondsGrown = in.readInt();
		plot.progressPercent = in.readByte();
		plot.state = in.readByte();
		plot.dry = in.readBoolean();
		plot.showLeftMarker = in.readBoolean();
		plot.showRightMarker = in.readBoolean();
		return plot;
	}

	/**
	 * A unit already in the scene with this id and an unchanged kind is reused and updated, so it
	 * stays the same object in landObjects. A new id or a changed kind builds a fresh object.
	 */
	private static MovingUnit readUnit(DataInputStream in) throws java.io.IOException {
		int id = in.readInt();
		byte kind = in.readByte();
		UnitInfo info = GameData.findUnit(kind);
		MovingUnit unit = LandScreen.findObject(id);
		if (unit == null || unit.kind != kind) {
			// The catalogue slot picks the class: 1 Bullet, 2 Pet, 3 Hero, 4 Enemy. An unknown
			// kind or any other slot gets a plain MovingUnit.
			int slot = info == null ? 0 : info.slot;
			if (slot == 1) {
				unit = new Bullet(id, kind);
			} else if (slot == 4) {
				unit = new Enemy(id, kind);
			} else if (slot == 2) {
				unit = new Pet(id, kind);
			} else if (slot == 3) {
				unit = new Hero(id, kind);
			} else {
				unit = new MovingUnit(id, kind);
			}
		}

		unit.objectId = id;
		unit.unitId = id;
		unit.kind = kind;
		unit.timer = in.readShort();
		unit.healthPercent = in.readByte();
		unit.hungry = in.readBoolean();
		unit.sick[0] = in.readBoolean();
		unit.sick[1] = in.readBoolean();
		unit.ageMinutes = in.readShort();
		// The productsReady byte is kept in tick.
		unit.tick = in.readByte();
		return unit;
	}

	private static ActionState readItem(DataInputStream in) throws java.io.IOException {
		ActionState item = new ActionState();
		item.itemId = in.readShort();
		// The item id also serves as the state's id and actionId.
		item.id = item.itemId;
		item.actionId = item.itemId;
		item.count = in.readInt();
		ItemDef def = LandScreen.findItemDef(item.itemId);
		// An item that is not in the catalogue keeps ActionState's initial name.
		if (def != null) {
			item.name = def.name;
		}

		return item;
	}

	private static Vector readItems(DataInputStream in) throws java.io.IOException {
		Vector items = new Vector();
		// A zero or negative count reads no items.
		int count = in.readShort();

		for (int i = 0; i < count; ++i) {
			items.addElement(readItem(in));
		}

		return items;
	}

	/**
	 * 114 and the tail of 101: short count, short pending, int timerId, b level.
	 */
	private static void readHud(DataInputStream in, FarmHud hud) throws java.io.IOException {
		hud.count = in.readShort();
		hud.pending = in.readShort();
		hud.timerId = in.readInt();
		hud.level = in.readByte();
	}

	public final void onResult(PacketBuffer packet) {
		DataInputStream in = packet.inStream;
		// The own land has the local player's id.
		if (Globals.player.objectId == -1) {
			Globals.player.objectId = Globals.localPlayer.id;
		}

		try {
			switch (packet.type) {
				// 100: the catalogue (GameData.load), the reply to the land data request and to the
				// shop's list
				case 100:
					GameData.load(in);
					// Every catalogue load marks the local player's land as the current one.
					AnimationRegistry.currentLand = Globals.localPlayer.id;
					// On the shop's map this is the answer to the shop's list: the shop opens.
					if (Display2.mapId == 25) {
						LandScreen.rebuildMenus();
					}
					break;
				// 101: int landId, b extraCols, b extraRows, short buyCount, int cooldown, short n
				// plots, short n units, short hudX, short hudY, short hudIcon, b n offsets {b dx,
				// b dy}, then the HUD as in 114
				case 101: {
					int landId = in.readInt();
					byte cols = in.readByte();
					byte rows = in.readByte();
					short buyCount = in.readShort();
					int cooldown = in.readInt();
					Vector plots = new Vector();
					int count = in.readShort();

					for (int i = 0; i < count; ++i) {
						plots.addElement(readPlot(in, new ConstructionSprite()));
					}

					// A different land brings its own units and is laid out anew; the same land's
					// units are updated in place, and those it gained or lost join or leave the scene.
					boolean otherLand = landId != LandScreen.landId;
					if (otherLand) {
						LandScreen.landObjects = new Vector();
					}

					Vector objects = new Vector();
					count = in.readShort();

					for (int i = 0; i < count; ++i) {
						objects.addElement(readUnit(in));
					}

					if (otherLand) {
						LandScreen.landObjects = objects;
						LandScreen.needsRebuild = true;
					} else {
						// The loop walks backwards so a removal does not skip the element after
						// it.
						for (int i = LandScreen.landObjects.size() - 1; i >= 0; --i) {
							Object unit = LandScreen.landObjects.elementAt(i);
							if (!objects.contains(unit)) {
								LandScreen.landObjects.removeElementAt(i);
								Display2.worldObjects.removeElement(unit);
							}
						}

						for (int i = 0; i < objects.size(); ++i) {
							MovingUnit unit = (MovingUnit) objects.elementAt(i);
							if (!LandScreen.landObjects.contains(unit)) {
								LandScreen.landObjects.addElement(unit);
								// init runs only when a unit joins the scene; units already
								// present were just updated.
								unit.init();
								Display2.worldObjects.addElement(unit);
							}
						}
					}

					// Java evaluates arguments left to right, so hudX, hudY and hudIcon are read
					// in wire order.
					FarmHud hud = new FarmHud(in.readShort(), in.readShort(), in.readShort());
					count = in.readByte();
					hud.offsets = new int[count];
					hud.offsetsY = new int[count];

					for (int i = 0; i < count; ++i) {
						hud.offsets[i] = in.readByte();
						hud.offsetsY[i] = in.readByte();
					}

					readHud(in, hud);
					// The old HUD leaves the map before it is replaced, so no outdated box stays
					// drawn.
					if (LandScreen.farmHud != null) {
						Display2.mapObjects.removeElement(LandScreen.farmHud);
					}

					LandScreen.farmHud = hud;
					LandScreen.loadAssets();
					LandScreen.getInstance().setFlagOpen(landId, plots, objects, cols, rows, buyCount, cooldown);
					// Only the owner's farm shows its harvest box.
					if (landId == Globals.player.objectId && LandScreen.landId == landId) {
						Display2.mapObjects.addElement(hud);
					}

					ActionHandler.publish();
					break;
				}
				// 102: short n land items, short n stored, short n held, short n sold, b kind, bool
				// sellAllowed
				case 102:
					// Arguments are read left to right: land items, stored, held, sold, then kind
					// and sellAllowed, in wire order.
					LandScreen.setData(readItems(in), readItems(in), readItems(in), readItems(in), in.readByte(), in.readBoolean());
					ActionHandler.publish();
					break;
				// 103: item, int value, b counter
				case 103: {
					// The item is read in its own statement so its bytes come before the value and
					// the counter.
					ActionState item = readItem(in);
					LandScreen.addItem(item, in.readInt(), in.readByte());
					break;
				}
				// 104: b plotIndex, short buildingId (a seed was planted)
				case 104:
					LandScreen.getInstance().onItemDropped(in.readByte(), in.readShort());
					break;
				// 105: b plotIndex, plot
				case 105: {
					int index = in.readByte();
					// An index outside the known plots skips the update. The plot bytes left
					// unread do no harm, because nothing follows them in 105.
					if (LandScreen.plots != null && index >= 0 && index < LandScreen.plots.size()) {
						readPlot(in, (ConstructionSprite) LandScreen.plots.elementAt(index));
						LandScreen.getInstance().refreshPlot(index);
					}
					break;
				}
				// 106: b plotIndex, short amount (a plot was harvested)
				case 106:
					LandScreen.harvestPlot(in.readByte(), in.readShort());
					break;
				// 107: int objectId, short amount (a unit's product was collected)
				case 107:
					LandScreen.collectProduct(in.readInt(), in.readShort());
					break;
				// 108: int landId, int value, b counter, UTF message
				case 108:
					LandScreen.onOpenLand(in.readInt(), in.readInt(), in.readByte(), in.readUTF());
					break;
				// 109: short id, UTF name (a question answered through Controller.sendShort)
				case 109:
					LandScreen.showScreen(in.readShort(), in.readUTF());
					break;
				// 110: short amount, int coins, short itemId (a stored good was sold)
				case 110:
					LandScreen.removeItem(in.readShort(), in.readInt(), in.readShort());
					break;
				// 111: int objectId, int coins (a unit was sold)
				case 111:
					LandScreen.onUnitSold(in.readInt(), in.readInt());
					ActionHandler.publish();
					break;
				// 112: int id, b value, UTF text (answered through Dispatcher.sendCommand(id, value))
				case 112:
					// The id is kept before the text is shown, so the answer can go back with it.
					ActionHandler.currentId = in.readInt();
					LandScreen.showPanelText(in.readByte(), in.readUTF());
					break;
				// 113: short itemId, short amount (the harvest box was emptied)
				case 113:
					LandScreen.emptyHarvestBox(in.readShort(), in.readShort());
					break;
				// 114: the HUD
				case 114:
					if (LandScreen.farmHud != null) {
						// Read in place, so the HUD already on the map shows the new values.
						readHud(in, LandScreen.farmHud);
					}
					break;
				// 115: unit (its state changed)
				case 115: {
					MovingUnit unit = readUnit(in);
					// A unit new to the scene joins and is initialised as in 101. A known unit was
					// already updated in place by readUnit.
					if (!LandScreen.landObjects.contains(unit)) {
						LandScreen.landObjects.addElement(unit);
						unit.init();
						Display2.worldObjects.addElement(unit);
					}

					LandScreen.updateUnits();
					break;
				}
				// The world's messages (coins, alerts, units) keep their own handler on the farm.
				default:
					if (Account.getInstance().packetHandler != null) {
						Account.getInstance().packetHandler.onResult(packet);
					}
					// Returning here skips the refresh below; the world handler deals with its own
					// messages.
					return;
			}
		} catch (Exception e) {
		}

		// Runs after every farm message, and also after a read error. After an error, whatever was
		// read before the failure stays applied.
		GameCanvas.refresh();
	}

	public final void onError(String message) {
		// Errors on the farm only show an alert; the scene is left as it was.
		GameCanvas.showAlert(message);
	}
}
