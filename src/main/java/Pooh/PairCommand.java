/*
 * Action that passes its stored command and value pair to Globals.runCommand when executed.
 */
package Pooh;

final class PairCommand implements Action {

    private final String command;
    private final String value;

    PairCommand(String command, String value) {
        this.command = command;
        this.value = value;
    }

    public final void execute() {
        Globals.runCommand(this.command, this.value);
    }
}
