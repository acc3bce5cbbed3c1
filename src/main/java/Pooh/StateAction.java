/*
 * Passes the stored ActionState to the static BattleManager.applyState when executed.
 */
package Pooh;

final class StateAction implements Action {
   private BattleManager manager;
   private final ActionState state;

   StateAction(BattleManager manager, ActionState state) {
      this.manager = manager;
      this.state = state;
   }

   @Override
   public final void execute() {
      BattleManager.applyState(this.state);
   }
}
