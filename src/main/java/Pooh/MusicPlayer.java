package Pooh;

import java.io.IOException;

/**
 * The home's music and item requests. The chosen track also plays here through the scene's
 * player (GameCanvas.mapScene).
 */
public final class MusicPlayer {
	public static MusicPlayer instance;
	/**
	 * -1 until setPlayer. Requests sent before that carry -1.
	 */
	private int ownerId = -1;
	private int track;

	public static MusicPlayer getInstance() {
		if (instance == null)
			instance = new MusicPlayer();
		return instance;
	}

	private static void send(PacketBuffer packet) {
		Session.sendPacket(Session.getInstance(), packet);
	}

	public final void setPlayer(int playerId) {
		this.ownerId = playerId;
	}

	// 64 music: int ownerId, short trackId; the reply closes the waiting dialog
	public final void play(int trackId) {
		// The track is stored before the request goes out, so playDefault plays it at once without
		// waiting for the reply.
		this.track = trackId;
		PacketBuffer p = new PacketBuffer((byte) 64);
		try {
			p.outStream.writeInt(this.ownerId);
			p.outStream.writeShort(trackId);
		} catch (IOException e) {
		}
		send(p);
		playDefault();
	}

	/**
	 * Plays the last chosen track again.
	 */
	public final void playDefault() {
		// Without a scene nothing plays, but the track stays stored for the next call.
		if (GameCanvas.mapScene != null)
			GameCanvas.mapScene.playMusic(this.track);
	}

	// 66 home move: short objectId, byte x, byte y (tiles); the answer -66 puts it there
	public final void move(int objectId, int x, int y) {
		PacketBuffer p = new PacketBuffer((byte) 66);
		try {
			p.outStream.writeShort(objectId);
			// Only the low 8 bits go out, so tile coordinates must fit in a byte.
			p.outStream.writeByte(x);
			p.outStream.writeByte(y);
		} catch (IOException e) {
		}
		send(p);
	}

	// 65 home item: int ownerId, short mapId, int item, byte count
	public final void send(int mapId, int item, int count) {
		PacketBuffer p = new PacketBuffer((byte) 65);
		try {
			p.outStream.writeInt(this.ownerId);
			p.outStream.writeShort(mapId);
			p.outStream.writeInt(item);
			// The count is also a single byte.
			p.outStream.writeByte(count);
		} catch (IOException e) {
		}
		send(p);
	}
}
