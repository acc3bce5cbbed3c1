/*
 * Action that hands its stored index to ItemService.process when executed.
 */
package Pooh;

final class IndexedAction implements Action {
   
 private final int value;

 IndexedAction(int index) {
  this.value = index;
 }

 public final void execute() {
  ItemService.getInstance().process(this.value);
 }
}
