/*
 * Reads server packets and applies each one to the game's singletons. onResult switches on the
 * packet type, reads that type's fields from the packet stream in a fixed order and hands them to
 * the battle manager, the account, the map loader, the sequence input screen, the shop screen or
 * the canvas. Any exception while reading or applying is caught and dropped. A short or malformed
 * packet therefore ends its case silently and keeps whatever was applied before the failure.
 * readUnit decodes one unit record for the add-player packet.
 */
package Pooh;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Processes incoming server packets
public final class PacketHandler extends PacketWriter implements ResultListener {

    /**
     * Shared handler, created once by register and reused on later calls.
     */
    public static PacketHandler instance;

    // Register the packet handler instance to receive network callbacks
    public static void register() {
        if (instance == null) {
            instance = new PacketHandler();
        }
        // This runs on every call, so calling register again attaches the same handler to whatever
        // account getInstance returns now.
        Account.getInstance().packetHandler = instance;
    }

    // Dispatch an incoming server packet based on its type code
    public final void onResult(PacketBuffer packet) {
        try {
            switch (packet.type) {
                // -69 shows the info text, passing a new MenuScreen2 to the dialog.
                case -69:
                    GameCanvas.showInfoDialog(Strings.infoText, new MenuScreen2());
                    break;
                case -68:
                    // Fields: a byte target index, then an int value, both passed to setCounter.
                    byte targetIndex = packet.inStream.readByte();
                    int skillValue = packet.inStream.readInt();
                    BattleManager.getInstance().setCounter(targetIndex, skillValue);
                    break;
                case 50:
                    // Map to show, the reply to Network.openScreen: short mapId, short x, short y,
                    // bool inline, then the map as Display2 lays it out when inline is set.
                    short mapId = packet.inStream.readShort();
                    short mapX = packet.inStream.readShort();
                    short mapY = packet.inStream.readShort();
                    // The rest of the stream is passed only when the flag is set, so enter can
                    // read the inline map from the same stream; otherwise it gets null.
                    MapLoader.getInstance().enter(mapId, mapX, mapY,
                            packet.inStream.readBoolean() ? packet.inStream : null);
                    break;
                case 51:
                    // The add-player record is decoded by readUnit; a read failure there drops the
                    // whole packet.
                    BattleManager.getInstance().addPlayer(readUnit(packet));
                    break;
                case 53:
                    int removeId = packet.inStream.readInt();
                    BattleManager.getInstance().removePlayer(removeId);
                    break;
                case 54:
                    // Packets 54 and 55 hand the whole packet to Account, which reads its own
                    // fields.
                    Account.applyStatus(packet);
                    break;
                case 55:
                    Account.applyProfile(packet);
                    break;
                case 57:
                    int choiceValue = packet.inStream.readInt();
                    byte choiceCount = packet.inStream.readByte();
                    // Fields: an int value, then a byte count.
                    BattleManager.getInstance().dropCoins(choiceValue, choiceCount);
                    break;
                case 58:
                    int skillTargetId = packet.inStream.readInt();
                    int damageValue = packet.inStream.readInt();
                    short actionCode = packet.inStream.readShort();
                    String actionName = "";
                    // With action code -1 a message follows the code. The result fields are still
                    // read afterwards to consume them, and then only the alert is shown.
                    if (actionCode == -1) {
                        actionName = packet.inStream.readUTF();
                    }
                    int resultValue = packet.inStream.readInt();
                    byte resultCode = packet.inStream.readByte();
                    BattleManager battleManager = BattleManager.getInstance();
                    byte resultKind = resultCode;
                    int resultAmount = resultValue;
                    String alertText = actionName;
                    int damage = damageValue;
                    BattleManager updateTarget = battleManager;
                    if (actionCode == -1) {
                        GameCanvas.showAlert(alertText);
                        break;
                    } else {
                        // The result fields touch the local player only: kind 1 sets coins, kind 2
                        // sets slots[2], and any other kind changes nothing.
                        if (skillTargetId == Globals.player.id) {
                            if (resultKind == 1) {
                                Globals.player.setCoins(resultAmount);
                            } else if (resultKind == 2) {
                                Globals.player.slots[2] = resultAmount;
                            }
                        }
                        // The first argument 0 marks this as the packet-58 update; packet 59
                        // passes 1.
                        updateTarget.applyUpdate(0, skillTargetId, damage, actionCode, 0);
                    }
                    break;
                case 59:
                    int itemId = packet.inStream.readInt();
                    int amount = packet.inStream.readInt();
                    short adjValue = packet.inStream.readShort();
                    String adjMsg = "";
                    short adjExtra = 0;
                    // Code -1 carries a message and no extra short; any other code carries an
                    // extra short that is passed through to applyUpdate.
                    if (adjValue == -1) {
                        adjMsg = packet.inStream.readUTF();
                    } else {
                        adjExtra = packet.inStream.readShort();
                    }
                    BattleManager adjustTarget = BattleManager.getInstance();
                    if (adjValue == -1) {
                        GameCanvas.showAlert(adjMsg);
                        break;
                    }
                    adjustTarget.applyUpdate(1, itemId, amount, adjValue, adjExtra);
                    break;
                case 60:
                    byte frameCount = packet.inStream.readByte();
                    // Each id is one signed byte widened to int, so ids run from -128 to 127.
                    int[] framePool = new int[frameCount];
                    for (int i = 0; i < frameCount; i++) {
                        framePool[i] = packet.inStream.readByte();
                    }
                    BattleManager boundManager = BattleManager.getInstance();
                    Sprite sprite = Sprite.getInstance();
                    Sprite layoutSprite = sprite;
                    // frameIds is set before configure, whose content height is frameIds.length /
                    // columns rows of cellSize.
                    sprite.frameIds = framePool;
                    // Centres the grid on the screen with x = centerX - (cellSize*columns + 10)/2
                    // + 4, so 4 columns of 40 at centerX 120 give 120 - 85 + 4 = 39. The visible
                    // height is trimmed by 30 while loadState is 0.
                    GameCanvas.scrollController.configure(
                            GameCanvas.centerX - ((layoutSprite.cellSize * layoutSprite.columns) + 10) / 2 + 4,
                            GameCanvas.centerY - layoutSprite.cellSize * layoutSprite.rows / 2, layoutSprite.cellSize,
                            layoutSprite.cellSize, layoutSprite.columns * layoutSprite.cellSize,
                            layoutSprite.frameIds.length / layoutSprite.columns * layoutSprite.cellSize,
                            layoutSprite.cellSize * layoutSprite.columns,
                            layoutSprite.cellSize * layoutSprite.rows - (GameCanvas.loadState == 0 ? 30 : 0),
                            frameCount);
                    Sprite.getInstance().bind(boundManager);
                    GameCanvas.closePopup();
                    break;
                case 78:
                    break;
                case 82:
                    int npcId = packet.inStream.readInt();
                    SequenceInputScreen sequenceInputScreen = SequenceInputScreen.getInstance();
                    PlayerSlot friend;
                    // An unknown id ends the packet with no change.
                    if ((friend = Display2.findFriendRow(npcId)) == null) {
                        break;
                    }

                    Rope replacedRope;
                    // Removing the old rope first means the list holds the new rope in its place
                    // rather than both.
                    if ((replacedRope = sequenceInputScreen.findHolderByNpc(friend.id)) != null) {
                        BattleManager.ropes.removeElement(replacedRope);
                    }

                    Rope playerRope = new Rope();
                    // For the local player, the new rope becomes the input screen's sequence
                    // holder and the popup closes; other units get their own rope.
                    if (friend.id == Globals.player.id) {
                        GameCanvas.closePopup();
                        sequenceInputScreen.sequenceHolder = playerRope;
                    } else {
                        playerRope = new Rope();
                    }

                    BattleManager.ropes.addElement(playerRope);
                    // Only type-2 units get attach. For other types, a remote unit's rope records
                    // its owner and sets pendingRestart, while the local player's rope gets
                    // neither.
                    if (friend.type != 2) {
                        if (friend.id != Globals.player.id) {
                            playerRope.owner = friend;
                            playerRope.pendingRestart = true;
                        }
                        break;
                    }

                    playerRope.attach(friend);
                    break;
                case 84:
                    int npcId2 = packet.inStream.readInt();
                    short jumpCount = packet.inStream.readShort();
                    SequenceInputScreen input = SequenceInputScreen.getInstance();
                    short swings = jumpCount;
                    SequenceInputScreen screen = input;
                    Rope rope;
                    if ((rope = input.findHolderByNpc(npcId2)) != null) {
                        // Owners must be PlayerSlot instances, or the cast throws. Ropes whose
                        // owner is not type 2 or 13 are removed instead of updated.
                        if (((PlayerSlot) rope.owner).type != 2 && ((PlayerSlot) rope.owner).type != 13) {
                            BattleManager.ropes.removeElement(rope);
                            break;
                        } else {
                            // A negative count shows the effect text 60 pixels above the owner
                            // before the count is stored.
                            if (swings < 0) {
                                GameCanvas.addTextEffect(Strings.effectText, ((PlayerSlot) rope.owner).x,
                                        rope.owner.y - 60, 1, -1);
                            }

                            rope.swingCount = swings;
                            rope.hanging = true;
                            rope.setAnchor(0);
                            // When the rope belongs to the local player, the input screen switches
                            // to its third tab.
                            if (rope.owner.id == Globals.player.id) {
                                screen.selectedTab = screen.tabThree;
                                GameCanvas.closePopup();
                            }
                        }
                        break;
                    }
                    break;
                case 85:
                    int npcId3 = packet.inStream.readInt();
                    SequenceInputScreen sequenceInput = SequenceInputScreen.getInstance();
                    int holderId = npcId3;
                    SequenceInputScreen holderScreen = sequenceInput;
                    Rope playerRope2 = sequenceInput.findHolderByNpc(holderId);
                    // The tab reset and popup close for the local player happen even when no rope
                    // is found.
                    if (holderId == Globals.player.id) {
                        holderScreen.currentTab = holderScreen.tabOne;
                        holderScreen.selectedTab = holderScreen.tabTwo;
                        GameCanvas.closePopup();
                    }

                    if (playerRope2 != null) {
                        // A positive swingCount is used as an item id. Its icon is cut from the
                        // sheet at scaled coordinates and shown as an image effect at the owner's
                        // y + spriteHeight - 50.
                        if (playerRope2.swingCount > 0) {
                            ItemInfo itemInfo;
                            if ((itemInfo = (ItemInfo) ImageBank.lookup((short) playerRope2.swingCount)) != null) {
                                FrameInfo frameInfo;
                                Image effectImg = Image.createImage(
                                        ImageBank.getSheet((int) (frameInfo = ImageBank.frameInfos[itemInfo.iconIndex]).sheetIndex).image,
                                        frameInfo.x * Layout.scale, frameInfo.y * Layout.scale, frameInfo.width * Layout.scale, frameInfo.height * Layout.scale, 0);
                                GameCanvas.addImageEffect(1, ((PlayerSlot) playerRope2.owner).x,
                                        playerRope2.owner.y + playerRope2.owner.spriteHeight - 50, effectImg, -1);
                            }
                        }

                        // The rope is removed whether or not an effect was shown.
                        BattleManager.ropes.removeElement(playerRope2);
                    }
                    break;
                case 86:
                    boolean success = packet.inStream.readBoolean();
                    String successMsg = "";
                    // The failure message is present only when the flag is false.
                    if (!success) {
                        successMsg = packet.inStream.readUTF();
                    }
                    SequenceInputScreen input2 = SequenceInputScreen.getInstance();
                    String failMessage = successMsg;
                    SequenceInputScreen resultScreen = input2;
                    // On success the holder and screen are reset, the camera shakes with a third
                    // of the screen width and the popup closes. On failure the message is shown
                    // with id 0 over the input screen.
                    if (success) {
                        resultScreen.sequenceHolder.reset();
                        resultScreen.currentTab = resultScreen.tabOne;
                        resultScreen.clear();
                        Camera.shake(GameCanvas.screenWidth / 3);
                        GameCanvas.closePopup();
                    } else {
                        GameCanvas.showInfoDialogWithId(failMessage, 0, resultScreen);
                    }
                    break;
                case 87:
                    int npcId4 = packet.inStream.readInt();
                    byte cardIndex = packet.inStream.readByte();
                    SequenceInputScreen.getInstance();
                    PlayerSlot card;
                    if ((card = Display2.findFriendRow(npcId4)) == null) {
                        break;
                    }

                    // Only type 2 or type 13 units get a rope; others are ignored.
                    if (card.type == 2 || card.type == 13) {
                        Rope cardRope = new Rope();
                        BattleManager.ropes.addElement(cardRope);
                        cardRope.attach(card);
                        cardRope.advance();
                        // The rope's far end lands to the unit's right: 70 pixels, plus 35 per
                        // scale step above 1, plus randomInt(25). At scale 2 that is card.x + 105
                        // plus the random part.
                        cardRope.current[cardRope.segmentCount - 1].x =
                                card.x + 70 + (Layout.scale - 1) * 35 + MathUtil.randomInt(25);
                        cardRope.current[cardRope.segmentCount - 1].y = card.y;
                        cardRope.stage = 1;
                        cardRope.hintTimer = -1;
                        cardRope.setAnchor(1);
                        // Index 2 makes the rope attacking; index 3 also hangs it at speed level
                        // 2; other values leave the defaults.
                        if (cardIndex == 2) {
                            cardRope.attacking = true;
                        } else if (cardIndex == 3) {
                            cardRope.attacking = true;
                            cardRope.hanging = true;
                            cardRope.speedLevel = 2;
                        }
                    }
                    break;
                case 88:
                    int charId = packet.inStream.readInt();
                    byte firstBet = packet.inStream.readByte();
                    byte secondBet = packet.inStream.readByte();
                    int itemSlot = packet.inStream.readInt();
                    short itemCount = packet.inStream.readShort();
                    SequenceInputScreen.getInstance();
                    short countArg = itemCount;
                    int slotArg = itemSlot;
                    int targetId = charId;
                    PlayerSlot charRow;
                    // When the row list lacks the id, ItemTarget.friends is scanned, and the last
                    // matching entry wins.
                    if ((charRow = Display2.findFriendRow(charId)) == null
                            && ItemTarget.friends != null) {
                        for (int i = 0; i < ItemTarget.friends.size(); i++) {
                            PlayerSlot candidate;
                            if ((candidate = (PlayerSlot) ItemTarget.friends.elementAt(i)).id == targetId) {
                                charRow = candidate;
                            }
                        }
                    }

                    if (charRow != null) {
                        Vector itemList;
                        (itemList = new Vector()).addElement(
                                new StatsPanel(charRow, firstBet, secondBet, slotArg, countArg));
                        // The shop gets one tab titled with the result title, an array holding a
                        // single null Vector, and the list with the stats panel.
                        ShopScreen.getInstance().setItems(new String[] { Strings.resultTabTitle },
                                new Vector[1], itemList);
                        ShopScreen.getInstance().enter();
                    }

                    // The popup closes even when no unit was found.
                    GameCanvas.closePopup();
                    break;
                case 91:
                    int sequenceId = packet.inStream.readInt();
                    short stepCount = packet.inStream.readShort();
                    short timeoutMs = packet.inStream.readShort();
                    byte entryCount = packet.inStream.readByte();
                    byte[][] payload = new byte[entryCount][];
                    // Each entry is a short length followed by that many bytes.
                    for (int i = 0; i < entryCount; i++) {
                        payload[i] = new byte[packet.inStream.readShort()];
                        packet.inStream.read(payload[i]);
                    }

                    SequenceInputScreen.getInstance().startSequence(sequenceId, stepCount, timeoutMs, payload);
                    break;
                case 92:
                    // The flag is stored in BattleManager.enabled; a rank short follows only when
                    // it is true.
                    if (BattleManager.enabled = packet.inStream.readBoolean()) {
                        Globals.player.rank = packet.inStream.readShort();
                    }
                    break;
                case 93:
                    int leaderboardId = packet.inStream.readInt();
                    int leaderboardValue = packet.inStream.readInt();
                    BattleManager.getInstance().handleResult(leaderboardId, leaderboardValue);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes one unit record in this order: int id, UTF name, a byte skill count followed by that
     * many short skill ids, short x and y (also stored as the home position), byte status, a byte
     * that becomes morale, short power and short exp. Read errors propagate to the caller.
     */
    public static PlayerSlot readUnit(PacketBuffer packet) throws IOException {
        // Read a full unit from the packet stream
        PlayerSlot friend;
        (friend = new PlayerSlot()).id = packet.inStream.readInt();
        friend.setName(packet.inStream.readUTF());
        byte skillCount = packet.inStream.readByte();
        for (int i = 0; i < skillCount; i++) {
            friend.addSkill(new ItemInfo(packet.inStream.readShort()));
        }
        friend.x = friend.homeX = packet.inStream.readShort();
        friend.y = friend.homeY = packet.inStream.readShort();
        friend.status = packet.inStream.readByte();
        // Morale is stored as 100 minus the sent byte, so 30 becomes 70.
        friend.morale = (byte) (100 - packet.inStream.readByte());
        friend.power = packet.inStream.readShort();
        friend.exp = packet.inStream.readShort();
        return friend;
    }
}
