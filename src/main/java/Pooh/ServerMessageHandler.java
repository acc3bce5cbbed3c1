/*
 * Receives server packets once register installs the shared instance as the dispatcher's listener,
 * and switches on packet type. Each reader parses fields in a fixed order and passes them to
 * GameState2, GameCanvas or BattleManager. Any exception is swallowed in onResult, so a malformed
 * packet stops partway and keeps whatever was already applied. Type -75 reads an item id and then
 * a tile map block from the same packet.
 */
package Pooh;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

public final class ServerMessageHandler extends PacketWriter implements ResultListener {

    public static ServerMessageHandler instance = new ServerMessageHandler();

    public static void register() {
        NetworkDispatcher.getInstance().listener = instance;
    }

    public final void onResult(PacketBuffer packet) {
        try {
            switch (packet.type) {
                case -75 -> {
                    readItemPrompt(packet);
                    // continues with the tile map block, as -73 does
                    readTileMap(packet);
                }
                case -73 -> readTileMap(packet);
                case -67 -> readFriends(packet);
                case -66 -> readPosition(packet);
                case -65 -> readVisit(packet);
                case -46 -> readVisitResult(packet);
                case -43 -> readScores(packet);
                // PacketHandler parses the unit, and BattleManager's static applyUnit applies it.
                case 51 -> {
                    BattleManager.getInstance();
                    BattleManager.applyUnit(PacketHandler.readUnit(packet));
                }
                case 76 -> { NetworkDispatcher.handleUpdate(packet); }
                case 77 -> { NetworkDispatcher.handleRefresh(packet); }
                default -> { }
            }
        } catch (Exception ex) {}
    }

    private void readItemPrompt(PacketBuffer packet) throws Exception {
        int itemId = packet.inStream.readInt();
        GameCanvas.messageBox.showWithCallback(Strings.itemPrompt, new ItemAction(itemId), 0);
    }

    private void readTileMap(PacketBuffer packet) throws Exception {
        short mapId = packet.inStream.readShort();
        int mapLength = packet.inStream.readInt();
        // Checking against the remaining bytes makes a negative or oversized length throw
        // EOFException, which onResult catches before any allocation.
        if (mapLength < 0 || mapLength > packet.inStream.available()) {
            throw new EOFException();
        }
        byte[] mapData = new byte[mapLength];
        packet.inStream.read(mapData);
        GameState2 s = GameState2.getInstance();
        GameState2.tileMapId = mapId;
        // The decoded tiles replace the avatar map data in memory, while the raw bytes are what
        // gets saved.
        s.avatarMap.data = MathUtil.decodeTiles(mapData);
        // The saved record holds the avatar map id, then the new map id, each as a short, followed
        // by the undecoded map bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort(s.avatarMap.id);
            dos.writeShort(mapId);
            dos.write(mapData);
            // A failed save is ignored; tilesLoaded still runs after it.
            MathUtil.saveRecord("avatarTileMap", out.toByteArray());
            dos.close();
        } catch (Exception ex) {}
        s.tilesLoaded();
        // A pending music id is played once and reset to -1; otherwise the popup is closed.
        if (BattleManager.pendingMusicId != -1) {
            MusicPlayer.getInstance().play(BattleManager.pendingMusicId);
            BattleManager.pendingMusicId = -1;
        } else {
            GameCanvas.closePopup();
        }
    }

    private void readPosition(PacketBuffer packet) throws Exception {
        PositionEntry positionEntry = new PositionEntry();
        positionEntry.id = packet.inStream.readShort();
        // Coordinates are stored as read, unlike readVisit, which converts them from tiles to
        // pixels.
        positionEntry.x = packet.inStream.readByte();
        positionEntry.y = packet.inStream.readByte();
        GameState2.getInstance().updatePosition(positionEntry);
    }

    private void readVisit(PacketBuffer packet) throws Exception {
        byte type = packet.inStream.readByte();
        int playerId = packet.inStream.readInt();
        // The count is a short, but each level is read as a single signed byte.
        short[] levels = new short[packet.inStream.readShort()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = packet.inStream.readByte();
        }
        byte zone = packet.inStream.readByte();
        Vector objects = new Vector();
        short count = packet.inStream.readShort();
        for (int i = 0; i < count; i++) {
            PositionEntry e = new PositionEntry();
            e.id = packet.inStream.readShort();
            // A tile byte of 3 gives pixel 72, and -1 gives -24.
            e.x = packet.inStream.readByte() * 24;
            e.y = packet.inStream.readByte() * 24;
            e.state = packet.inStream.readByte();
            objects.addElement(e);
        }
        // Buildings follow the object list in the packet, so they must be read after it.
        Vector buildings = NetworkDispatcher.readBuildings(packet);
        PacketHandler.register();
        GameState2.getInstance().loadVisit(type, playerId, levels, zone, objects, buildings);
    }

    private void readFriends(PacketBuffer packet) throws Exception {
        byte type = packet.inStream.readByte();
        byte flag = -1;
        short value = 0;
        Vector friends = null;
        // Type 0 carries a value and flag with no list. Other types carry a list, and value stays
        // 0 and flag stays -1.
        if (type == 0) {
            value = packet.inStream.readShort();
            flag = packet.inStream.readByte();
        } else {
            friends = new Vector();
            short count = packet.inStream.readShort();
            for (int i = 0; i < count; i++) {
                PlayerSlot entry = new PlayerSlot();
                entry.playerId = packet.inStream.readInt();
                entry.status = packet.inStream.readByte();
                friends.addElement(entry);
            }
        }
        GameState2.getInstance().updateFriends(type, flag, value, friends);
    }

    private void readVisitResult(PacketBuffer packet) throws Exception {
        short result = packet.inStream.readShort();
        String text = packet.inStream.readUTF();
        GameState2 state = GameState2.getInstance();
        GameCanvas.closePopup();
        GameState2.loading = false;
        // Result 0 offers a choice with menu ids 50 and 51 and keeps pendingVisit.
        if (result == 0) {
            Vector options = new Vector();
            options.addElement(new MenuEntry(Strings.firstOptionLabel, 50));
            options.addElement(new MenuEntry(Strings.secondOptionLabel, 51));
            GameCanvas.showChoice(text, options);
            return;
        }
        GameCanvas.showMessage(text);
        // Only result 2 records the pending visit as the last visit before it is cleared.
        if (result == 2) {
            Display2.lastVisit = state.pendingVisit;
        }
        state.pendingVisit = null;
        PacketHandler.register();
        // The avatar returns to the stored home position before the camera refocuses.
        PlayerData.avatar.x = state.homePosition.x;
        PlayerData.avatar.y = state.homePosition.y;
        state.savedBattle = BattleManager.getInstance().currentBattle;
        // Zone index 2 focuses target 72.
        Camera.getInstance().focus(70 + state.zoneIndex);
    }

    private void readScores(PacketBuffer packet) throws Exception {
        short count = packet.inStream.readShort();
        // A negative count throws NegativeArraySizeException, which onResult catches.
        ScoreEntry[] scores = new ScoreEntry[count];
        for (int i = 0; i < count; i++) {
            scores[i] = new ScoreEntry();
            scores[i].name = packet.inStream.readUTF();
            scores[i].points = packet.inStream.readInt();
            scores[i].rank = packet.inStream.readInt();
        }
        GameState2.getInstance().setScores(scores);
    }
}
