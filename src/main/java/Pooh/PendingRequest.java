package Pooh;

/**
 * A request from another player (friendship, trade) waiting for an answer.
 */
public class PendingRequest {
	public int requestId;
	public String name;
	public String text;

	public PendingRequest(int requestId, int fromId, String name, String text) {
		this.requestId = requestId;
		this.name = name;
		this.text = text;
	}
}
