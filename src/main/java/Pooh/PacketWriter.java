package Pooh;

/**
 * Base of the packet handlers. A failed request only shows its message.
 */
public abstract class PacketWriter implements ResultListener {

	public void onResult(PacketBuffer packet) {
	}

	public void onError(String message) {
		// A null or empty message shows no alert.
		if (message != null && !message.equals(""))
			GameCanvas.showAlert(message);
	}
}
