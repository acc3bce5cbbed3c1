/*
 * Draws one building sprite on the land map, and skips it entirely when its position falls outside
 * the camera's horizontal view plus a 10-pixel margin. It draws a level label when the sprite's
 * tile is the cursor plot. While a build is in progress, it draws marker images. For the cursor
 * plot, or for a helper whose id matches the cursor index, it also draws two progress bars, a
 * countdown and marker buttons above the tile. The public fields are set elsewhere; drawSprite
 * only reads them.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class ConstructionSprite extends MapEntity {

    public boolean dry;
    public int buildingId;
    public int frame;
    public byte stage;
    public byte progressPercent;
    public byte level;
    public boolean showLeftMarker;
    public boolean showRightMarker;
    public boolean showIcon = false;
    public long secondsGrown;
    public short minutesGrown;
    public byte state;
    public short helperId = -1;
    public int tileX;
    public int tileY;

    public final void drawSprite(Graphics g) {
        int halfWidth = 0;
        // The left test uses this.x and the right test uses tileX, each scaled by Scale.factor to
        // compare with the camera's pixel position.
        if (this.x * Scale.factor < Camera.getInstance().x - 10 || tileX * Scale.factor > Camera.getInstance().x + GameCanvas.screenWidth + 10) {
            return;
        }
        if (showIcon) {
            g.drawImage(LandScreen.focusIcon, (this.x - 13) * Scale.factor, (this.y - 18) * Scale.factor, 0);
        }
        // road and block are the cursor plot's tile coordinates; the sprite counts as selected
        // when tileX and tileY equal them.
        int road = LandScreen.cursorPlot.x;
        int block = LandScreen.cursorPlot.y;

        // draw level text
        if (tileX == road && tileY == block) {
            // Level 3 gives "lv3".
            String txt = new StringBuffer("lv").append(level).toString();
            GameCanvas.overlayFont.drawString(g, txt, this.x * Scale.factor, (this.y - 44) * Scale.factor, 2);
        }

        // An id of -1 means only the focus icon and level text can appear.
        if (buildingId != -1) {
            Animation anim = AnimationRegistry.get(buildingId);
            anim.draw(g, frame, this.x * Scale.factor, this.y * Scale.factor, 33);
            int totalMinutes = anim.buildTime * 60 + anim.extraTime * 60;
            // The total is in minutes: buildTime 2 and extraTime 1 give 180. An extraTime of -1
            // always passes this test.
            boolean isBuilding = minutesGrown <= totalMinutes || anim.extraTime == -1;
            // A state of 100 or a negative minutesGrown suppresses every overlay below, even while
            // building.
            if (isBuilding && state != 100 && minutesGrown >= 0) {
                if (showRightMarker) {
                    g.drawImage(LandScreen.tileImages[1], (this.x + 5) * Scale.factor, (this.y - 12) * Scale.factor, 3);
                }
                if (showLeftMarker) {
                    g.drawImage(LandScreen.tileImages[0], (this.x - 7) * Scale.factor, this.y * Scale.factor, 3);
                }
                if ((tileX == road && tileY == block) || (helperId != -1 && helperId == LandScreen.cursorIndex)) {
                    // Tiles are 24 pixels before scaling, so block 2 at factor 1 puts the
                    // overlay's base at y 48.
                    int baseX = road * 24 * Scale.factor;
                    int baseY = block * 24 * Scale.factor;
                    // A helper matching the cursor index anchors the overlay on this sprite's own
                    // tile instead of the cursor plot.
                    if (helperId != -1 && helperId == LandScreen.cursorIndex) {
                        baseX = tileX * 24 * Scale.factor;
                        baseY = tileY * 24 * Scale.factor;
                    }
                    // Frame 7 of the same animation is drawn 40 units above the tile base; the -3
                    // is not scaled.
                    anim.draw(g, 7, baseX - 3, baseY - 40 * Scale.factor, 33);
                    g.setColor(1);
                    g.fillRect(baseX - 4 * Scale.factor, baseY - 38 * Scale.factor, 31 * Scale.factor, 5 * Scale.factor);
                    g.setColor(65280);
                    // Integer division runs first: 50 percent gives 50*30/100 = 15, then times
                    // Scale.factor, so 0..100 percent maps to 0..30.
                    int barW = progressPercent * 30 / 100 * Scale.factor;
                    g.fillRect(baseX - 3 * Scale.factor, baseY - 37 * Scale.factor, barW, 3 * Scale.factor);
                    g.setColor(2512938);
                    g.drawRect(baseX - 4 * Scale.factor, baseY - 38 * Scale.factor, 31 * Scale.factor, 4 * Scale.factor);

                    // Seconds left are counted against buildTime in hours and clamped at zero
                    // below.
                    long secondsLeft = anim.buildTime * 60 * 60 - secondsGrown;
                    long minutesLeft = anim.buildTime * 60 - minutesGrown;
                    String timeStr = "";
                    if (secondsLeft < 0L) secondsLeft = 0L;
                    // The parts are not zero-padded, so 3725 seconds shows as "1:2:5".
                    timeStr = new StringBuffer().append(timeStr).append(secondsLeft / 60L / 60L).append(":").append(secondsLeft / 60L % 60L).append(":").append(secondsLeft % 60L).toString();
                    // Either counter reaching zero replaces the countdown with the ready label.
                    if (minutesLeft <= 0L || secondsLeft <= 0L) timeStr = Strings.readyLabel;
                    GameCanvas.overlayFont.drawString(g, timeStr, baseX + 5 * Scale.factor, baseY - 49 * Scale.factor, 0);

                    // With buildTime 1 and 30 minutes grown, 30*100/60 = 50 and 50*30/100 = 15. The
                    // width is clamped to 1..29, and is 30 only when minutesGrown exceeds the build
                    // time.
                    int hpW = minutesGrown * 100 / (anim.buildTime * 60) * 30 / 100;
                    if (hpW == 0) hpW = 1;
                    if (hpW >= 30) hpW = 29;
                    if (anim.buildTime * 60 - minutesGrown < 0) hpW = 30;
                    g.setColor(1);
                    g.fillRect(baseX - 4 * Scale.factor, baseY - 32 * Scale.factor, 31 * Scale.factor, 5 * Scale.factor);
                    // The yellow bar sits 6 units below the green one and uses the clamped hpW.
                    g.setColor(255, 255, 0);
                    g.fillRect(baseX - 3 * Scale.factor, baseY - 31 * Scale.factor, hpW * Scale.factor, 3 * Scale.factor);
                    g.setColor(2512938);
                    g.drawRect(baseX - 4 * Scale.factor, baseY - 32 * Scale.factor, 31 * Scale.factor, 4 * Scale.factor);

                    if (showRightMarker) {
                        // halfWidth becomes 1 only when the right button is drawn, moving the left
                        // button 6 units left. With both buttons, right sits at +11 and left at
                        // -2; alone, right is at +5 and left at +4.
                        halfWidth = 1;
                        LandScreen.wgButton.drawFrameSimple(1, baseX + (5 + (showLeftMarker ? 6 : 0)) * Scale.factor, baseY - 22 * Scale.factor, 0, g);
                    }
                    if (showLeftMarker) {
                        LandScreen.wgButton.drawFrameSimple(0, baseX + (4 - halfWidth * 6) * Scale.factor, baseY - 22 * Scale.factor, 0, g);
                    }
                }
            }
        }
    }
}
