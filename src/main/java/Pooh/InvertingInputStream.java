/*
 * Wraps a stream and returns each byte with all eight bits inverted, so 0x0F reads as 0xF0; end of
 * stream stays -1.
 */
package Pooh;

import java.io.IOException;
import java.io.InputStream;

public final class InvertingInputStream extends InputStream {

    private InputStream source;

    public InvertingInputStream(InputStream source) {
        this.source = source;
    }

    public final int read() throws IOException {
        int i;
        if ((i = this.source.read()) == -1) {
            return -1;
        } else {
            i = ~i;
            return i & 255;
        }
    }
}
