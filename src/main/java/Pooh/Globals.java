package Pooh;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Static state shared by the whole client: the MIDlet, the players, the server list and the
 * server addresses. The addresses and the list sources all come from the system property
 * "pooh.server" (HOST:PORT).
 */
public final class Globals {
	public static MainMidlet midlet;
	public static PlayerSlot player = new PlayerSlot();
	public static PlayerSlot localPlayer = new PlayerSlot();
	public static PlayerSlot config = new PlayerSlot();
	public static PlayerContext game = PlayerContext.current;
	public static SessionData sessionData = new SessionData();
	public static SessionData bonuses = new SessionData();
	public static ItemRef selectedItem;
	public static Vector friendList = new Vector();
	public static int exitCode;
	public static int lastEvent = -1;
	public static int state;
	public static int soundOn;
	public static String firstToken;
	public static String checkKey = "avinit";

	// Server list per option (Profile index 4): sections, then the title and the items of each.
	public static String[][][] menuItems = new String[2][0][];
	public static String[][][] menuKeys = new String[2][0][];
	public static int[][][] menuValues = new int[2][0][];
	public static String[][] menuSources;
	// Indexed by option, session group and game mode.
	public static String[][][] serverHosts;
	public static int[][][] serverPorts;

	public static final int MODES = 8;

	static {
		String setting = System.getProperty("pooh.server");
		if (setting == null || setting.length() == 0)
			setting = "127.0.0.1:7777";
		// Only the last colon splits, e.g. "host:8080" gives host "host", port 8080; with no
		// colon, or one in front, the port stays 7777.
		int colon = setting.lastIndexOf(':');
		String host = colon > 0 ? setting.substring(0, colon) : setting;
		int port = 7777;
		// A port that is not a number keeps 7777.
		try {
			if (colon > 0)
				port = Integer.parseInt(setting.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
		}
		menuSources = new String[2][];
		// One session group: every mode of both options uses the same host and port.
		serverHosts = new String[2][1][MODES];
		serverPorts = new int[2][1][MODES];
		for (int option = 0; option < 2; option++) {
			menuSources[option] = new String[] { "http://" + host + ":" + port + "/list/" + option };
			for (int mode = 0; mode < MODES; mode++) {
				serverHosts[option][0][mode] = host;
				serverPorts[option][0][mode] = port;
			}
		}
	}

	/**
	 * Fetches a server list with an HTTP GET. Returns the body as text, or null on any failure.
	 */
	public static String lookup(String source) {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(source);
			connection.setRequestMethod(HttpConnection.GET);
			// Any status but 200 gives null and the body is not read.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			// Reads until the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			// The body is decoded as UTF-8.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Errors while closing are ignored; the result is already settled.
			try {
				if (in != null)
					in.close();
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hands the URL to the platform (browser). Failures show an alert.
	 */
	public static void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			GameCanvas.showAlert(url);
		}
	}

	/**
	 * A command with its value from the server's menu, sent back to the server to run.
	 */
	public static void runCommand(String command, String value) {
		GameCanvas.showDefaultDialog();
		Menu.getInstance().sendCommand(command, value);
	}
}
