/*
 * Sleeps twenty seconds, then, if the owner's client is still connecting, closes its connection,
 * marks the session timed out, clears the connecting and busy flags and shows the timeout alert.
 */
package Pooh;

final class ConnectionTimeoutTask implements Runnable {
   private NetworkTask owner;

   ConnectionTimeoutTask(NetworkTask owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException e) {
         System.out.println("ERROR 1111111111");
      }

      if(this.owner.client.connecting) {
         try {
            Session.getConnection(this.owner.client).close();
         } catch (Exception e) {
            ;
         }

         Session.timedOut = true;
         this.owner.client.connecting = false;
         this.owner.client.busy = false;
         GameCanvas.showAlert(Strings.timeoutMessage);
      }

   }
}
