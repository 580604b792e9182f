/*
 * Writes the bytes from the last index down, shifting the value right by 8 after each one, so the
 * low byte lands last: 0x01020304 becomes {1, 2, 3, 4}. Reading shifts each byte in from the
 * right, which rebuilds the same value. Each call needs pos plus 4 or 8 bytes of room.
 */
package baobab.util;

/**
 * Codes longs (8 bytes) and ints (4 bytes) to byte arrays and back, most significant byte first.
 */
public class Bytes {

    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        toBytes(value, bytes, 0);
        return bytes;
    }

    public static byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        toBytes(value, bytes, 0);
        return bytes;
    }

    /**
     * Writes the value at pos and returns the number of bytes written.
     */
    public static int toBytes(long value, byte[] bytes, int pos) {
        for (int i = 7; i >= 0; i--) {
            bytes[pos + i] = (byte) value;
            value >>>= 8;
        }
        return 8;
    }

    public static int toBytes(int value, byte[] bytes, int pos) {
        for (int i = 3; i >= 0; i--) {
            bytes[pos + i] = (byte) value;
            value >>>= 8;
        }
        return 4;
    }

    public static long toLong(byte[] bytes) {
        return toLong(bytes, 0);
    }

    public static long toLong(byte[] bytes, int pos) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The & 0xFF stops a negative byte such as -1 from sign-extending over the bits
            // already read.
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] bytes) {
        return toInt(bytes, 0);
    }

    public static int toInt(byte[] bytes, int pos) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return value;
    }
}
