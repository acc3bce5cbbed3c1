package Pooh;

/**
 * Executing adds a menu command with a quantity prompt, carrying a BuyQuantityCommand built from
 * the stored quantity and -1.
 */
final class QuantityAction implements Action {
   private int quantity;

   public QuantityAction(int quantity) {
      this.quantity = quantity;
   }

   @Override
   public final void execute() {
      AutoActionTask.addMenuCommand("Số lượng: ", new BuyQuantityCommand(this.quantity, -1));
   }
}
