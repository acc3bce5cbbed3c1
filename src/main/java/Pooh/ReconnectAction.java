/*
 * Action that asks the Controller2 singleton to reconnect.
 */
package Pooh;

final class ReconnectAction implements Action {
    public final void execute() {
        Controller2.getInstance().reconnect();
    }
}
