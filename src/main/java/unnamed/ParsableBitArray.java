package unnamed;

/**
 * A byte array read bit by bit, most significant bit first.
 */
public final class ParsableBitArray {

    private final byte[] data;
    private int bitPosition;

    /**
     * Wraps {@code data}, reading from its first bit.
     */
    public ParsableBitArray(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the current bit position.
     */
    public int e() {
        return bitPosition;
    }

    /**
     * Sets the current bit position.
     */
    public void n(int position) {
        bitPosition = position;
    }

    /**
     * Skips {@code n} bits.
     */
    public void p(int n) {
        bitPosition += n;
    }

    /**
     * Reads {@code n} bits (0 to 32) as an int, the first bit read being the most significant.
     */
    public int h(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | (g() ? 1 : 0);
        }
        return value;
    }

    /**
     * Reads one bit, returning true when it is set.
     */
    public boolean g() {
        boolean bit = (data[bitPosition >> 3] & (0x80 >> (bitPosition & 7))) != 0;
        bitPosition++;
        return bit;
    }

    /**
     * Skips one bit.
     */
    public void o() {
        bitPosition++;
    }

    /**
     * Moves to the start of the next byte; does nothing when already at a byte boundary.
     */
    public void c() {
        bitPosition = (bitPosition + 7) & ~7;
    }
}
