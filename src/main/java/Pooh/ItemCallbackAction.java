/*
 * Action that makes the wrapped item current in BattleManager by its id.
 */
package Pooh;

final class ItemCallbackAction implements Action {
   private final Drawable2 item;

   ItemCallbackAction(Drawable2 item) {
      this.item = item;
   }

   public final void execute() {
      BattleManager.selectById(this.item.id);
   }
}
