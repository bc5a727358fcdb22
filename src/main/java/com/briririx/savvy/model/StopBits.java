package com.briririx.savvy.model;

/**
 * A serial stop bit setting; value is the code that SerialConfig takes (bits less 1).
 */
public class StopBits {

    public static final StopBits ONE = new StopBits(1);
    public static final StopBits TWO = new StopBits(2);

    public static final StopBits[] ALL = { ONE, TWO };

    public final int value;
    private final int bits;

    private StopBits(int bits) {
        this.bits = bits;
        this.value = bits - 1;
    }

    @Override
    public String toString() {
        return Integer.toString(bits);
    }
}
