/*
 * A holder of public fields whose defaults are set by the constructor.
 */
package Pooh;

public final class UnitInfo {
    public String displayName;
    public String description;
    public int value;
    public short skillId;
    public short effectId;
    public short[] slotIds;
    public short iconId;
    public byte kind;
    public byte tier;
    public byte slot;
    public int[] stats;
    public byte[][] frameData;
    public short spriteId;
    public short[] spriteIds;
    public short productId;
    public short markerImageId;
    public short growMinutes;
    public int lifeSpan;

    /**
     * skillId, effectId, productId and markerImageId start at -1; the arrays start with 3 slot
     * ids, 2 stats, 3 rows of 12 frame bytes and no sprite ids.
     */
    public UnitInfo() {
        this.skillId = -1;
        this.effectId = -1;
        this.slotIds = new short[3];
        this.stats = new int[2];
        this.frameData = new byte[3][12];
        this.spriteIds = new short[0];
        this.productId = -1;
        this.markerImageId = -1;
    }
}
