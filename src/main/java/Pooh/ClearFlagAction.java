/*
 * Action that sets its PlayerContext's pending value back to 0 when executed.
 */
package Pooh;

final class ClearFlagAction implements Action {

    private PlayerContext owner;

    ClearFlagAction(final PlayerContext owner) {
        this.owner = owner;
    }

    public final void execute() {
        this.owner.pending = 0;
    }
}
