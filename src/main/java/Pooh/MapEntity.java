/*
 * Map marker whose kind selects what draw paints at its tile position times Scale.tileSize; kinds
 * outside the switch paint nothing. Kinds of 0 and above always draw, while negative kinds draw
 * only while their size-wide span overlaps the camera horizontally. Most kinds read LandScreen's
 * shared icons and state, and kinds -7, -8 and -9 look up destinations on the same spot to draw
 * their unit's effect and skill icons.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapEntity extends Scale {
    public short size;

    public MapEntity() {
        type = 1;
    }

    /**
     * Both constructors set type to 1; size is narrowed to short, so values outside the short
     * range wrap.
     */
    public MapEntity(int kind, int x, int y, int size) {
        this.type = 1;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.size = (short) size;
    }

    public void draw(Graphics g) {
        // Horizontal culling for negative kinds, e.g. tileSize 2, x 100 and size 40 span 180 to
        // 220; with the camera at 210 and width 176, 220 >= 210 and 180 <= 386, so it draws.
        if (kind >= 0 || (x * Scale.tileSize + size / 2 >= Camera.get().x
                && x * Scale.tileSize - size / 2 <= Camera.get().x + GameCanvas.screenWidth)) {
            int px = x * Scale.tileSize;
            int py = y * Scale.tileSize;
            switch (kind) {
                case 0:
                    ImageBank.drawIcon(g, 243, px, py, 33);
                    break;
                // -2 draws the current cut frame only while LandScreen.actionMode is not -1,
                // passing 2 instead of 0 as the transform when the player faces MIRROR.
                case -2:
                    if (LandScreen.actionMode != -1) {
                        LandScreen.cutIcon.drawFrame(LandScreen.frameIndex, px, py,
                                Globals.player.facing == SpriteTransform.MIRROR ? 2 : 0, 3, g);
                    }
                    break;
                // -3 and -10 share the buy-land image, anchored at its bottom-right corner (40 is
                // BOTTOM | RIGHT).
                case -3:
                case -10:
                    g.drawImage(LandScreen.buyLandIcon, px, py, 40);
                    break;
                // -5 and -6 draw a base button frame, then an overlay frame while
                // BattleState.activeId or Hero.activeId respectively is not -1.
                case -5:
                    LandScreen.mButton.drawFrame(0, px, py, 0, 3, g);
                    if (BattleState.activeId != -1) {
                        LandScreen.mButton.drawFrame(2, px, py, 0, 3, g);
                    }
                    break;
                case -6:
                    LandScreen.tcButton.drawFrame(0, px, py, 0, 3, g);
                    if (Hero.activeId != -1) {
                        LandScreen.tcButton.drawFrame(1, px, py, 0, 3, g);
                    }
                    break;
                case -7:
                    drawDestinations(g, px, py, LandScreen.slot2Spots);
                    break;
                // While a transition runs, -9 also draws the overlay image and an icon shifted by
                // the transition's yOffset minus 10; -8 and -9 then both draw slot 1 destinations.
                case -8:
                case -9:
                    if (kind == -9 && GameCanvas.transition != null) {
                        g.drawImage(Display2.overlayImage, px, py, 3);
                        ImageBank.drawIcon(g, 900, px, py + GameCanvas.transition.yOffset - 10, 33);
                    }
                    drawDestinations(g, px, py, LandScreen.slot1Spots);
                    break;
            }
        }
    }

    /**
     * Matches destinations whose tile position in pixels equals (x, y), draws the unit's effect
     * icon unless effectId is -1, then draws the skill icon if any land object of that kind has a
     * positive tick, returning at once so later destinations are skipped.
     */
    private static void drawDestinations(Graphics g, int x, int y, Vector destinations) {
        for (int i = 0; i < destinations.size(); i++) {
            Destination dest = (Destination) destinations.elementAt(i);
            if (dest.x * Scale.tileSize - x == 0 && dest.y * Scale.tileSize - y == 0) {
                UnitInfo unitInfo = AnimationRegistry.findUnit(dest.itemId);
                if (unitInfo.effectId != -1) {
                    ImageBank.drawIcon(g, unitInfo.effectId, x, y, 3);
                }
                for (int j = 0; j < LandScreen.landObjects.size(); j++) {
                    MovingUnit unit = (MovingUnit) LandScreen.landObjects.elementAt(j);
                    if (unit.kind == dest.itemId && unit.tick > 0) {
                        ImageBank.drawIcon(g, unitInfo.skillId, x, y, 3);
                        return;
                    }
                }
            }
        }
    }
}
