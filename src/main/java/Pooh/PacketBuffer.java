/*
 * Holds one packet's type byte with either an output stream over a growable byte buffer for
 * writing a body or an input stream over received bytes. The constructor chosen decides which pair
 * exists, and the other pair stays null.
 */
package Pooh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer {
   public byte type;
   ByteArrayOutputStream outBuffer = null;
   DataOutputStream outStream = null;
   private ByteArrayInputStream inBuffer = null;
   DataInputStream inStream = null;

   public PacketBuffer() {
   }

   public PacketBuffer(byte type) {
      this.type = type;
      this.outBuffer = new ByteArrayOutputStream();
      this.outStream = new DataOutputStream(this.outBuffer);
   }

   public PacketBuffer(byte type, byte[] data) {
      this.type = type;
      this.inBuffer = new ByteArrayInputStream(data);
      this.inStream = new DataInputStream(this.inBuffer);
   }

   /**
    * Null for buffers built for writing.
    */
   public final DataInputStream getInStream() {
      return this.inStream;
   }
}
