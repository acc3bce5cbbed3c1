/*
 * Receives match packets through the PacketHandler3 chain and applies them to MatchScreen and the
 * RoundManager singleton. Every packet starts with room and table bytes, and packets for another
 * session are dropped. The packet type then selects a body layout: deal, round result, turn
 * change, reset with an optional hand, seat update, kick, or text message. initialize must run
 * first so that the handler is linked into the chain.
 */
package Pooh;

import java.util.Vector;

public final class MessageHandler extends PacketWriter implements ResultListener {
   
 private static MessageHandler instance = new MessageHandler();

 public static void initialize() {
  MatchScreen.maxPlayers = 4;
  RoundState.activeState = RoundState.idleState;
  Fonts.register(0, RoundManager.getInstance());
  // Links this singleton as the next handler after PacketHandler3.instance.
  PacketHandler3.instance.next = MessageHandler.instance;
 }

 public final void onResult(PacketBuffer packet) {
  try {
   byte room = packet.inStream.readByte();
   byte table = packet.inStream.readByte();
   // The room and table bytes are consumed before the type check, so every body read below starts
   // after them.
   if(!MatchScreen.isSameSession(room, table)) {
    return;
   }

   switch(packet.type) {
   default:
    return;
   case 20:
    byte playerId20 = packet.inStream.readByte();
    Vector receivedHand = new Vector();
    
    // A deal always carries 13 card bytes, wrapped as AnimFrame entries.
    for(int idx = 0; idx < 13; ++idx) {
     receivedHand.addElement(new AnimFrame(packet.inStream.readByte()));
    }

    int sortMode = packet.inStream.readInt();
    GameCanvas.closePopup();
    MatchScreen.clearAllReady();
    RoundManager.getInstance().setRound(sortMode, playerId20, receivedHand);
    NetworkClient client20 = NetworkClient.getInstance();

    // Acknowledges the deal by sending 53. A send failure is ignored, and flush still runs.
    try {
     client20.send((byte)53);
    } catch (Exception e) {
    }

    client20.flush();
    return;
   case 21:
   	
    int winnerId21 = packet.inStream.readInt();
    byte cardCount = packet.inStream.readByte();
    byte[] winningCards = new byte[cardCount];
    
    for(int idx = 0; idx < cardCount; ++idx) {
     winningCards[idx] = packet.inStream.readByte();
    }

    int payout = packet.inStream.readInt();
    // Marks the match ended before the result is stored and the screen refreshed.
    MatchScreen.ended = true;
    RoundManager.getInstance().setRound(winnerId21, winningCards, payout);
    RoundManager.getInstance().refresh();
    return;
   case 49:
    
    int playerId49 = packet.inStream.readInt();
    int roundId49 = packet.inStream.readInt();
    boolean flag49 = packet.inStream.readBoolean();
    RoundManager match49 = RoundManager.getInstance();
    // The boolean starts a new trick: it clears the selection here and the played entries and
    // selected cards below.
    if(flag49) {
     MatchScreen.clearSelection();
    }

    PlayerSlot player49 = MatchScreen.findPlayer(playerId49);
    String message49;
    if(player49.title.equals("")) {
     message49 = Strings.turnMessageNoTitle;
    } else {
     message49 = Strings.turnMessageTitled;
    }

    MatchScreen.showPopup(message49, 60, player49.menuId);
    // The second int becomes the player whose turn it is.
    match49.turnPlayerId = roundId49;
    if(flag49) {
     match49.entries = new Vector();
     match49.selectedIndex = -1;
     match49.selectedCards = new byte[0];
    }

    // On the local player's turn, the third command is skip while no cards are selected and play
    // otherwise. On other turns there is no third command.
    if(match49.turnPlayerId == Globals.config.menuId) {
     if(match49.getSelectedCards().length == 0) {
      match49.thirdCommand = match49.skipCommand;
     } else {
      match49.thirdCommand = MatchScreen.playCommand;
     }
    } else {
     match49.thirdCommand = null;
    }

    // The deadline is absolute time, so with turnSeconds 20 it lies 20000 ms from now.
    MatchScreen.turnDeadline = System.currentTimeMillis() + MatchScreen.turnSeconds * 1000;
    return;
   case 50:
    RoundManager.getInstance().waiting = false;
    
    RoundManager.getInstance();
    RoundManager.reset();
    
    // The hand is optional: it is read only if bytes remain after the header.
    if(packet.inStream.available() > 0) {

     int playerId = packet.inStream.readInt();
     byte[] hand = new byte[packet.inStream.readByte()];

     for(int idx = 0; idx < hand.length; ++idx) {
      hand[idx] = packet.inStream.readByte();
     }

     RoundManager.getInstance().setRound(playerId, hand);
    }

    return;
   case 51:
    
    int seat51 = packet.inStream.readInt();
    byte state51 = packet.inStream.readByte();
    int countA51 = packet.inStream.readInt();
    int countB51 = packet.inStream.readInt();
    RoundManager.getInstance();
    RoundManager.apply(seat51, state51, countA51, countB51);
    return;
   case 53:
    
    int playerId53 = packet.inStream.readInt();
    byte[] data53 = new byte[13];

    try {
     for(int idx = 0; idx < 13; ++idx) {
      data53[idx] = packet.inStream.readByte();
     }
    } catch (Exception e) {
     data53 = null;
    }

    GameCanvas.closePopup();
    RoundManager.getInstance();
    RoundManager.reset();

    if(data53 != null) {
     RoundManager.getInstance().setRound(playerId53, data53);
    }

    MatchScreen.showBubble(playerId53, Strings.kickedMessage);
    break;
   case 54:
    String message54 = packet.inStream.readUTF();
    MatchScreen match54 = RoundManager.getInstance();
    // Shows the server text and hands the turn to the local player.
    MatchScreen.showPopup(message54, 100, Globals.config.menuId);
    match54.turnPlayerId = Globals.config.menuId;
    return;
   }

  } catch (Exception e) {
  }
 }
}
