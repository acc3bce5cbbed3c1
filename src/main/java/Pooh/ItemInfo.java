package Pooh;

/**
 * Item data; the no-argument constructor leaves itemCode 0 and label null.
 */
public final class ItemInfo {

    public short itemCode;
    public byte rarity;
    public String label;

    public ItemInfo() {
    }

    public ItemInfo(short code) {
        this.itemCode = code;
    }
}
