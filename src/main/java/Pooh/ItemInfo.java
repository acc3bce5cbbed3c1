/*
 * Plain item record; the code constructor copies the code into both itemCode and itemId, while
 * iconIndex starts at -1 and count at 1.
 */
package Pooh;

public final class ItemInfo {

    public short itemCode;
    public byte rarity;
    public String label;
    public short itemId;
    public String description;
    public byte wear;
    public short iconIndex = -1;
    public int count = 1;

    public ItemInfo() {
    }

    public ItemInfo(short code) {
        this.itemCode = code;
        this.itemId = code;
    }
}
