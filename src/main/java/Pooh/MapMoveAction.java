/*
 * Shows a message box with a prompt built by ChatConfig.decode from a fixed code array, passing a
 * MapMoveCommand for the stored tile and kind as its callback, with 1 as the last argument.
 */
package Pooh;

final class MapMoveAction implements Action {
   private int tileX;
   private int tileY;
   private int kind;

   public MapMoveAction(int tileX, int tileY, int kind) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.kind = kind;
   }

   @Override
   public final void execute() {
      GameCanvas.messageBox
         .showWithCallback(
            ChatConfig.decode(new int[]{45, 71, 7820, 79, -1, 82, 7856, -1, 75, 399, 7874, 77, 70, 25}),
            new MapMoveCommand(this.tileX, this.tileY, this.kind),
            1
         );
   }
}
