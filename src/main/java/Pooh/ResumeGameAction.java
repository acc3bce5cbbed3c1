/*
 * Menu action that resumes the game through BattleManager.
 */
package Pooh;

final class ResumeGameAction implements Action {
    public final void execute() {
        BattleManager.resumeGame();
    }
}
