/*
 * Keeps a list of key/value string pairs in a static Vector mirrored in record 1 of the "Pooh"
 * record store. The static initializer loads the list once when the class is first used. Each
 * addEntry or removeEntry rewrites the whole list to storage. Store and stream errors are silently
 * ignored. getEntries returns the live Vector, so direct edits reach storage only with the next
 * add or remove.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class PersistentPairStore {

    private static Vector entries = new Vector();

    private static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("Pooh", true);
            try {
                if (store.getNumRecords() != 0) {
                    byte[] data = store.getRecord(1);
                    PacketBuffer buffer = new PacketBuffer((byte)0, data);
                    // The record is read as consecutive UTF strings, two per entry, until the
                    // stream is exhausted.
                    while (buffer.inStream.available() > 0) {
                        entries.addElement(new String[] { buffer.inStream.readUTF(), buffer.inStream.readUTF() });
                    }
                }
            } finally {
                // Closing in finally releases the store even when reading fails partway.
                store.closeRecordStore();
            }
        } catch (Exception ex) {}
    }

    private static void save() {
        try {
            RecordStore store = RecordStore.openRecordStore("Pooh", true);
            try {
                PacketBuffer buffer = new PacketBuffer((byte)0);
                for (int i = 0; i < entries.size(); i++) {
                    String[] pair = (String[]) entries.elementAt(i);
                    buffer.outStream.writeUTF(pair[0]);
                    buffer.outStream.writeUTF(pair[1]);
                }
                byte[] data = buffer.outBuffer.toByteArray();
                // On the first save the store is empty, and addRecord creates the record that
                // later saves overwrite as id 1.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {}
    }

    static void addEntry(String key, String value) {
        entries.addElement(new String[] { key, value });
        save();
    }

    public static void removeEntry(int index) {
        // An out-of-range index throws before save runs, so storage is left unchanged.
        entries.removeElementAt(index);
        save();
    }

    public static Vector getEntries() {
        return entries;
    }

    static { load(); }
}
