/*
 * On the ok command an empty field is ignored and the text screen stays; otherwise the text goes
 * to the menu with code 2. After that, as for any other command, the game canvas returns in
 * full-screen mode.
 */
package Pooh;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class TextInputListener implements CommandListener {
   private final Command ok;
   private final TextField mText;

   TextInputListener(Command ok, TextField text) {
      this.ok = ok;
      this.mText = text;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.ok) {
         if(this.mText.getString().equals("")) {
            return;
         }

         Menu.getInstance().submitText((byte)2, this.mText.getString());
      }

      GameCanvas.instance.setFullScreenMode(true);
      Display.getDisplay(Globals.midlet).setCurrent(GameCanvas.instance);
   }
}
