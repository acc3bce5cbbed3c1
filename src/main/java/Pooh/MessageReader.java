/*
 * Background loop that reads framed messages from the session input: one id byte, a two-byte
 * big-endian length, then the body. After the key message (id -27), every later id, length and
 * body byte passes through Session.decrypt. Other messages go to the session handler, and any
 * exception there is swallowed so reading carries on. When reading fails while the session still
 * counts as connected, the game tears down shared screen and session state and stops the session
 * thread.
 */
package Pooh;

import java.io.IOException;

final class MessageReader implements Runnable {
	private Session session;

	MessageReader(Session session) {
		this.session = session;
	}

	public final void run() {
		try {
			while (session.connected) {
				byte MessageID = session.input.readByte();
				if (session.encrypted)
					MessageID = Session.decrypt(session, MessageID);

				int iSize;
				// Unencrypted, the length is an unsigned short; encrypted, the two bytes are
				// decrypted one by one and joined high byte first, e.g. 0x01 then 0x2C gives 300.
				if (!session.encrypted) iSize = session.input.readUnsignedShort();
				else iSize = ((Session.decrypt(session, session.input.readByte()) & 0xff) << 8) |
						(Session.decrypt(session, session.input.readByte()) & 0xff);

				byte abyFullMessage[] = new byte[iSize];
				// Reads until the body is full or read returns -1; a stream that ends early leaves
				// the remaining bytes zero.
				for (int iRead = 0, totalRead = 0; iRead != -1 &&
						totalRead < iSize;)
					if ((iRead = session.input.read(abyFullMessage,
							totalRead, iSize - totalRead)) > 0) {
						totalRead += iRead;
						// The first chunk of each message adds 5 extra bytes to the received
						// count, so a 300-byte body read at once adds 305; an empty body adds
						// nothing.
						session.received += iRead + (totalRead == iRead ? 5 : 0);
						int traffic = Session.getInstance().received + Session.getInstance().total;
						// Shows received plus total in Kb with one digit from the remainder over
						// 102, e.g. 2600 bytes gives 2 and 552 / 102 = 5, so "2.5Kb".
						session.sizeText = new StringBuffer().
								append(traffic / 1024).
								append(".").append(traffic % 1024 / 102).
								append("Kb").toString();
					}

				if (session.encrypted) {
					for (int i = 0; i < abyFullMessage.length; i++)
						abyFullMessage[i] = Session.decrypt(session, abyFullMessage[i]);

				}
				PacketBuffer message = new PacketBuffer(MessageID, abyFullMessage);

				try {
					// The key message is consumed here and never reaches the handler.
					if (message.type == -27) {
						readKey(message);
					} else {
						session.handler.dispatch(message);
					}
				} catch (Exception _ex) {
				}
			}
		} catch (Exception _ex) {
		}
		if (session.connected) {
			if (session.handler != null) {
				// Silence of over 500 ms counts as a real disconnect: popups close, exit code 8 is
				// set, a notice appears (an info dialog with a cleanup task unless on the login
				// screen), and shared screen, context, scheduler and registry state is cleared;
				// otherwise only a reconnecting alert is shown.
				if (System.currentTimeMillis() - session.lastActivity > 500L) {
					GameCanvas.closePopup();
					Globals.exitCode = 8;
					if (GameCanvas.currentScreen != LoginData.loginScreen)
						GameCanvas.showInfoDialog(Strings.disconnected, new CleanupTask());
					else GameCanvas.showAlert(Strings.disconnected);
					GameCanvas.subScreen = null;
					GameState2.instance = null;
					ScreenRouter.pendingScreen = null;
					PlayerContext.context.reset();
					if (MainScreen.getInstance().scheduler.activeTask != null)
						MainScreen.getInstance().scheduler.activeTask.stop();
					AnimationRegistry.reset();
				} else {
					GameCanvas.showAlert(Strings.reconnecting);
				}
			}
			if (Session.getThread(session) != null)
				Session.stopThread(session);
		}
	}

	/**
	 * Reads a length byte and that many key bytes, then chains them so each byte is XORed with the
	 * already chained one before it, e.g. 3, 5, 6 becomes 3, 6, 0. A negative length throws before
	 * xorKey or encrypted change, and the caller swallows it.
	 */
	private void readKey(PacketBuffer message) throws IOException {
		byte keyLength = message.inStream.readByte();
		session.xorKey = new byte[keyLength];

		for (int i = 0; i < keyLength; i++)
			session.xorKey[i] = message.inStream.readByte();

		for (int j = 0; j < session.xorKey.length - 1; j++) {
			session.xorKey[j + 1] ^= session.xorKey[j];
		}

		session.encrypted = true;
	}
}
