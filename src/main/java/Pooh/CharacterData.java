package Pooh;

public final class CharacterData {
	public int count;
	public String name;
	public byte levelA;
	public byte levelB;
	public byte levelC;
	public boolean flagA = false;
	public boolean flagB = false;
}
