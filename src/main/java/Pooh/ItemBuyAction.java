/*
 * Opens a confirmation dialog for one item command, whose confirm action is a SendCommandAction
 * carrying the same option, argument and item.
 */
package Pooh;

final class ItemBuyAction implements Action {
   private final ItemInfo item;
   private final int playerId;
   private final int option;
   private final int argument;

   ItemBuyAction(ItemInfo item, int playerId, int option, int argument) {
      this.item = item;
      this.playerId = playerId;
      this.option = option;
      this.argument = argument;
   }

   @Override
   public final void execute() {
      Drawable2 drawable = ImageBank.getDrawable(this.item.itemId);
      // Only the local player's own items prompt, and an item in a special category prompts only
      // for a non-zero option, so option 0 does nothing for it.
      if (this.playerId == Globals.localPlayer.id
         && (!ImageBank.isSpecialCategory(drawable.category) || this.option != 0)) {
         GameCanvas.showOptionDialog(
            Strings.actionPrompts[this.option], new SendCommandAction(this.option, this.argument, this.item)
         );
      }
   }
}
