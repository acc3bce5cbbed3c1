package Pooh;

import java.io.IOException;
import java.io.InputStream;

public final class InvertingInputStream2 extends InputStream {
   private InputStream source;

   public InvertingInputStream2(InputStream source) {
      this.source = source;
   }

   // Returns each byte of the source with all bits inverted.
   @Override
   public final int read() throws IOException {
      int b;
      // End of stream (-1) passes through unchanged; otherwise 15 (0x0F) becomes 240 (0xF0).
      return (b = this.source.read()) == -1 ? -1 : ~b & 255;
   }
}
