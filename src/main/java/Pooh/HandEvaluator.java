/*
 * Holds static card-hand helpers next to an Action that records a friend status. A card is a byte
 * whose rank is value / 4. sortBytes puts a buffer in ascending order so that rankHand can compare
 * neighbouring ranks and classify the combination. getValue and waitUntil read item counts from
 * LandScreen.playerItems, and waitUntil blocks until a wanted count has arrived.
 */
package Pooh;

public final class HandEvaluator implements Action {
   
 private final FriendEntry target;
 public static int sequence;

 HandEvaluator(FriendEntry target) {
  this.target = target;
 }

 /**
  * Sends the target's friendId together with the current opponent's id, or -1 when no opponent is
  * set.
  */
 public final void execute() {
  if(BattleManager.opponent != null) {
   ItemService.getInstance().setFriendStatus(this.target.friendId, BattleManager.opponent.id);
  } else {
   ItemService.getInstance().setFriendStatus(this.target.friendId, -1);
  }

 }

 /**
  * In-place exchange sort into ascending order. The pair and run tests in rankHand only hold for
  * buffers in this order.
  */
 public static void sortBytes(byte[] buffer) {
  for(int i = 0; i < buffer.length - 1; ++i) {
   for(int j = i + 1; j < buffer.length; ++j) {
    if(buffer[i] > buffer[j]) {
     byte tmp = buffer[i];
     buffer[i] = buffer[j];
     buffer[j] = tmp;
    }
   }
  }

 }

 /**
  * Returns 0 for a single card, 2 for a pair, 3 for a triple, 4 for three consecutive pairs, 5 for
  * four, 6 for four of a kind, 1 for a run of three or more consecutive ranks, and -1 otherwise,
  * including an empty buffer. For example, {0,1,4,5,8,9} has ranks 0,0,1,1,2,2 and returns 4.
  */
 public static byte rankHand(byte[] buffer) {
  boolean allMatch = true;
  if(buffer.length == 1) {
   return 0;
  }

  if(buffer.length == 2 && buffer[0] / 4 == buffer[1] / 4) {
   return 2;
  }

  if(buffer.length == 3 && buffer[0] / 4 == buffer[1] / 4 && buffer[1] / 4 == buffer[2] / 4) {
   return 3;
  }

  int i;
  if(buffer.length == 6) {
   for(i = 1; i < buffer.length; ++i) {
    // Odd positions must repeat the previous rank, and even positions must be one rank higher.
    if(i % 2 == 1 && buffer[i - 1] / 4 != buffer[i] / 4
     || i % 2 == 0 && buffer[i - 1] / 4 != buffer[i] / 4 - 1) {
     allMatch = false;
     break;
    }
   }

   if(allMatch) {
    return 4;
   }
  }

  allMatch = true;
  if(buffer.length == 8) {
   for(i = 1; i < buffer.length; ++i) {
    if(i % 2 == 1 && buffer[i - 1] / 4 != buffer[i] / 4
     || i % 2 == 0 && buffer[i - 1] / 4 != buffer[i] / 4 - 1) {
     allMatch = false;
     break;
    }
   }

   if(allMatch) {
    return 5;
   }
  }

  if(buffer.length == 4 && buffer[0] / 4 == buffer[1] / 4 && buffer[1] / 4 == buffer[2] / 4 && buffer[2] / 4 == buffer[3] / 4) {
   return 6;
  }

  allMatch = true;
  if(buffer.length >= 3) {
   for(i = 1; i < buffer.length; ++i) {
    if(buffer[i - 1] / 4 != buffer[i] / 4 - 1) {
     allMatch = false;
     break;
    }
   }

   // A run whose top rank is 12 is rejected.
   if(buffer[buffer.length - 1] / 4 == 12) {
    allMatch = false;
   }
  } else {
   allMatch = false;
  }

  return allMatch?(byte)1:-1;
 }

 /**
  * Returns the count of the first entry with this itemId, or 0 if there is none.
  */
 public static int getValue(int itemId) {
  for(int idx = 0; idx < LandScreen.playerItems.size(); ++idx) {
   ActionState entry;
   if((entry = (ActionState)LandScreen.playerItems.elementAt(idx)).itemId == itemId) {
    return entry.count;
   }
  }

  return 0;
 }

 /**
  * Runs an ItemTask once, then polls every 20 ms on the calling thread. It returns only after the
  * count reaches minCount, and interruptions are ignored.
  */
 public static void waitUntil(int itemId, int minCount) {
  if(getValue(itemId) < minCount) {
   (new ItemTask(itemId)).execute();

   while(getValue(itemId) < minCount) {
    try {
     Thread.sleep(20L);
    } catch (InterruptedException e) {
    }
   }
  }

 }
}
