/*
 * Submits the stored state's id through the Network singleton, then returns the canvas to its
 * default dialog.
 */
package Pooh;

final class ConfirmSendAction implements Action {
   private final ActionState state;

   ConfirmSendAction(ActionState state) {
      this.state = state;
   }

   @Override
   public final void execute() {
      Network.getInstance().submit(this.state.id);
      GameCanvas.showDefaultDialog();
   }
}
