/*
 * Plain holder of bounds, tile size, name, count, kind and an entry list, with no logic.
 */
package Pooh;

import java.util.Vector;

public final class ItemData {
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;
    public short tileWidth;
    public short tileHeight;
    public String name;
    public int count;
    public byte kind;
    public Vector entries;
}
