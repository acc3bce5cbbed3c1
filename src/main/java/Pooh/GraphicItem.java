/*
 * Menu entry that hands all of its drawing to its ItemDef; the constructors pass either an action,
 * or 6 and an int, to MenuEntry.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class GraphicItem
extends MenuEntry {
    private ItemDef renderer;

    public GraphicItem(String string, Action action, ItemDef itemDef) {
        super(string, action);
        this.renderer = itemDef;
    }

    public GraphicItem(String string, int n, ItemDef itemDef) {
        super(string, 6, n);
        this.renderer = itemDef;
    }

    public final void draw(Graphics graphics, int x, int y) {
        this.renderer.draw(graphics, x, y);
    }
}
