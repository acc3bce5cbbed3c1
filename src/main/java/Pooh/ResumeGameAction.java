package Pooh;

final class ResumeGameAction implements Action {
    public final void run() {
        // Lets a menu item resume the game through BattleManager.
        BattleManager.resumeGame();
    }
}
