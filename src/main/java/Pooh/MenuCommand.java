/*
 * Action that sends one ChatProtocol tag. Code 1 sends the off tag while ChatProtocol.playing is
 * set and the on tag otherwise; 2 sends the start tag and 3 the end tag. Any other code sends
 * nothing.
 */
package Pooh;

public final class MenuCommand implements Action {

    private final int action;

    public MenuCommand(int action) {
        this.action = action;
    }

    public final void execute() {
        switch (this.action) {
            case 1:
                if (ChatProtocol.playing) {
                    Network.getInstance().sendAction(ChatProtocol.chatOffTag);
                } else {
                    Network.getInstance().sendAction(ChatProtocol.chatOnTag);
                }
                break;
            case 2:
                Network.getInstance().sendAction(ChatProtocol.startTag);
                break;
            case 3:
                Network.getInstance().sendAction(ChatProtocol.endTag);
        }

    }
}
