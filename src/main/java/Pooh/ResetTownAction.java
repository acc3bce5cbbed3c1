/*
 * Resets the town through the controller with arguments 0 and -1.
 */
package Pooh;

final class ResetTownAction implements Action {

    public final void execute() {
        Controller.getInstance().resetTown(0, -1);
    }
}
