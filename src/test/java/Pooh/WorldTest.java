package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world map from the world event on: the map, a walk, a second player who joins, fishes and leaves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	static Peer tigger;

	@Test
	public void a_theWorldEventOpensTheMap() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		Harness.waitFor("the map", () -> GameCanvas.currentScreen == BattleManager.getInstance() && GameCanvas.popup == null);
		Harness.serverSaw("openScreen 0 -1");
		assertEquals(0, Display2.mapId);
		assertEquals(16, Display2.mapWidth);
		assertEquals(120, Globals.player.x);
		assertEquals(132, Globals.player.y);
		boolean sign = false;
		for (int i = 0; i < Display2.mapObjects.size(); i++)
			sign |= Display2.mapObjects.elementAt(i) instanceof FrameSprite;
		assertTrue(sign);
	}

	@Test
	public void b_aTapWalksTheAvatarThereAndTellsTheServer() throws Exception {
		Camera camera = Camera.getInstance();
		int x = 60, y = 180;
		Harness.tap(x * Layout.scale - camera.x, y * Layout.scale - camera.y);
		Harness.waitFor("the walk", () -> Globals.player.x == x && Globals.player.y == y && Globals.player.moveState == 0);
		Harness.serverSaw("[pooh] action 0 at 60,180");
	}

	@Test
	public void c_aSecondPlayerJoinsTheMap() throws Exception {
		tigger = Peer.login("tigger", "654321");
		tigger.send(21, shorts(0, -1));
		DataInputStream pooh;
		do
			pooh = tigger.next(51);
		while (pooh.readInt() != 1001);
		assertEquals("Pooh", pooh.readUTF());
		pooh.skipBytes(2 * pooh.readByte());
		assertEquals(60, pooh.readShort());
		Harness.waitFor("Tigger on the map", () -> Display2.findFriendRow(1002) != null);
		PlayerSlot slot = Display2.findFriendRow(1002);
		assertEquals("Tigger", slot.name);
		assertEquals(168, slot.x);
		assertTrue(Display2.players.contains(slot));
	}

	@Test
	public void d_aStatusUpdateMovesTheOtherPlayer() throws Exception {
		PlayerSlot slot = Display2.findFriendRow(1002);
		tigger.send(31, action(13, 252, 108));
		Harness.waitFor("Tigger's status", () -> slot.state == 13);
		assertEquals(252, slot.x);
		assertEquals(108, slot.y);
	}

	@Test
	public void e_theOtherPlayerLeaves() throws Exception {
		tigger.close();
		Harness.waitFor("Tigger to leave", () -> Display2.findFriendRow(1002) == null);
		assertSame(BattleManager.getInstance(), GameCanvas.currentScreen);
	}

	static byte[] shorts(int a, int b) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(a);
		out.writeShort(b);
		return bytes.toByteArray();
	}

	static byte[] action(int code, int x, int y) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(code);
		out.writeShort(x);
		out.writeShort(y);
		return bytes.toByteArray();
	}
}
