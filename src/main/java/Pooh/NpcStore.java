package Pooh;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps up to ten NPC bookmarks (name and id) in memory and saves them to the "AvatarNPC" record
 * as space-separated "name id " pairs. handleCommand dispatches on an action code.
 */
public final class NpcStore {

    private static String recordName = "AvatarNPC";
    /**
     * Each char in sourceChars is replaced by the char at the same position in targetChars. The
     * leading space maps to '.', so a stored name never contains the space used as the field
     * separator.
     */
    private static String sourceChars = " \u0111\u00f9\u00fa\u1ee7\u0169\u1ee5\u1eeb\u1ee9\u1eed\u1eef\u1ef1\u00e8\u00e9\u1ebb\u1ebd\u1eb9\u1ec1\u1ebf\u1ec3\u1ec5\u1ec7\u00f2\u00f3\u1ecf\u00f5\u1ecd\u1ed3\u1ed1\u1ed5\u1ed7\u1ed9\u1edd\u1edb\u1edf\u1ee1\u1ee3\u00e0\u00e1\u1ea3\u00e3\u1ea1\u1ea7\u1ea5\u1ea9\u1eab\u1ead\u1eb1\u1eaf\u1eb3\u1eb5\u1eb7\u00ec\u00ed\u1ec9\u0129\u1ecb\u01b0\u00ea\u00f4\u01a1\u00e2\u0103";
    private static String targetChars = ".duuuuuuuuuueeeeeeeeeeoooooooooooooooaaaaaaaaaaaaaaaiiiiiueooa";
    private static boolean loaded = false;
    private static String[] npcNames = new String[10];
    private static int[] npcValues = new int[10];
    private static int npcCount = 0;

