/*
 * Action that runs NpcStore.handleCommand with its stored code and no menu.
 */
package Pooh;

final class NpcStoreCommand implements Action {

    private int value;
    public NpcStoreCommand(int action) {
        this.value = action;
    }

    public final void execute() {
        NpcStore.handleCommand(null, value);
    }
}
