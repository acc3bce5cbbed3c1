/*
 * Plain mutable data holder; both flags start false and nothing else is initialised.
 */
package Pooh;

public final class CharacterData {
	public int count;
	public String name;
	public byte number;
	public byte players;
	public byte seats;
	public boolean locked = false;
	public boolean playing = false;
}