    /**
     * Only action 1 uses menu. NpcStoreCommand calls this with a null menu, so actions 2 to 6 must
     * not touch it.
     */
    public static void handleCommand(Vector menu, int action) {
        switch (action) {
            case 1:
                // No NPC entries are offered on map 68.
                if (Display2.mapId == 68) {
                    return;
                } else {
                    if (npcValues[0] != 0 && npcNames[0] != null) { // the saved list has entries
                        menu.insertElementAt(new MenuEntry("D.Sách NPC", new NpcStoreCommand(3)), 1);
                    }
                    if (BattleManager.selectedTarget != null) {
                        // Only targets with an id above 2000000000 can be bookmarked. The save
                        // step filters with the same threshold.
                        if (BattleManager.selectedTarget.id > 2000000000) {
                            // Check if NPC name already exists in the list
                            boolean npcExists = false;
                            for (int i = 0; i < npcCount; i++) {
                                // Names are stored translated, so the comparison uses the
                                // translated name.
                                if (npcNames[i].equals(translateChars(((PlayerSlot) BattleManager.selectedTarget).name))) {
                                    // NPC already exists, check if we need to update its value
                                    if (npcValues[i] != BattleManager.selectedTarget.id) {
                                        npcValues[i] = BattleManager.selectedTarget.id;
                                        // A known name with a new id gets the new id and is saved
                                        // at once. The unchanged case returns before the add entry
                                        // is offered.
                                        handleCommand(menu, 5); // Save the updated list
                                    } else {
                                        // NPC already exists with the same value, no need to add
                                        return;
                                    }
                                    npcExists = true;
                                    break;
                                }
                            }

                            if (!npcExists && npcCount < npcNames.length) {
                                // NPC name doesn't exist in the list, add it while the list has room
                                menu.insertElementAt(new MenuEntry("Thêm NPC", new NpcStoreCommand(2)), 1);
                            }
                        }
                    }
                }
                break;

            case 2:
                // This relies on the add entry having been shown for the current target, so
                // selectedTarget is a PlayerSlot with a qualifying id.
                npcNames[npcCount] = translateChars(((PlayerSlot) BattleManager.selectedTarget).name);
                npcValues[npcCount] = BattleManager.selectedTarget.id;
                npcCount++;
                // falls through to save the list

            case 5:
                // Case 2 falls through to here. This walks all ten slots, not just npcCount, and
                // skips values at or below the threshold. Example output: "A 2000000005 B
                // 2000000010 ", which always ends with a space.
                String npcData = "";
                for (int i = 0; i < npcValues.length; i++) {
                    if (npcValues[i] > 2000000000) {
                        npcData += npcNames[i] + " " + npcValues[i] + " ";
                    }
                }

                try {
                    MathUtil.saveRecord(recordName, npcData.getBytes());
                } catch (RecordStoreException ex) {
                }
                break;

            case 3:
                Vector bookmarkVector = new Vector();
                for (int i = 0; i < npcCount; i++) {
                    // Each entry selects its NPC id through ItemIdCommand.
                    bookmarkVector.addElement(new MenuEntry(npcNames[i], new ItemIdCommand(npcValues[i])));
                }
                bookmarkVector.addElement(new MenuEntry("Xoá D.Sách NPC", new NpcStoreCommand(6)));
                ScrollMenu.getInstance().showList(bookmarkVector, 2);
                break;

            case 4:
                // The record is read only once per run. loaded becomes true even when no record
                // exists.
                if (!loaded) {
                    if (MathUtil.loadRecord(recordName) != null) {
                        // The trailing space yields an empty last token, which is not read: "A
                        // 2000000005 " splits into three tokens, and length / 2 gives a count of 1.
                        // An empty record gives one empty token and a count of 0.
                        String[] npcDataArray = splitString(new String(MathUtil.loadRecord(recordName)), " ");
                        for (int i = 0; i < npcDataArray.length - 1; i++) {
                            if (i % 2 == 0) {
                                npcNames[i / 2] = npcDataArray[i];
                            } else {
                                npcValues[i / 2] = Integer.parseInt(npcDataArray[i]);
                            }
                        }
                        npcCount = npcDataArray.length / 2;
                    }
                    loaded = !loaded;
                }
                break;

            case 6:
                try {
                    // The stored record is removed, and the list with it.
                    RecordStore.deleteRecordStore("2.5.0" + recordName);
                } catch (RecordStoreException ex) {
                }
                npcNames = new String[10];
                npcValues = new int[10];
                npcCount = 0;
                break;
        }
    }

    /**
     * Splits on every occurrence and keeps empty pieces: "a  b" gives "a", "", "b". A trailing
     * delimiter adds a final "". The result always has at least one element.
     */
    private static String[] splitString(String source, String delimiter) {
        int position = 0;
        Vector resultList = new Vector();

        // Find first occurrence of delimiter
        position = source.indexOf(delimiter);

        // Loop through source string until no more delimiters are found
        while (position >= 0) {
            // Extract substring from start of source to delimiter
            String substring = source.substring(0, position);

            // Add substring to result list
            resultList.addElement(substring);

            // Remove extracted substring from source
            source = source.substring(position + delimiter.length());

            // Find next occurrence of delimiter
            position = source.indexOf(delimiter);
        }

        // Add remaining substring to result list
        resultList.addElement(source);

        // Convert result list to array
        String[] result = new String[resultList.size()];
        if (resultList.size() > 0) {
            for (int i = 0; i < resultList.size(); i++) {
                result[i] = (String) resultList.elementAt(i);
            }
        }
        return result;
    }

    /**
     * Each match replaces every occurrence of that char in the whole string, so later positions
     * are often already translated when reached.
     */
    private static String translateChars(String string) {
        for (int i = 0; i < string.length(); i++) {
            for (int j = 0; j < sourceChars.length(); j++) {
                if (string.charAt(i) == sourceChars.charAt(j)) {
                    string = string.replace(string.charAt(i), targetChars.charAt(j));
                }
            }
        }
        return string;
    }
}
