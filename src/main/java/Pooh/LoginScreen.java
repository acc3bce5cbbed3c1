/*
 * Startup screen that shows a loading image while the saved login is restored. onShow sets the
 * frame counter back to 0, and each tick call adds one to it; what tick does depends on that
 * count. At frame 0 it stops a running battle. At frame 52 it reads the avlogin record into
 * LoginData, throws away stored data from another version and passes command 0 to LoginData when a
 * remembered name and password exist. Commands 50 and 51 choose server option 0 or 1 directly.
 */
package Pooh;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends Layout {

    public static LoginScreen instance;
    /**
     * Counts tick calls since onShow; it starts at 20 until the first onShow sets it to 0.
     */
    private static int frameCounter = 20;
    private static Image loadingImage;

    static {
        // If either load throws an IOException, the error is dropped and that field keeps its old
        // value; a null loadingImage makes paint use the background instead.
        try {
            loadingImage = Image.createImage("/Studio/lgHP.png");
            Layout.background = Image.createImage(GameCanvas.loadDataStrings()[3]);
        } catch (IOException ex) {
        }
    }

    public static LoginScreen getInstance() {
        if (LoginScreen.instance == null) return LoginScreen.instance = new LoginScreen();
        return LoginScreen.instance;
    }

    public final void onShow() {
        IconGridScreen.enabled = false;
        LoginScreen.frameCounter = 0;
        // While IconGridScreen.state is nonzero, the background is shown in place of the loading
        // image.
        if (IconGridScreen.state != 0) {
            LoginScreen.loadingImage = Layout.background;
        }
        super.onShow();
        Navigator.reset();
        NpcStore.handleCommand(null, 4);
    }

    public final void onCommand(final int command, final int id) {
        switch (command) {
            case 50: {
                LoginScreen.selectOption(0);
                break;
            }
            case 51: {
                LoginScreen.selectOption(1);
                break;
            }
        }
    }

    /**
     * Timeline: at frame 0 a running battle is stopped, frames below 40 paint the loading image
     * (the background once it is dropped), and frame 52 reads the stored login once.
     */
    public final void tick() {
        // After frame 51, a nonzero state is reset only when it equals 2; when the state is 0, the
        // record is read only on frame 52, which happens once.
        if (LoginScreen.frameCounter > 51) {
            if (IconGridScreen.state != 0) {
                if (IconGridScreen.state == 2) {
                    BattleManager.getInstance().stop();
                    LoginScreen.loadingImage = null;
                    IconGridScreen.state = 0;
                    Renderer.reset();
                }
            } else if (LoginScreen.frameCounter == 52) {
                final LoginData loginData = LoginData.getInstance();
                final DataInputStream stream;
                // With a null stream nothing is read, but the profile reload and the avatar step
                // below still run.
                if ((stream = ImageBank.openRecord("avlogin")) != null) {
                    // If the first readUTF fails, the version stays empty, so a failed read also
                    // counts as another version and clears all stored data.
                    String version = "";
                    try {
                        version = stream.readUTF();
                        loginData.mode = stream.readByte();
                        loginData.server = stream.readUTF();
                        // The username and password are present only when the stored remember flag
                        // is true, so the reads that follow depend on this flag to stay aligned
                        // with the record.
                        if (loginData.remember = stream.readBoolean()) {
                            loginData.usernameField.setText(stream.readUTF());
                            loginData.passwordField.setText(stream.readUTF());
                        }
                        LoginData.userId = stream.readInt();
                        LoginData.avatarSet = stream.readBoolean();
                        stream.close();
                    } catch (Exception ex) {
                        ImageBank.deleteRecord("avlogin");
                    }
                    if (!LoginData.avatarSet) {
                        ImageBank.deleteRecord("avatarSV");
                    }
                    // stored data from another version is discarded
                    if (!"2.5.0".equals(version)) {
                        ImageBank.clearAll();
                    }
                    // Both fields must be non-empty before command 0 is passed to LoginData.
                    if (loginData.remember && !loginData.usernameField.text.equals("") && !loginData.passwordField.text.equals("")) {
                        loginData.onCommand(0, 0);
                    }
                }
                Profile.getInstance().reload();
                // If avatarSet is still false here, it is set to true, the avatarSV record is
                // dropped and server option 0 is chosen, just as command 50 would do.
                if (!LoginData.avatarSet) {
                    LoginData.avatarSet = true;
                    ImageBank.deleteRecord("avatarSV");
                    ImageBank.flush();
                    LoginScreen.selectOption(0);
                } else {
                    ImageBank.flush();
                    LoginData.getInstance().clear();
                    // The save is skipped while the selection screen is the current screen.
                    if (SelectionScreen.getInstance() != GameCanvas.currentScreen) {
                        LoginData.getInstance().save();
                    }
                    LoginScreen.loadingImage = null;
                }
            }
        } else if (IconGridScreen.state != 0 && LoginScreen.frameCounter == 0) {
            BattleManager.getInstance().stop();
            LoginScreen.loadingImage = null;
            IconGridScreen.state = 0;
            Renderer.reset();
        }
        ++LoginScreen.frameCounter;
    }

    private static void selectOption(final int option) {
        GameCanvas.showDefaultDialog();
        // Stores the option in the profile's server setting, then clears and saves the login data;
        // setting loadingImage to null makes paint show the background.
        Profile.getInstance().settings[Profile.SERVER_SET] = option;
        Profile.getInstance().select(0);
        LoginData.getInstance().clear();
        LoginData.getInstance().save();
        LoginScreen.loadingImage = null;
    }

    public final void paint(final Graphics graphics) {
        Painter.drawBackground(0, 0, GameCanvas.screenWidth, GameCanvas.instance.getHeight(), 0, graphics);
        // Both images are drawn with anchor 3, centred on the middle of the screen.
        if (LoginScreen.frameCounter < 40 && LoginScreen.loadingImage != null) {
            graphics.drawImage(LoginScreen.loadingImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            return;
        }
        graphics.drawImage(Layout.background, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }
}
