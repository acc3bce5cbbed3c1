/*
 * Action that asks the Menu to select the NPC with the stored id.
 */
package Pooh;

final class ItemIdCommand implements Action {

   private int id;
   public ItemIdCommand(int itemID) {
      this.id = itemID;
   }

    public final void execute() {
        Menu.getInstance().selectNpc(id);
    }
}
