package com.briririx.savvy.model;

/**
 * A serial character length; value is the code that SerialConfig takes (bits less 5).
 */
public class DataBits {

    public static final DataBits SEVEN = new DataBits(7);
    public static final DataBits EIGHT = new DataBits(8);

    public static final DataBits[] ALL = { SEVEN, EIGHT };

    public final int value;
    private final int bits;

    private DataBits(int bits) {
        this.bits = bits;
        this.value = bits - 5;
    }

    @Override
    public String toString() {
        return Integer.toString(bits);
    }
}
