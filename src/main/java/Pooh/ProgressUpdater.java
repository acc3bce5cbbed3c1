/*
 * Resets progress, moves the cursor plot to the tile under the sprite, then selects that plot. For
 * example, x 96 with unit 16 gives column 6.
 */
package Pooh;

final class ProgressUpdater implements Action {
 private LandScreen owner;
 private final ConstructionSprite source;

 ProgressUpdater(LandScreen owner, ConstructionSprite source) {
  this.owner = owner;
  this.source = source;
 }

 public final void execute() {
  Globals.config.progress = 0;
  LandScreen.cursorPlot.x = this.source.x / Display2.unit;
  LandScreen.cursorPlot.y = this.source.y / Display2.unit;
  LandScreen.selectPlot(this.owner, this.source);
 }
}
