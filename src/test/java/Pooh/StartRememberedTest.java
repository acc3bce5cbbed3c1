package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The start with a remembered login in the "avlogin" record: at frame 52 the server list opens,
 * fetched as the form's login fetches it, and Select logs in with no typing.
 */
public class StartRememberedTest {

	@Test
	public void rememberedLoginFetchesTheListAndSelectLogsIn() throws Exception {
		Harness.startServer();
		Harness.startMidlet();
		// written before frame 52, in the order LoginScreen reads it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each field must keep this type and position. A mismatch shifts every read after it.
		out.writeUTF("2.5.0");
		out.writeByte(0);
		out.writeUTF("");
		out.writeBoolean(true);
		out.writeUTF("pooh");
		out.writeUTF("123456");
		out.writeInt(0);
		out.writeBoolean(true);
		// Saved before pickServer, while the start is still before frame 52.
		MathUtil.saveRecord("avlogin", bytes.toByteArray());

		Harness.pickServer();
		// Reaching the world with no typing shows that the stored user and password were used.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		assertEquals("pooh", LoginData.instance.usernameField.text);
		assertTrue(Session.getInstance().connected);
	}
}
