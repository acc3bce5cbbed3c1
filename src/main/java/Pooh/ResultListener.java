/*
 * Callback for a request: onResult gets the reply packet, onError a message.
 */
package Pooh;

public interface ResultListener {
	void onResult(PacketBuffer packet);

	void onError(String message);
}
