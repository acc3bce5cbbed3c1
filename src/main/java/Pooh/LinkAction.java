/*
 * Action that opens its stored url through Globals.openUrl.
 */
package Pooh;

final class LinkAction
implements Action {
    private final String url;

    LinkAction(String string) {
        this.url = string;
    }

    public final void execute() {
        Globals.openUrl(this.url);
    }
}
