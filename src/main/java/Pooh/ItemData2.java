/*
 * Plain holder of public item-record fields; the constructor leaves every field at its default.
 */
package Pooh;

public final class ItemData2 {
   
 public short code;
 public short variant;
 public short flags;
 public String label;
 public short[] entriesA;
 public short[] entriesB;
 public short itemId;
 public String name;
 public short points;
 public short[] requiredIds;
 public short[] requiredCounts;

 public ItemData2() {
 }
}
