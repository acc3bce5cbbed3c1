package Pooh;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts what a test needs, as the program joins it: the stand-in server from stubs/ on a free
 * loopback port, and the real MainMidlet in MicroEmulator's headless host in this JVM.
 */
final class Harness {
	static Process server;
	static int port;

	static synchronized void startServer() throws Exception {
		if (server != null)
			return;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port)).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		long until = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > until)
					throw new IllegalStateException("stand-in server did not start");
				Thread.sleep(100);
			}
		}
		System.setProperty("pooh.server", "127.0.0.1:" + port);
	}

	static synchronized void startMidlet() throws Exception {
		if (GameCanvas.instance != null)
			return;
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "Pooh.MainMidlet" });
		waitFor("the canvas", () -> GameCanvas.instance != null && GameCanvas.currentScreen != null);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition c) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
