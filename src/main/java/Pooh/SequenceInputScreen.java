/*
 * Runs a fishing screen over BattleManager's scene. Choosing a tile turns the player by the next
 * tile, moves them there and sends action 86. Soft key code 0 sends action 82, 1 cancels, and 2
 * also restores the player and returns to BattleManager. When startSequence starts a bite on the
 * local player's rope, it builds one image per expected key and an input array of equal length.
 * update, processKeys and paintScreen then show the current image, record the number keys, fill in
 * 0 for late steps and send the array once full. The sequenceHolder rope's attacking and hanging
 * flags decide whether keys go to the sequence or to BattleManager.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SequenceInputScreen extends Layout {

    /**
     * Single shared screen, created by the first getInstance call.
     */
    private static SequenceInputScreen instance;
    public Image backImage;
    public SpriteSheet sprite;
    /**
     * Rope whose attacking and hanging flags gate the key sequence. Its second-to-last point
     * places the key image, and resetPlayer removes it from BattleManager.ropes.
     */
    Rope sequenceHolder = new Rope();
    /**
     * tabOne, tabTwo and tabThree carry codes 0, 2 and 1, the same codes onCommand switches on.
     */
    MenuEntry tabOne;
    MenuEntry tabTwo;
    MenuEntry tabThree;
    // Soft keys asked for by the fishing messages; update() puts them on the left, right and
    // centre keys.
    MenuEntry currentTab;
    MenuEntry selectedTab;
    MenuEntry centerCommand;
    /**
     * Where the current key image is drawn; frameY is multiplied by Layout.scale when painted and
     * frameX is not.
     */
    private int frameX;
    private int frameY;
    private Image[] frames;
    /**
     * Count of keys entered. It indexes both inputSequence and frames, and can pass their length
     * once the sequence is complete.
     */
    private int frameIndex = 0;
    private byte[] inputSequence;
    /**
     * Time of the last key, or of the start of the sequence; both the step timeout and the 50 ms
     * frame colour are measured from it.
     */
    private long lastInputTime;
    /**
     * Update ticks left before the rope switches to mode 1 while the player is in state 2; it is
     * set to 2 at the start and after keys outside that state.
     */
    private int remainingWait;
    // Milliseconds allowed per key of the sequence (91); a late key is recorded as 0.
    private int stepTimeout = 2000;

    @SuppressWarnings("unused")
	private int screenY;
    private int screenHeight;

    public static SequenceInputScreen getInstance() {
        if (instance == null) {
            return instance = new SequenceInputScreen();
        } else {
            return instance;
        }
    }

    /**
     * Code 0 refreshes BattleManager unless the player is in state 2 or 13, sends action 82 with
     * an update, and queues the main-menu and select commands. Code 1 cancels the action. Code 2
     * also restores the player and shows BattleManager.
     */
    public final void onCommand(int command, int param) {
        Network network;
        switch (command) {
            case 0:
                if (((PlayerSlot) Globals.player).state != 2 && ((PlayerSlot) Globals.player).state != 13) {
                    BattleManager.getInstance().refresh();
                }

                GameCanvas.showDefaultDialog();
                (network = Network.getInstance()).sendAction((byte) 82);
                network.sendUpdate();
                this.leftCommand = BattleManager.getInstance().mainMenuCommand;
                this.centerCommand = BattleManager.getInstance().selectCommand;
                break;
            case 1:
                (Network.getInstance()).cancelAction();
                GameCanvas.showDefaultDialog();
                break;
            case 2:
                this.resetPlayer();
                (Network.getInstance()).cancelAction();
                BattleManager.getInstance().show();
                break;
        }
    }

    /**
     * The fishing bundle is loaded, read for the back image and the scaled 14 by 14 sprite, then
     * released. The cast key starts on the left.
     */
    public SequenceInputScreen() {
        this.tabOne = new MenuEntry(Strings.castText, 0);
        this.tabThree = new MenuEntry(Strings.stopText, 1);
        this.tabTwo = new MenuEntry(Strings.closeText, 2);
        this.leftCommand = this.tabOne;
        ImageBundle.load(Strings.fishingBundle);
        this.backImage = ImageBundle.loadImage("cucphao");
        this.sprite = SpriteSheet.load("ca", 14 * Layout.scale, 14 * Layout.scale);
        ImageBundle.release();
    }

    /**
     * Moves the player 18 pixels left when facing 0, else right, and 10 lower in y. It then
     * recentres the camera, drops the rope from BattleManager.ropes and refreshes.
     */
    private void resetPlayer() {
        Globals.player.resetPose();
        if (((PlayerSlot) Globals.player).direction == 0) {
            ((PlayerSlot) Globals.player).x -= 18;
        } else {
            ((PlayerSlot) Globals.player).x += 18;
        }

        Globals.player.y -= 10;
        Camera.recenter(GameCanvas.screenWidth / 10);
        BattleManager.ropes.removeElement(this.sequenceHolder);
        BattleManager.getInstance().refresh();
    }

    public final boolean onTileSelected(int x, int y) {
        // Three quarters of the screen height, capped at the height minus 70 scaled pixels. For
        // example, 200 high at scale 1 gives 150, which is capped to 130.
        this.screenHeight = GameCanvas.screenHeight - GameCanvas.screenHeight / 4;
        if (this.screenHeight > GameCanvas.screenHeight - 70 * Layout.scale) {
            this.screenHeight = GameCanvas.screenHeight - 70 * Layout.scale;
        }

        this.screenY = 60;
        if (this.screenY < (GameCanvas.screenWidth - Display2.mapWidth * 24) / 2 + 50 * Layout.scale) {
            this.screenY = (GameCanvas.screenWidth - Display2.mapWidth * 24) / 2 + 50 * Layout.scale;
        }

        this.frameIndex = 0;
        int idx = Display2.tileIndex(x, y);
        // The tile after the chosen one sets the facing. Unless it is 100, 16 or 13, the player
        // faces Config.facingRight; otherwise direction becomes 0 and screenY is mirrored across
        // the width.
        if (Display2.tiles[idx + 1] != 100 && Display2.tiles[idx + 1] != 16 && Display2.tiles[idx + 1] != 13) {
            ((PlayerSlot) Globals.player).direction = Config.facingRight;
        } else {
            ((PlayerSlot) Globals.player).direction = 0;
            this.screenY = GameCanvas.screenWidth - this.screenY;
        }

        Globals.player.moveTo(x, y);
        // The wait shows before the request: the reply (86) closes it, and may come at once.
        GameCanvas.showDefaultDialog();
        Network network;
        (network = Network.getInstance()).sendAction((byte) 86);
        network.sendUpdate();
        this.rightCommand = this.tabTwo;
        GameCanvas.clearKeyHeld();
        return true;
    }

    public final void update() {
        BattleManager.getInstance().update();
        if (this.currentTab != null) {
            this.leftCommand = this.currentTab;
            this.currentTab = null;
        }
        if (this.selectedTab != null) {
            this.rightCommand = this.selectedTab;
            this.selectedTab = null;
        }
        if (this.centerCommand != null) {
            this.thirdCommand = this.centerCommand;
            this.centerCommand = null;
        }
        // During an active sequence that is not hanging, a key not entered within stepTimeout ms
        // of the last is recorded as 0, which also restarts the timer.
        if (this.sequenceHolder.attacking && !this.sequenceHolder.hanging) {
            if (this.frameIndex < this.inputSequence.length) {
                if (System.currentTimeMillis() - this.lastInputTime > this.stepTimeout) {
                    recordInput(0);
                }
            }

            // In state 2, remainingWait drops once per update. Once it goes below zero it stays at
            // 0, so mode 1 is set again on every later update.
            if (((PlayerSlot) Globals.player).state == 2) {
                --this.remainingWait;
                if (this.remainingWait < 0) {
                    this.remainingWait = 0;
                    this.sequenceHolder.setMode(1);
                }
            }
        }

        // The keys of the sequence and the soft keys, unless the item grid is open over it.
        if (GameCanvas.currentScreen == this) {
            super.update();
        }
    }

    /**
     * Drops the key sequence of the last bite: its images and the keys entered.
     */
    public final void clear() {
        this.frames = null;
        this.inputSequence = new byte[0];
        this.frameIndex = 0;
        this.remainingWait = 0;
        this.thirdCommand = null;
    }

    public final void onKeyPressed(int key) {
        this.onKey(key);
    }

    /**
     * While the sequence is active, only the number keys 2, 4, 6 and 8 (codes 50 to 56) are kept,
     * as keyPressedFlags[key - 48]; other keys are dropped. Otherwise every key goes to
     * BattleManager.
     */
    public final void onKey(int key) {
        if (this.sequenceHolder.attacking && !this.sequenceHolder.hanging) {
            switch (key) {
                case 50:
                case 52:
                case 54:
                case 56:
                    GameCanvas.keyPressedFlags[key - 48] = true;
                    break;
            }
        } else {
            BattleManager.getInstance().onKey(key);
        }

    }

    /**
     * At most one key counts per call, checked in the order 2, 4, 6, 8 and recorded as 2, 1, 3 and
     * 4.
     */
    public final void processKeys() {
        if (this.sequenceHolder.attacking && !this.sequenceHolder.hanging) {
            if (GameCanvas.isKeyPressed(2)) {
                recordInput(2);
            } else if (GameCanvas.isKeyPressed(4)) {
                recordInput(1);
            } else if (GameCanvas.isKeyPressed(6)) {
                recordInput(3);
            } else if (GameCanvas.isKeyPressed(8)) {
                recordInput(4);
            }
        }

        super.processKeys();
    }

    /**
     * Stores the value at frameIndex when in range and always advances; outside state 2 the rope
     * returns to mode 0 with two ticks of wait. Once frameIndex reaches the length, the rope
     * hangs, a wait dialog shows and the array goes to Network.sendSequence. For example, three
     * images take three keys.
     */
    private void recordInput(int key) {
        this.lastInputTime = System.currentTimeMillis();
        if (this.frameIndex < this.inputSequence.length) {
            this.inputSequence[this.frameIndex] = (byte) key;
        }

        ++this.frameIndex;
        if (((PlayerSlot) Globals.player).state != 2) {
            this.sequenceHolder.setMode(0);
            this.remainingWait = 2;
        }

        if (this.frameIndex >= this.inputSequence.length) {
            this.sequenceHolder.setMode(0);
            this.sequenceHolder.hanging = true;
            GameCanvas.showDefaultDialog();
            Network.getInstance().sendSequence(this.inputSequence);
        }

    }

    public final void paintScreen(Graphics g) {
        BattleManager.getInstance().paintScene(g);
        if (this.sequenceHolder.attacking && !this.sequenceHolder.hanging) {
            GameCanvas.applyClip(g);
            // Drawing now uses world coordinates, offset by the camera.
            g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
            g.setColor(8575990);
            // The image sits on a rounded rectangle one pixel larger on each side. It takes one
            // colour within 50 ms of the last key and another after. Nothing is drawn once
            // frameIndex passes the last image.
            if (this.frames != null && this.frameIndex < this.frames.length) {
                if (System.currentTimeMillis() - this.lastInputTime > 50L) {
                    g.setColor(1423411);
                } else {
                    g.setColor(15612731);
                }

                g.fillRoundRect(this.frameX - 1, this.frameY * Layout.scale - 1, this.frames[this.frameIndex].getWidth() + 2, this.frames[this.frameIndex].getHeight() + 2, 5, 5);
                g.drawImage(this.frames[this.frameIndex], this.frameX, this.frameY * Layout.scale, 0);
            }
        }

        super.paintScreen(g);
    }

    /**
     * Acts only on a rope owned by npcId that has a non-zero stage, whose owner is in state 13 or
     * 2 and that is not yet attacking. It then starts the attack, sets the owner to state 2 and
     * stores swingCount. Any xpTextPtr except -1 shows the hooked text. For the local player, a
     * positive xpTextPtr becomes the step timeout, and 0 or -1 gives 2000 ms.
     */
    public final void startSequence(int npcId, int swingCount, short xpTextPtr, byte[][] img) {
        Rope holder;
        if ((holder = findHolderByNpc(npcId)) != null) {
            if (holder.stage != 0) {
                if (((PlayerSlot) holder.owner).state == 13 || ((PlayerSlot) holder.owner).state == 2) {
                    if (!holder.attacking) {
                        holder.attacking = true;
                        holder.setMode(0);
                        ((PlayerSlot) holder.owner).state = 2;
                        holder.swingCount = swingCount;
                        if (xpTextPtr != -1) {
                            GameCanvas.addTextEffect(Strings.hookedText, ((PlayerSlot) holder.owner).x, holder.owner.y - 60, 1, -1);
                        }

                        if (npcId == Globals.player.id) {
                            this.lastInputTime = System.currentTimeMillis();
                            this.stepTimeout = xpTextPtr > 0 ? xpTextPtr : 2000;
                            this.frameIndex = 0;
                            this.remainingWait = 2;
                            Image[] images = new Image[img.length];
                            this.inputSequence = new byte[img.length];

                            // Painting runs on another thread: the images are made before they are shown.
                            for (int i = 0; i < images.length; ++i) {
                                images[i] = MathUtil.createImage(img[i]);
                            }
                            this.frames = images;

                            // The image goes 30 above the rope's second-to-last point, so
                            // sequenceHolder needs at least two points here.
                            this.frameX = this.sequenceHolder.previous[this.sequenceHolder.pointCount - 2].x;
                            this.frameY = this.sequenceHolder.previous[this.sequenceHolder.pointCount - 2].y - 30;
                        }
                    }
                }
            }
        }

    }

    /**
     * Linear search of BattleManager.ropes for the first rope whose owner has this id; returns
     * null when none matches.
     */
    public static Rope findHolderByNpc(int index) {
        for (int i = 0; i < BattleManager.ropes.size(); ++i) {
            Rope item;
            if ((item = (Rope) BattleManager.ropes.elementAt(i)).owner.id == index) {
                return item;
            }
        }

        return null;
    }

    /**
     * Event 0 restores the player; every other event does nothing.
     */
    public final void onEvent(int event) {
        switch (event) {
            case 0:
                this.resetPlayer();
            default:
                break;
        }

    }

    /**
     * Pointer input is ignored on this screen.
     */
    public final void onPointer(int x, int y) {
    }
}
