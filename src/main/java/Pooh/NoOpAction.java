/*
 * Action whose execute does nothing, for places needing an Action.
 */
package Pooh;

final class NoOpAction implements Action {
   
 public final void execute() {
 }
}
