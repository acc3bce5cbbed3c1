/*
 * Turns chat tags into Auto Chat commands: start clears the lines and sets recording, end clears
 * recording and saves the lines, on starts a sending thread and off clears the flag that thread
 * polls. The lines load from record 1 on first use and are shared by record, save and the thread.
 */
package Pooh;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Auto Chat: the lines typed between the start and end tags are kept (record store "autochat"),
 * and while playing they are sent to all in turn, one every 5 seconds.
 */
public final class ChatProtocol implements Runnable {
	public static final String chatOnTag = "chat:on";
	public static final String chatOffTag = "chat:off";
	public static final String startTag = "chat:start";
	public static final String endTag = "chat:end";
	public static boolean playing;
	public static boolean recording;
	private static Vector lines;
	private static Thread loop;

	public static void apply(String tag) {
		if (chatOnTag.equals(tag)) {
			if (getLines().size() == 0) {
				GameCanvas.showAlert("Chưa có nội dung");
				return;
			}
			playing = true;
			// A new thread starts only when none is alive, so turning on twice in a row keeps a
			// single sender.
			if (loop == null || !loop.isAlive()) {
				loop = new Thread(new ChatProtocol());
				loop.start();
			}
			GameCanvas.showAlert("Đã bật Auto Chat");
		} else if (chatOffTag.equals(tag)) {
			playing = false;
			GameCanvas.showAlert("Đã tắt Auto Chat");
		} else if (startTag.equals(tag)) {
			getLines().removeAllElements();
			recording = true;
			GameCanvas.showAlert("Gõ nội dung vào ô chat");
		} else if (endTag.equals(tag)) {
			recording = false;
			save();
			GameCanvas.showAlert("Đã lưu " + getLines().size() + " dòng");
		}
	}

	public static void record(String text) {
		if (text != null && !text.equals(""))
			getLines().addElement(text);
	}

	private static Vector getLines() {
		if (lines == null) {
			lines = new Vector();
			try {
				RecordStore store = RecordStore.openRecordStore("autochat", true);
				if (store.getNumRecords() > 0) {
					// Record 1 holds a short count followed by that many UTF strings, the layout
					// save writes.
					DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
					int n = in.readShort();
					for (int i = 0; i < n; i++)
						lines.addElement(in.readUTF());
				}
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return lines;
	}

	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Vector all = getLines();
			out.writeShort(all.size());
			for (int i = 0; i < all.size(); i++)
				out.writeUTF((String) all.elementAt(i));
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("autochat", true);
			// Record 1 is overwritten once it exists, so the store keeps one record.
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final void run() {
		int next = 0;
		while (playing) {
			Vector all = getLines();
			// The thread ends itself and clears playing when the list is empty or the session
			// drops.
			if (all.size() == 0 || !Session.getInstance().connected) {
				playing = false;
				break;
			}
			// next modulo the size cycles through the lines; with 3 lines the sends go 0, 1, 2, 0,
			// 1 and so on.
			Network.getInstance().broadcast((String) all.elementAt(next % all.size()));
			next++;
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
			}
		}
	}
}
