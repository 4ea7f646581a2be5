package unnamed;

/**
 * A byte array with a read position, read one unsigned byte at a time.
 */
public final class ParsableByteArray {

    private final byte[] data;
    private final int limit;
    private int position;

    /**
     * Wraps {@code data}, reading from index 0 up to its length.
     */
    public ParsableByteArray(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    /**
     * Reads the next byte as an unsigned value (0 to 255) and advances by one.
     */
    public int y() {
        return data[position++] & 0xFF;
    }

    /**
     * Skips {@code n} bytes.
     */
    public void L(int n) {
        position += n;
    }

    /**
     * Returns the number of bytes left to read (limit minus position).
     */
    public int a() {
        return limit - position;
    }
}
