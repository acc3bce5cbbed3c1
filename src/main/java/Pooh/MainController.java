/*
 * Static entry points that turn server requests into UI: alerts, dialogs, option lists, prompts
 * and a text-entry form. handleEvent reacts to an event code by installing a packet handler and
 * choosing the next screen, battle step or menu. It reads the previous code from Globals.lastEvent
 * before storing the new one, so its branches depend on the order events arrive. openDialog sets
 * isActive, and handleEvent clears it.
 */
package Pooh;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MainController {
    public static boolean isActive;

    public static void showMessage(String message) {
        GameCanvas.showAlert(message);
    }

    /**
     * Restores the local player from the account's saved state and resets state. It plays default
     * music when activeBattle is -1 and otherwise continues the battle. Finally it empties both
     * image caches.
     */
    public static void resetGame() {
        Globals.localPlayer.restore(LoginData.getInstance().account.savedState);
        StateReset.apply();
        if (ImageBank.activeBattle == -1) {
            MusicPlayer.getInstance().playDefault();
        } else {
            BattleManager.getInstance().continueBattle();
        }

        MusicPlayer.getInstance().setPlayer(Globals.localPlayer.id);
        ImageBank.imageCache = new Hashtable();
        ImageBank.spriteCache = new Hashtable();
    }

    /**
     * Accept runs AcceptDialogAction(title) and Cancel does nothing. isActive stays true until an event
     * arrives after event 9.
     */
    public static void openDialog(String message, String title) {
        AcceptDialogAction accept = new AcceptDialogAction(title);
        Vector vector;
        (vector = new Vector()).addElement(new MenuEntry(Strings.acceptLabel, accept));
        vector.addElement(new MenuEntry(Strings.cancelLabel, new NoOpAction()));
        GameCanvas.dialogs.setVisible(false);
        GameCanvas.showDialog(message, vector);
        isActive = true;
    }

    public static void showText(String text, boolean isDialog) {
        if (isDialog) {
            GameCanvas.showInfoDialog(text, new InfoDialogAction());
        } else {
            GameCanvas.showAlert(text);
        }
    }

    public static void handleEvent(byte event) {
        if (Globals.lastEvent == 9) {
            isActive = false;
        }

        System.out.println(new StringBuffer().append("doGetHandler: ").append(event).append("    ").append(BattleManager.stageIndex).toString());
        // With no dispatcher handler no event acts, yet lastEvent is still updated below.
        if (NetworkDispatcher.getInstance().handler != null) {
            switch (event) {
                case 3:
                    PacketHandler3.install();
                    BattleManager.getInstance();
                    BattleManager.end();
                    break;
                // Event 8 marks the battle ready, then takes the first case that applies. A
                // pending menu opens once and is cleared to -1. A set stage plays track 57 plus
                // the stage index, so stage 2 plays 59, and sets player state 4; the tutorial
                // starts only while loading on track 57. Otherwise the battle continues.
                case 8:
                    BattleManager.getInstance().ready = true;
                    StateReset.apply();
                    if (BattleManager.pendingMenu != -1) {
                        Menu.getInstance().open(BattleManager.pendingMenu);
                        BattleManager.pendingMenu = -1;
                        break;
                    }

                    if (BattleManager.stageIndex != -1) {
                        GameCanvas.mapScene.playTrack(57 + BattleManager.stageIndex);
                        if (GameCanvas.isLoading && Display2.currentTrack == 57) {
                            (GameCanvas.transition = new TutorialScreen()).start(BattleManager.tutorialData);
                        }

                        Globals.localPlayer.state = 4;
                        GameCanvas.closePopup();
                        break;
                    }

                    BattleManager.getInstance().continueBattle();
                    GameCanvas.closePopup();
                    break;
                // Event 9 with a pending dialog only resets the dialog result, and with the icon
                // grid enabled it closes the grid. Otherwise the previous event decides. After 12
                // it sets next screen 24 and opens the return screen. After 3 it resets the
                // renderer first. After any other event it restarts the stage, opens a pending
                // screen once, or, if the battle is ready, opens the zone's screen.
                case 9:
                    PacketHandler.register();
                    if (Display2.pendingDialog == -1) {
                        if (!IconGridScreen.enabled) {
                            if (Globals.lastEvent == 12) {
                                Display2.nextScreen = 24;
                                Display2.nextScreenParam = -1;
                                Network.getInstance().openScreen(BattleManager.returnScreen, -1);
                            } else if (Globals.lastEvent == 3) {
                                Renderer.reset();
                                Network.getInstance().openScreen(BattleManager.returnScreen, -1);
                            } else {
                                BattleManager battle;
                                if (BattleManager.stageIndex != -1) {
                                    BattleManager.getInstance();
                                    BattleManager.restart();
                                } else if (BattleManager.pendingScreen != -1) {
                                    GameCanvas.showDefaultDialog();
                                    Network.getInstance().openScreen(BattleManager.pendingScreen, -1);
                                    BattleManager.pendingScreen = -1;
                                } else if ((battle = BattleManager.getInstance()).ready) {
                                    battle.ready = true;
                                    GameCanvas.showDefaultDialog();
                                    if (GameState.getInstance().zoneIndex == 2) {
                                        Menu.getInstance().show((byte) -1);
                                    } else {
                                        // Screen per zone index, used for every zone but 2: zone 3
                                        // opens screen 9. zoneIndex must be 0 to 6.
                                        byte[] screenIds = new byte[] { 0, 13, 20, 9, 23, 11, 17 };
                                        Network.getInstance().openScreen(screenIds[GameState.getInstance().zoneIndex], -1);
                                    }
                                }
                            }
                        } else {
                            Renderer.reset();
                            IconGridScreen.getInstance().close();
                            GameCanvas.closePopup();
                        }
                    } else {
                        Display2.dialogResult = -1;
                    }
                    break;
                // Event 10 makes the land handler current, creating it once. With no current land
                // it sends a type 51 request with the land data. With no stored items it reloads.
                // Otherwise it opens screen 25 and loads the local player's land.
                case 10:
                    if (LandSceneHandler.instance == null) {
                        LandSceneHandler.instance = new LandSceneHandler();
                    }

                    NetworkDispatcher.getInstance().handler = LandSceneHandler.instance;
                    if (AnimationRegistry.currentLand == -1) {
                        Controller controller;
                        (controller = Controller.getInstance()).setType((byte) 51);
                        controller.setData(ImageBank.landData);
                        controller.send();
                    } else if (LandScreen.storedItems == null) {
                        Controller.getInstance().reload();
                    } else {
                        Network.getInstance().openScreen(25, 0);
                        LandScreen.loadAssets();
                        LandScreen.getInstance().load(Globals.localPlayer.id, false);
                    }
                    break;
                // Event 11 registers the server message handler, clears the current track and
                // opens screen 21. Music 0 plays only when pendingMusic isn't -1.
                case 11:
                    ServerMessageHandler.register();
                    Display2.currentTrack = -1;
                    Network.getInstance().openScreen(21, 0);
                    if (BattleManager.pendingMusic != -1) {
                        GameCanvas.showDefaultDialog();
                        MusicPlayer.getInstance().play(0);
                    }
                    break;
                // Event 12 makes the menu handler current, creating it once, and sends a type 1
                // menu request.
                case 12:
                    if (MenuSceneHandler.instance == null) {
                        MenuSceneHandler.instance = new MenuSceneHandler();
                    }

                    NetworkDispatcher.getInstance().handler = MenuSceneHandler.instance;
                    Menu menu = Menu.getInstance();
                    GameCanvas.showDefaultDialog();
                    menu.setType((byte) 1);
                    menu.send();
                    break;
            }
        }

        // Stored after the switch so that every branch above still sees the previous event.
        Globals.lastEvent = event;
    }

    /**
     * Each name becomes an entry whose action carries its position with level and index. The list
     * opens on entry 0 after any sub-screen and popup are closed.
     */
    public static void showOptions(int level, byte index, String[] names) {
        if (GameCanvas.subScreen != null) {
            GameCanvas.subScreen = null;
        }

        GameCanvas.closePopup();
        Vector vector = new Vector();

        for (int i = 0; i < names.length; ++i) {
            vector.addElement(new MenuEntry(names[i], new OptionSelectAction(i, level, index)));
        }

        ScrollMenu.getInstance().showList(vector, 0);
    }

    /**
     * The server's text entry: an LCDUI form with one field, whose OK sends the text (TextInputListener).
     */
    public static void showTextInput(String title, String label, int maxLength) {
        Form form = new Form(title);
        TextField field = new TextField(label, "", maxLength, TextField.ANY);
        form.append(field);
        Command ok = new Command(Strings.confirmLabel, Command.OK, 1);
        form.addCommand(ok);
        form.addCommand(new Command(Strings.backLabel, Command.BACK, 2));
        form.setCommandListener(new TextInputListener(ok, field));
        Display.getDisplay(Globals.midlet).setCurrent(form);
    }

    /**
     * Mode 0 asks with an option dialog whose action carries promptId; any other mode only shows
     * an alert.
     */
    public static void showPrompt(byte promptId, byte mode, String message) {
        if (mode == 0) {
            GameCanvas.showOptionDialog(message, new PromptConfirmAction(promptId));
        } else {
            GameCanvas.showAlert(message);
        }

    }
}
