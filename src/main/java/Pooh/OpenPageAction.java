/*
 * Opens a named menu page in mode 4, first showing a connecting alert and connecting when the
 * session is disconnected, else the default dialog.
 */
package Pooh;

final class OpenPageAction implements Action {
   private final String pageName;

   OpenPageAction(String pageName) {
      this.pageName = pageName;
   }

   public final void execute() {
      if (!Session.getInstance().connected) {
         GameCanvas.showAlert(Strings.connectingText);
         GameCanvas.connect();
      } else {
         GameCanvas.showDefaultDialog();
      }

      Menu.getInstance().open((byte)4, this.pageName);
   }
}
