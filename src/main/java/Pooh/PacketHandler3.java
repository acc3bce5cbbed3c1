/*
 * Decodes server packets by their type byte and applies them to the lobby lists, the match screen
 * and the local player. install() makes the static instance the NetworkDispatcher listener.
 * onResult then reads each packet's fields from packet.inStream in a fixed order. It updates
 * Fonts, RoundState, RoomState, MatchScreen or Globals.localPlayer, and most cases close the
 * popup. Types it does not decode go to next, which sub-code 22 of type 61 replaces with
 * AccountRegistrar. Any exception while reading ends handling of that packet silently.
 */
package Pooh;

import java.util.Vector;

public final class PacketHandler3 extends PacketWriter implements ResultListener {
   /**
    * Shared handler that install() registers; sub-code 22 of type 61 also sets its next field.
    */
   public static PacketHandler3 instance = new PacketHandler3();
   /**
    * Used by types 8, 12 and 14 with no null check, so it must be set before those packets arrive.
    */
   public static MatchScreen gameScreen;
   /**
    * Receives every type not decoded here; while it is null, such a packet raises
    * NullPointerException, which the catch absorbs, so the packet is dropped.
    */
   public ResultListener next;

   public static void install() {
      NetworkDispatcher.getInstance().listener = instance;
   }

