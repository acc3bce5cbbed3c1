/*
 * Logs in as pooh and checks the world map, then uses one Peer logged in as tigger as a second
 * player on that map. The tests run in name order and share the map state and the Peer. Later
 * tests look Tigger's slot up again by id 1002, and the last test closes the Peer so the map must
 * drop him. shorts and action build payloads with DataOutputStream's big-endian encoding. ropeOf
 * and effectOn scan the map's lists for an entry tied to a slot or a player id.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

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
		// The flag turns true at the first FrameSprite and stays true, so the map only needs to
		// hold one.
		boolean sign = false;
		for (int i = 0; i < Display2.mapObjects.size(); i++)
			sign |= Display2.mapObjects.elementAt(i) instanceof FrameSprite;
		assertTrue(sign);
		Harness.waitFor("the rank flag", () -> BattleManager.enabled && Globals.player.rank == 1);
	}

	@Test
	public void b_aTapWalksTheAvatarThereAndTellsTheServer() throws Exception {
		Camera camera = Camera.getInstance();
		int x = 60, y = 180;
		// Map coordinates become screen coordinates by multiplying by Layout.scale and subtracting
		// the camera's offset. With scale 2 and the camera at 0,0, the tap lands at 120,360.
		Harness.tap(x * Layout.scale - camera.x, y * Layout.scale - camera.y);
		Harness.waitFor("the walk", () -> Globals.player.x == x && Globals.player.y == y && Globals.player.moveState == 0);
		Harness.serverSaw("[pooh] action 0 at 60,180");
	}

	@Test
	public void ba_theAvatarsPetFollowsIt() throws Exception {
		// Pooh wears item 3, an animated sprite of the catalogue: his pet, which came after him.
		MonsterSprite pet = Globals.player.pet;
		assertNotNull(pet);
		// The pet counts as following once it is within 40 of the walk's end point, 60,180.
		Harness.waitFor("the pet beside Pooh", () -> MathUtil.distance(pet.x, pet.y, 60, 180) <= 40);
	}

	@Test
	public void c_aSecondPlayerJoinsTheMap() throws Exception {
		tigger = Peer.login("tigger", "654321");
		// After logging in, Tigger sends type 21 with the two shorts 0 and -1.
		tigger.send(21, shorts(0, -1));
		DataInputStream pooh;
		// Frames of type 51 for other players are skipped until the one whose first int is Pooh's
		// id 1001. In that frame, his name and then a count byte with that many shorts come before
		// x, which must be 60 from the walk.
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
		// The slot must be both the one found by id and an element of the map's player list.
		assertTrue(Display2.players.contains(slot));
	}

	@Test
	public void d_aStatusUpdateMovesTheOtherPlayer() throws Exception {
		PlayerSlot slot = Display2.findFriendRow(1002);
		// The payload is five bytes: code 13, then 252 and 108 as shorts. The slot must take the
		// state and both coordinates.
		tigger.send(31, action(13, 252, 108));
		Harness.waitFor("Tigger's status", () -> slot.state == 13);
		assertEquals(252, slot.x);
		assertEquals(108, slot.y);
	}

	@Test
	public void d1_anEmoteOnTheOtherPlayerShowsOnIt() throws Exception {
		PlayerSlot slot = Display2.findFriendRow(1002);
		Camera camera = Camera.getInstance();
		// The tap aims 4 map units above Tigger's position; the target's grid must open.
		Harness.tap(slot.x * Layout.scale - camera.x, (slot.y - 4) * Layout.scale - camera.y);
		Harness.waitFor("the target's grid", () -> GameCanvas.currentScreen == ChatScreen.instance);
		Harness.softLeft();
		Harness.softLeft();
		Grid.pick(2);
		Grid.pick(19);
		Harness.serverSaw("player action 4 on 1002");
		Harness.waitFor("the emote's effect on Tigger", () -> effectOn(1002));
	}

	@Test
	public void d2_theOtherPlayersActGivesCoins() throws Exception {
		int coins = Globals.player.getCoins();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1001);
		// Type 22 carries Pooh's id and a byte 9. The effect must appear, still be there five
		// frames later, and the coins must rise by exactly 9.
		out.writeByte(9);
		tigger.send(22, bytes.toByteArray());
		Harness.waitFor("the effect on Pooh", () -> effectOn(1001));
		Harness.frames(5);
		assertTrue(effectOn(1001));
		Harness.waitFor("the coins", () -> Globals.player.getCoins() == coins + 9);
	}

	@Test
	public void d3_anEmoteWithNoTargetOpensThePosePicker() throws Exception {
		Harness.waitFor("the map", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		// After key '0' there is no target, so the same two grid picks open the pose picker
		// instead of acting on a player.
		Harness.key('0');
		assertNull(BattleManager.currentTarget);
		int coins = Globals.player.getCoins();
		Harness.softLeft();
		Grid.pick(2);
		Grid.pick(19);
		Harness.waitFor("the pose picker", () -> GameCanvas.currentScreen == Sprite.instance);
		assertEquals(6, Sprite.instance.frameIds.length);
		// The first cell draws pose 13: its catalogue frame's colour at the cell's centre.
		Image frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.instance.paint(frame.getGraphics());
		Sprite picker = Sprite.instance;
		// x is the centre of the first cell. The grid, columns cells wide plus 10, is centred on
		// centerX, and 5 and half a cell are added. With centerX 120, size 20 and 3 columns: 120 -
		// 35 + 5 + 10 = 100.
		int size = picker.cellSize, x = GameCanvas.centerX - (size * picker.columns + 10) / 2 + 5 + size / 2;
		int[] pixel = new int[1];
		// y is centred the same way: centerY minus half the grid's height plus half a cell.
		frame.getRGB(pixel, 0, 1, x, GameCanvas.centerY - size * picker.rows / 2 + size / 2, 1, 1);
		// The alpha byte is masked off so that only the RGB colour is compared.
		assertEquals(0xe04040, pixel[0] & 0xffffff);
		Harness.fire();
		Harness.waitFor("the pose", () -> Globals.player.pose == 13 && GameCanvas.currentScreen == BattleManager.instance);
		Harness.serverSaw("player action 13 on -1");
		// The pose sets the player's pose to 13, and the coins must rise by 13.
		Harness.waitFor("the coins", () -> Globals.player.getCoins() == coins + 13);
	}

	@Test
	public void d4_theOtherPlayersRopeShows() throws Exception {
		PlayerSlot slot = Display2.findFriendRow(1002);
		// Tigger sends action 82 at his own current position.
		tigger.send(31, action(82, slot.x, slot.y));
		Harness.waitFor("Tigger's rope", () -> ropeOf(slot) != null);
		// Frames up to type 91 are drained so that later reads start after it.
		tigger.next(91);
		// The map asked for again (the target's grid, code 9): the rope already out comes as 87
		// with the fish on it.
		Camera camera = Camera.getInstance();
		Harness.tap(slot.x * Layout.scale - camera.x, (slot.y - 4) * Layout.scale - camera.y);
		Grid.pick(9);
		// findFriendRow is called again inside the wait because the map is fetched again, so the
		// slot object from before may no longer be the one on the map.
		Harness.waitFor("the rope again", () -> {
			PlayerSlot again = Display2.findFriendRow(1002);
			Rope rope = again == null ? null : ropeOf(again);
			return rope != null && rope.attacking && rope.hanging;
		});
	}

	/**
	 * Matches by object identity on the owner, so a slot replaced when the map is fetched again
	 * will not match a rope held by the new slot.
	 */
	static Rope ropeOf(PlayerSlot slot) {
		for (int i = 0; i < BattleManager.ropes.size(); i++)
			if (((Rope) BattleManager.ropes.elementAt(i)).owner == slot)
				return (Rope) BattleManager.ropes.elementAt(i);
		return null;
	}

	/**
	 * True as soon as any effect in the map's first effect list carries that player id.
	 */
	static boolean effectOn(int id) {
		for (int i = 0; i < Display2.effects0.size(); i++)
			if (((MapEffect) Display2.effects0.elementAt(i)).friendId == id)
				return true;
		return false;
	}

	@Test
	public void e_theOtherPlayerLeaves() throws Exception {
		// Closing the socket ends the Peer's reader loop. The map must drop id 1002 and stay on
		// the map screen.
		tigger.close();
		Harness.waitFor("Tigger to leave", () -> Display2.findFriendRow(1002) == null);
		assertSame(BattleManager.getInstance(), GameCanvas.currentScreen);
	}

	/**
	 * Returns four big-endian bytes: shorts(0, -1) gives 00 00 ff ff, the same bytes that
	 * WorldToolsTest writes by hand.
	 */
	static byte[] shorts(int a, int b) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(a);
		out.writeShort(b);
		return bytes.toByteArray();
	}

	/**
	 * Returns five bytes: the code's low eight bits, then x and y as big-endian shorts.
	 */
	static byte[] action(int code, int x, int y) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(code);
		out.writeShort(x);
		out.writeShort(y);
		return bytes.toByteArray();
	}
}
