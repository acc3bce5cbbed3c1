package Pooh;

/**
 * Submits a request to buy an item.
 */
final class BuyQuantityCommand implements Action {
   private int type;
   private int amount;

   public BuyQuantityCommand(int type, int amount) {
      this.type = type;
      this.amount = amount;
   }

   /**
    * An amount of -1 takes the count from AutoActionTask.currentPlayerName(), parsed as an
    * integer; a text that is no number keeps -1 and is refused like any count out of range.
    */
   public final void execute() {
      int count = this.amount;
      if(this.amount == -1) {
         try {
            count = Integer.parseInt(AutoActionTask.currentPlayerName());
         } catch (NumberFormatException e) {
         }
      }

      // The range 1 to 99 keeps the count within a byte. Type 31 uses mode 2, all others mode 1.
      if(count > 0 && count < 100) {
         if(this.type == 31) {
            Controller.getInstance().buyItem((short)this.type, (byte)count, 2);
            return;
         }

         Controller.getInstance().buyItem((short)this.type, (byte)count, 1);
         return;
      }

      GameCanvas.showAlert("S\u1ed1 l\u1ea7n mua kh\u00f4ng \u0111\u00fang");
   }
}
