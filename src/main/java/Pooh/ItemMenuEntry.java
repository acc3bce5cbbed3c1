/*
 * Backs a shop cell with one index into AnimationRegistry.entries. It draws that entry's icon
 * centred in the cell. For an index past the array's end it neither paints nor reacts to
 * selection. When its cell is the selected one it fills ShopScreen's message list with the entry's
 * name, level, range, rate, owner item, price and a BattleManager summary.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

// Menu item that shows an animation entry's icon and its details.
final class ItemMenuEntry extends MenuEntry {

    /**
     * Position in AnimationRegistry.entries; it may lie past the end, which onSelect and paint
     * check.
     */
    private final int index;

    ItemMenuEntry(String label, int mode, int index) {
        super(label, 7, mode);
        this.index = index;
    }

    // Draws the entry's icon centered in its cell.
    public final void paintItem(Graphics g, int drawX, int drawY) {
        // Half of ShopScreen.cellSize is added on both axes to move the draw point to the cell
        // centre.
        AnimationRegistry.entries[index].draw(g, 7,
                drawX + ShopScreen.cellSize / 2, drawY + ShopScreen.cellSize / 2, 3);
    }

    public final void onSelect() {
        // Selecting an entry past the array's end does nothing.
        if (index < AnimationRegistry.entries.length) {
            this.showDetails();
        }
    }

    // A crop that the catalogue of entries does not list draws as an empty cell.
    public final void paint(Graphics g, int x, int y) {
        if (index < AnimationRegistry.entries.length) {
            super.paint(g, x, y);
        }
    }

    // Lists the entry's details when it is the selected cell.
    public final void showDetails() {
        // Runs only for the selected cell while ShopScreen wants a redraw, replacing the whole
        // message list. Example: an entry named Oak at level 3 gives "Oak(3", then levelSuffix,
        // then ")". The owner line appears only for owned entries and uses the item def found by
        // itemId.
        if (index == ShopScreen.selectedIndex && ShopScreen.needsRedraw) {
            ShopScreen.clearMessages();
            ShopScreen.addMessage(
                    new StringBuffer().append(AnimationRegistry.entries[index].name)
                            .append("(").append(AnimationRegistry.entries[index].level)
                            .append(Strings.levelSuffix).append(")").toString());
            ShopScreen.addMessage(new StringBuffer().append(Strings.rangeLabel)
                    .append(GameCanvas.formatRange(AnimationRegistry.entries[index].range[0],
                            AnimationRegistry.entries[index].range[1], false)).toString());
            ShopScreen.addMessage(new StringBuffer().append(Strings.statLabels[2])
                    .append(": ").append(AnimationRegistry.entries[index].rate).toString());
            if (AnimationRegistry.entries[index].owned) {
                ItemDef itemDef = ActionHandler.findItemDef(
                        AnimationRegistry.entries[index].itemId);
                ShopScreen.addMessage(new StringBuffer().append(Strings.ownedLabel)
                        .append(": ").append(itemDef.name).toString());
            }
            ShopScreen.addMessage(new StringBuffer().append(Strings.priceLabel).append(": ")
                    .append(GameCanvas.formatNumber(AnimationRegistry.entries[index].price)).toString());
            ShopScreen.addMessage(BattleManager.describe());
        }
    }
}
