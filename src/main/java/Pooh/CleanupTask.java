package Pooh;

/**
 * Action that disconnects through BattleManager when executed.
 */
final class CleanupTask implements Action {

    public final void execute() {
        BattleManager.disconnect();
    }
}
