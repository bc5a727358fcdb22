package com.briririx.savvy.model;

/**
 * A serial parity setting; value is the code that SerialConfig takes.
 */
public class Parity {

    public static final Parity NONE = new Parity(0, "None", 0);
    public static final Parity EVEN = new Parity(1, "Even", 2);
    public static final Parity ODD = new Parity(2, "Odd", 1);

    public static final Parity[] ALL = { NONE, EVEN, ODD };

    public final int index;
    public final int value;
    private final String name;

    private Parity(int index, String name, int value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }

    /** Returns null for an index out of range. */
    public static Parity fromIndex(int index) {
        return index >= 0 && index < ALL.length ? ALL[index] : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
