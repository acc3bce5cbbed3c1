package Pooh;

/**
 * Action that disconnects through BattleManager when executed, then offers to connect again.
 */
final class CleanupTask implements Action {

    public final void execute() {
        BattleManager.disconnect();
        GameCanvas.showOptionDialog(Strings.reconnecting, new ReconnectAction());
    }
}
