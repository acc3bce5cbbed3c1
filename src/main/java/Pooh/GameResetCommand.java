/*
 * Returns the client to a logged-out state. It sets Globals.state to 8 and drops the pending
 * network request. It resets the session, login data, player context and map focus, and empties
 * the cached lists. Finally it replaces the player and session data with new objects.
 */
package Pooh;

public final class GameResetCommand implements Action {

   public final void execute() {
      Globals.state = 8;
      NetworkDispatcher.getInstance().pending = null;
      Session.getInstance().reset();
      LoginData.getInstance().clear();
      GameCanvas.subScreen = null;
      PlayerContext.current.reset();
      AnimationRegistry.clear();
      // The old player's item list is emptied while it is still reachable, and only when it
      // exists, before a new PlayerSlot replaces that player below.
      if(Globals.player.items != null) {
         Globals.player.items.removeAllElements();
      }

      Display2.focusIndex = -1;
      Display2.focusObject = null;
      Display2.tileSize = 24;

      Session.getInstance().reset();
      LoginData.getInstance().clear();
      LoginData.getInstance().reset();

      IconGridScreen.enabled = false;
      IconGridScreen.state = 0;
      ItemTarget.cachedFriends = null;
      Display2.mapObjects.removeAllElements();
      Globals.player = new PlayerSlot();
      Globals.sessionData = new SessionData();
      GameCanvas.messageQueue.removeAllElements();

      NetworkDispatcher.getInstance().pending = null;

   }
}
