package Pooh;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Starts what a test needs, as the program joins it: the stand-in server from stubs/ on a free
 * loopback port, and the real MainMidlet in MicroEmulator's headless host in this JVM; then drives
 * the program through GameCanvas's own key and pointer handlers. Each test class runs in a JVM of
 * its own (see the pom), so one program runs per class.
 */
final class Harness {
	/**
	 * Only one server process runs per JVM; null means none is running.
	 */
	static Process server;
	static int port;
	/** Every line the stand-in has printed: what it received and what it answered. */
	static final Vector serverLog = new Vector();

	/** Starts the stand-in. */
	static synchronized void startServer() throws Exception {
		// startServer returns early when the server is already running, so calling it again is
		// harmless.
		if (server != null)
			return;
		// a stand-in started again keeps the port, which the client read once
		if (port == 0)
			try (ServerSocket s = new ServerSocket(0)) {
				// Port 0 lets the system choose a free port; the socket is closed so the server
				// can bind that port.
				port = s.getLocalPort();
			}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The path is relative, so the tests must run from the project root; stderr is merged so
		// compile errors reach serverLog.
		Process started = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		server = started;
		// The hook destroys the process when the JVM exits, even if no test called stopServer.
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream(), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					System.out.println("server| " + line);
					// The reader thread appends here while tests read the log, so readers take
					// size() afresh on each pass.
					serverLog.addElement(line);
				}
			} catch (Exception e) {
			}
		});
		// As a daemon, the reader cannot keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		// the stand-in is compiled from source as it starts: give it longer than a screen
		waitFor("the stand-in server", 90000, () -> {
			// A successful connection means the server is listening; any failure means it should
			// be tried again.
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// The property is set only once the port accepts connections, and the program reads it
		// from here.
		System.setProperty("pooh.server", "127.0.0.1:" + port);
	}

	static synchronized void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			// waitFor makes the old process fully exit before a new one can start.
			server.waitFor();
			server = null;
		}
	}

	static synchronized void startMidlet() throws Exception {
		// startMidlet returns early when a canvas already exists, so there is one program per JVM.
		if (GameCanvas.instance != null)
			return;
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "Pooh.MainMidlet" });
		waitFor("the canvas", () -> GameCanvas.instance != null && GameCanvas.currentScreen != null);
	}

	/** Starts the stand-in and the program, and logs in through the form and the server list. */
	static void startAndLogin(String user, String password) throws Exception {
		startServer();
		startMidlet();
		login(user, password);
		// lastEvent 9 marks arrival in the world after login.
		waitFor("the world event", () -> Globals.lastEvent == 9);
	}

	/** Fills the login form, submits it and logs in on the server list. */
	static void login(String user, String password) throws Exception {
		waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
		LoginData form = LoginData.instance;
		// The texts are set on the form's fields directly; the left soft key then submits them.
		form.usernameField.setText(user);
		form.passwordField.setText(password);
		softLeft();
		pickServer();
	}

	/** Waits for the fetched server list, opens its first section and logs in on its pick. */
	static void pickServer() throws Exception {
		waitFor("the server list", () -> GameCanvas.currentScreen == SelectionScreen.instance
				&& Globals.menuItems[Profile.getInstance().settings[4]].length > 0 && !dialogOpen());
		SelectionScreen list = SelectionScreen.instance;
		// The first left soft press opens the section, and the second logs in on its pick.
		softLeft();
		waitFor("the section to open", () -> list.subIndex > 0);
		softLeft();
	}

	static void key(int code) throws Exception {
		GameCanvas.instance.keyPressed(code);
		// Frames run between press and release, so the game loop sees the key held before it sees
		// it released.
		frames(2);
		GameCanvas.instance.keyReleased(code);
		frames(2);
	}

	static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++)
			key(text.charAt(i));
	}

	static void softLeft() throws Exception {
		key(-6);
	}

	static void softRight() throws Exception {
		key(-7);
	}

	static void fire() throws Exception {
		key(-5);
	}

	static void tap(int x, int y) throws Exception {
		GameCanvas.instance.pointerPressed(x, y);
		frames(2);
		GameCanvas.instance.pointerReleased(x, y);
		frames(2);
	}

	/** Waits for the canvas loop to run n more frames. */
	static void frames(int n) throws Exception {
		// This counts from the frame at the call, so the canvas loop must be running or the wait
		// times out.
		int until = GameCanvas.frameCounter + n;
		waitFor(n + " frames", () -> GameCanvas.frameCounter >= until);
	}

	static boolean dialogOpen() {
		return GameCanvas.dialogs != null && GameCanvas.dialogs.open;
	}

	/** The text of the open dialog, its wrapped lines joined by spaces. */
	static String dialogText() throws Exception {
		Field f = DialogManager.class.getDeclaredField("lines");
		f.setAccessible(true);
		// The private wrapped lines of the open dialog.
		String[] lines = (String[]) f.get(GameCanvas.dialogs);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
			sb.append(i > 0 ? " " : "").append(lines[i]);
		return sb.toString();
	}

	/** Waits until the stand-in has printed a line that holds text, and returns it. */
	static String serverSaw(String text) throws Exception {
		String[] found = new String[1];
		waitFor("the stand-in to print \"" + text + "\"", () -> {
			// The whole log is searched, including earlier tests' lines, so text must be unique to
			// this step or an old line satisfies the wait at once.
			for (int i = 0; i < serverLog.size(); i++)
				if (((String) serverLog.elementAt(i)).indexOf(text) >= 0) {
					found[0] = (String) serverLog.elementAt(i);
					return true;
				}
			return false;
		});
		return found[0];
	}

	/** How many of the stand-in's printed lines hold text. */
	static int count(String text) {
		int n = 0;
		for (int i = 0; i < serverLog.size(); i++)
			if (((String) serverLog.elementAt(i)).indexOf(text) >= 0)
				n++;
		return n;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition c) throws Exception {
		// The default wait is 20 seconds.
		waitFor(what, 20000, c);
	}

	static void waitFor(String what, long millis, Condition c) throws Exception {
		long until = System.currentTimeMillis() + millis;
		// The condition is checked before any sleep; an exception from it ends the wait, and a
		// timeout throws AssertionError so JUnit reports a failure.
		while (!c.holds()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for " + what);
			// Polls every 20 ms.
			Thread.sleep(20);
		}
	}
}
