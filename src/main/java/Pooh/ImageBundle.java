/*
 * Reads a bundle resource into memory. The layout is a count byte, then for each entry an
 * XOR-masked name and a two-byte length, then one block holding every entry's bytes. That block is
 * unmasked and cut into PNG images on request. Callers use load to fill the static instance, pull
 * images with loadImage, then call release. The stream is closed when the constructor finishes.
 */
package Pooh;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageBundle {
    String[] names;
    int[] offsets;
    int[] lengths;
    byte[] data;
    int count;
    private int consumed;
    private String path;
    // XOR key for the bundled resources
    private byte[] key = "YOUR_KEY_HERE".getBytes();
    private int keyLength = this.key.length;
    private DataInputStream stream;
    static ImageBundle instance;

    public ImageBundle() {
    }

    /**
     * Drops the static instance so its byte buffer can be collected. loadImage then needs another
     * load first.
     */
    public static void release() {
        instance.close();
        instance = null;
        System.gc();
    }

    public ImageBundle(String path) {
        int offset = 0;
        int total = 0;
        this.path = path;
        this.consumed = 0;
        this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.path));

        try {
            this.count = this.stream.readUnsignedByte();
            this.consumed += 1;
            this.names = new String[this.count];
            this.offsets = new int[this.count];
            this.lengths = new int[this.count];

            int i;
            for (i = 0; i < this.count; ++i) {
                int len = this.stream.readByte();
                byte[] nameBytes = new byte[len];
                this.stream.read(nameBytes);
                this.decrypt(nameBytes);
                this.names[i] = new String(nameBytes);
                // Offsets are running sums of the lengths: lengths 10 and 20 give offsets 0 and 10
                // and a total of 30.
                this.offsets[i] = offset;
                this.lengths[i] = this.stream.readUnsignedShort();
                offset += this.lengths[i];
                total += this.lengths[i];
                this.consumed += len + 3;
            }

            this.data = new byte[total];
            this.stream.readFully(this.data);
            this.decrypt(this.data);
        } catch (IOException e) {
        }

        this.close();
    }

    public static Image loadImage(String name) {
        return instance.findImage(name + ".png");
    }

    public static void load(String filename) {
        instance = new ImageBundle(Strings.resourcePath() + filename);
    }

    /**
     * XORs each byte in place, repeating the key every keyLength bytes. Each call restarts at key
     * index 0, so each name and the data block are unmasked from their own first byte.
     */
    private void decrypt(byte[] data) {
        int length = data.length;

        for (int i = 0; i < length; ++i) {
            data[i] = (byte) (data[i] ^ this.key[i % this.keyLength]);
        }

    }

    private void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Linear search for an exact name match; returns null when no entry matches.
     */
    private Image findImage(String name) {
        for (int i = 0; i < this.count; ++i) {
            if (this.names[i].compareTo(name) == 0) {
                return Image.createImage(this.data, this.offsets[i], this.lengths[i]);
            }
        }

        return null;
    }
}