   public final void onResult(PacketBuffer packet) {
      try {
         // Each case reads fields in exactly the order they were written, so adding, removing or
         // reordering a read shifts every later field.
         switch (packet.type) {
            case 6:
               // Room list: four-byte records (number, players, unused, places) repeat until the
               // stream is empty, then go to Fonts.setEntries.
               Vector rooms = new Vector();

               while (packet.inStream.available() > 0) {
                  ListEntry entry = new ListEntry();
                  entry.number = packet.inStream.readByte();
                  entry.players = packet.inStream.readByte();
                  // this byte is not used
                  packet.inStream.readByte();
                  entry.places = packet.inStream.readByte();
                  rooms.addElement(entry);
               }

               Fonts.getInstance().setEntries(rooms);
               Fonts.getInstance().refresh();
               GameCanvas.closePopup();
               break;
            case 7:
               Vector characters = new Vector();
               // A sort byte comes before the records; each record is seven bytes: number, packed
               // players/seats byte, flags byte and a four-byte count.
               byte sortValue = packet.inStream.readByte();

               while (packet.inStream.available() > 0) {
                  CharacterData character = new CharacterData();
                  character.number = packet.inStream.readByte();
                  int levelValue = packet.inStream.readUnsignedByte();
                  // The byte packs two 4-bit values: 55 gives players 7 from the low nibble and
                  // seats 3 from the high nibble.
                  character.players = (byte)(levelValue % 16);
                  character.seats = (byte)(levelValue / 16);
                  int flags = packet.inStream.readUnsignedByte();
                  // Bit 0 marks locked and bit 1 playing; a flags byte of 3 sets both.
                  character.locked = (flags & 1) != 0;
                  character.playing = (flags & 2) != 0;
                  character.count = packet.inStream.readInt();
                  // The display name is built from the formatted count plus the unit suffix, not
                  // read from the stream.
                  character.name = GameCanvas.formatNumber(character.count) + Strings.unitSuffix();
                  characters.addElement(character);
               }

               RoundState.getInstance().sortMode = sortValue;
               RoundState.getInstance().entries = characters;
               RoundState.getInstance().refresh();
               RoundState.getInstance().layout();
               GameCanvas.closePopup();
               break;
            case 8:
               // curtainState stays 0 while the session is rebuilt and returns to 1 only after
               // every step below succeeds.
               GameCanvas.curtainState = 0;
               // Header: room byte, table byte, then the id of the player whose turn it is and a
               // second int that is passed on to startSession.
               byte room = packet.inStream.readByte();
               byte table = packet.inStream.readByte();
               int turnValue = packet.inStream.readInt();
               int playerRef = packet.inStream.readInt();
               Vector players = new Vector();

               while (packet.inStream.available() > 0) {
                  PlayerSlot slot = new PlayerSlot();
                  slot.playerId = packet.inStream.readInt();
                  // Id -1 marks an empty seat: nothing more is read for it, and it gets a blank
                  // name.
                  if (slot.playerId == -1) {
                     slot.setName("");
                  } else {
                     // The local player's own object is reused, so name, chips and time land
                     // directly on Globals.localPlayer.
                     if (slot.playerId == Globals.localPlayer.playerId) {
                        slot = Globals.localPlayer;
                     }
                     slot.menuId = slot.id = slot.playerId;

                     slot.setName(packet.inStream.readUTF());
                     slot.setChips(packet.inStream.readInt());
                     byte itemCount = packet.inStream.readByte();

                     // Item shorts are always read, even for the local player, so the stream stays
                     // aligned; only other players get them added.
                     for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        ItemInfo item = new ItemInfo(packet.inStream.readShort());
                        if (slot.playerId != Globals.localPlayer.playerId) {
                           slot.addItem(item);
                        }
                     }

                     int time = packet.inStream.readInt();
                     slot.setTime(time);
                     slot.ready = packet.inStream.readBoolean();
                     slot.setTime(time);
                     slot.setChips(slot.getChips());
                     slot.rank = packet.inStream.readShort();
                  }

                  players.addElement(slot);
               }

               // startSession gets the full slot list before the turn player is marked ready and
               // the local chips are copied back below.
               gameScreen.startSession(room, table, turnValue, playerRef, players);
               RoomState.getInstance().dirty = true;
               MatchScreen.ended = false;
               int playerCount = players.size();

               for (int index = 0; index < playerCount; index++) {
                  PlayerSlot player = (PlayerSlot)players.elementAt(index);
                  // The slot whose id matches the turn value from the header is flagged ready.
                  if (player.playerId == turnValue) {
                     player.ready = true;
                  }

                  if (player.playerId == Globals.localPlayer.playerId) {
                     Globals.localPlayer.setChips(player.getChips());
                  }
               }

               gameScreen.placePlayers();
               gameScreen.onStart();
               RoomState.getInstance();
               RoomState.refresh();
               GameCanvas.closePopup();
               GameCanvas.curtainState = 1;
               break;
            case 9:
               // The text is read in every case, but the bubble appears only when room and table
               // match the current session.
               byte chatRoom = packet.inStream.readByte();
               byte chatTable = packet.inStream.readByte();
               int chatPlayer = packet.inStream.readInt();
               String chatText = packet.inStream.readUTF();
               if (MatchScreen.isSameSession(chatRoom, chatTable)) {
                  MatchScreen.showBubble(chatPlayer, chatText);
               }
               break;
            case 11:
               byte kickRoom = packet.inStream.readByte();
               byte kickTable = packet.inStream.readByte();
               int kickedId = packet.inStream.readInt();
               // The popup is cleared before the session check, so it closes even when the kick
               // concerns another table.
               GameCanvas.popup = null;
               if (MatchScreen.isSameSession(kickRoom, kickTable)) {
                  // Being kicked yourself shows an info dialog that runs ExitAction; anyone else
                  // is just removed from the screen.
                  if (kickedId == Globals.localPlayer.playerId) {
                     GameCanvas.showInfoDialog(Strings.kickedText, new ExitAction());
                  } else {
                     MatchScreen.instance.removePlayer(kickedId);
                  }
               }
               break;
            case 12:
               PlayerSlot joined = new PlayerSlot();
               // Seat index for the newcomer; setElementAt needs it below slots.size(), otherwise
               // Vector throws and the catch drops the rest of this case.
               byte joinIndex = packet.inStream.readByte();
               joined.playerId = packet.inStream.readInt();
               joined.menuId = joined.id = joined.playerId;
               joined.setName(packet.inStream.readUTF());
               joined.setChips(packet.inStream.readInt());
               byte joinItemCount = packet.inStream.readByte();

               for (int itemIndex = 0; itemIndex < joinItemCount; itemIndex++) {
                  joined.addItem(new ItemInfo(packet.inStream.readShort()));
               }

               // A newcomer starts with state 0 and not ready.
               joined.state = 0;
               int joinTime = packet.inStream.readInt();
               joined.setTime(joinTime);
               joined.rank = packet.inStream.readShort();
               joined.ready = false;
               RoomState.getInstance().dirty = true;
               joined.ready = false;
               MatchScreen screen = gameScreen;
               PlayerSlot joinedSlot = joined;
               byte slotIndex = joinIndex;
               MatchScreen target = screen;
               MatchScreen.slots.setElementAt(joinedSlot, slotIndex);
               target.layoutSlots();
               target.placePlayers();
               break;
            case 14:
               // After the leaver is removed, the turn moves to the id in the second int.
               int leftId = packet.inStream.readInt();
               int nextPlayer = packet.inStream.readInt();
               // The notice appears only while paused in a two-seat match.
               if (MatchScreen.paused && MatchScreen.maxPlayers == 2) {
                  gameScreen.showMessage(Strings.fullText);
               }

               RoomState.getInstance().dirty = true;
               MatchScreen.instance.removePlayer(leftId);
               MatchScreen.setCurrentPlayer(nextPlayer);
               break;
            case 16:
               int readyId = packet.inStream.readInt();
               boolean readyFlag = packet.inStream.readBoolean();
               // When the change concerns the local player, any open popup is closed first.
               if (readyId == Globals.localPlayer.playerId) {
                  GameCanvas.closePopup();
               }

               MatchScreen.setReady(readyId, readyFlag);
               break;
            case 19:
               byte turnRoom = packet.inStream.readByte();
               byte turnTable = packet.inStream.readByte();
               int turnPlayer = packet.inStream.readInt();
               if (MatchScreen.isSameSession(turnRoom, turnTable)) {
                  MatchScreen.resetTurn(turnPlayer);
               }
               break;
            case 52:
               // Two leading bytes are skipped, and there is no session check here, unlike chat
               // and turn packets.
               packet.inStream.readByte();
               packet.inStream.readByte();
               int bonusPlayer = packet.inStream.readInt();
               int bonusAmount = packet.inStream.readInt();
               String bonusText = packet.inStream.readUTF();
               PlayerSlot bonusSlot = MatchScreen.findPlayer(bonusPlayer);
               // A zero amount or an unknown player changes nothing and shows no bubble. Example:
               // chips 500 and amount -200 leave 300, which is also copied to the local player
               // when the ids match.
               if (bonusAmount != 0 && bonusSlot != null) {
                  bonusSlot.setChips(bonusSlot.getChips() + bonusAmount);
                  if (Globals.localPlayer.playerId == bonusPlayer) {
                     Globals.localPlayer.setChips(bonusSlot.getChips());
                  }

                  MatchScreen.showBubble(bonusPlayer, bonusText);
                  MatchScreen.playEffect(bonusPlayer, bonusAmount);
               }
               break;
            case 61:
               // Sub-codes 3, 7, 21 and 22 run their handler, then show the error alert and
               // refresh the client; any other sub-code returns without either.
               switch (packet.inStream.readByte()) {
                  case 3:
                     MessageHandler.initialize();
                     break;
                  case 7:
                     RestartHandler.execute();
                     break;
                  case 21:
                     PacketHandler2.setup();
                     break;
                  case 22:
                     // Sub-code 22 switches to five seats, puts a PlacementScreen on screen 3
                     // (created only once), and chains AccountRegistrar as the handler for
                     // forwarded types.
                     MatchScreen.maxPlayers = 5;
                     RoundState.state = RoundState.defaultState;
                     Fonts.setScreen(3, PlacementScreen.instance == null ? (PlacementScreen.instance = new PlacementScreen()) : PlacementScreen.instance);
                     if (AccountRegistrar.instance == null) {
                        AccountRegistrar.instance = new AccountRegistrar();
                     }

                     instance.next = AccountRegistrar.instance;
                     break;
                  default:
                     return;
               }

               GameCanvas.showAlert(Strings.errorText);
               NetworkClient.getInstance().refresh();
               break;
            // These types and any unknown type reach next with the stream still unread.
            case 10:
            case 13:
            case 15:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            default:
               this.next.onResult(packet);
         }
      } catch (Exception e) {
      }
   }
}
