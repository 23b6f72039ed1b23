/**
 * Builds and parses length-prefixed, big-endian packets in one byte array, using the single cursor
 * writePos for both writing and reading. Writing starts at offset 2, leaving two bytes that
 * finishPacket fills with the payload length; extractBytes then copies the packet out and resets
 * the buffer for the next one. loadBytes switches to reading from offset 0 up to limit, and any
 * read that would pass limit returns 0 or null instead of advancing.
 */
public class PacketBuffer {

   public static final int BUFFER_SIZE = 2048;
   private int writePos;
   /**
    * Stays 0 until finishPacket or loadBytes runs, so size() reports 0 while a packet is still
    * being written.
    */
   private int limit = 0;
   private byte[] buffer;

   public PacketBuffer() {
      writePos = 2;
      buffer = new byte[BUFFER_SIZE];
   }

   public void writeHeader(int type) {
      writeByte((byte) 1);
      writeByte((byte) 2);
      writeInt(type);
   }

   public void writeByte(byte value) {
      buffer[writePos++] = value;
   }

   public byte readByte() {
      if (writePos >= limit) {
         return 0;
      } else {
         return buffer[writePos++];
      }
   }

   public void writeShort(short value) {
      buffer[writePos++] = (byte) ((value & 0xFF00) >> 8);
      buffer[writePos++] = (byte) (value & 0x00FF);
   }

   public short readShort() {
      if (writePos > (limit - 2)) {
         return 0;
      }
      short i = 0;
      // The compound assignment narrows the result to short, so the bytes 0xFF 0xFE read as -2,
      // which getString and getBytes reject as a length.
      i |= (buffer[writePos++] & 0xFF) << 8;
      i |= (buffer[writePos++] & 0xFF) << 0;
      return i;
   }

   public void writeInt(int value) {
      // @formatter:off
      buffer[writePos++] = (byte) ((value & 0xFF000000) >> 24);
      buffer[writePos++] = (byte) ((value & 0x00FF0000) >> 16);
      buffer[writePos++] = (byte) ((value & 0x0000FF00) >> 8);
      buffer[writePos++] = (byte) (value & 0x000000FF);
      // @formatter:on
   }

   public int getInt() {
      if (writePos > (limit - 4)) {
         return 0;
      }
      int i = 0; // @formatter:off
      i |= (buffer[writePos++] & 0xFF) << 24;
      i |= (buffer[writePos++] & 0xFF) << 16;
      i |= (buffer[writePos++] & 0xFF) << 8;
      i |= (buffer[writePos++] & 0xFF) << 0;
      // @formatter:on
      return i;
   }

   public void writeString(String str) {
      // A null or empty string is written as length 0, and getString returns null for length 0, so
      // it reads back as null.
      if (str == null || str.length() <= 0) {
         writeShort((short) 0);
         return;
      }
      byte[] bytes = str.getBytes();
      short len = (short) bytes.length;
      writeShort(len);
      System.arraycopy(bytes, 0, buffer, writePos, len);
      writePos += len;
   }

   public String getString() {
      short len = readShort();
      if (len <= 0 || writePos > limit - len) {
         return null;
      }
      final byte[] data = new byte[len];
      System.arraycopy(buffer, writePos, data, 0, len);
      writePos += len;
      return new String(data);
   }

   public byte[] getBytes() {
      short len = readShort();
      if (len <= 0 || writePos > limit - len) {
         return null;
      }
      byte[] data = new byte[len];
      System.arraycopy(buffer, writePos, data, 0, len);
      writePos += len;
      return data;
   }

   public void loadBytes(byte[] bytes) {
      if (bytes.length > buffer.length) {
         buffer = new byte[bytes.length];
      }
      limit = bytes.length;
      // Reading starts at offset 0, so a packet produced by extractBytes yields its two-byte
      // length prefix first.
      writePos = 0;
      System.arraycopy(bytes, 0, buffer, 0, limit);
   }

   public void finishPacket() {
      limit = writePos;
      // For example, after writeHeader alone writePos is 2 + 6 = 8, so limit is 8 and the prefix
      // holds 6 as the bytes 0 and 6.
      buffer[0] = (byte) ((limit - 2 & 0xFF00) >> 8);
      buffer[1] = (byte) (limit - 2 & 0xFF);
   }

   public int size() {
      return limit;
   }

   public byte[] extractBytes() {
      byte[] data = new byte[limit];
      System.arraycopy(buffer, 0, data, 0, limit);
      writePos = 2;
      limit = 0;
      return data;
   }

   public int readInt() {
      return getInt();
   }
}
