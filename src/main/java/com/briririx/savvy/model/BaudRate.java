package com.briririx.savvy.model;

/**
 * A serial line speed. Its index in ALL is the number that serial address strings store.
 */
public class BaudRate extends CodedName {

    public final int bitsPerSecond;
    public final int index;

    public static final BaudRate B1200 = new BaudRate(0, 1200);
    public static final BaudRate B2400 = new BaudRate(1, 2400);
    public static final BaudRate B4800 = new BaudRate(2, 4800);
    public static final BaudRate B9600 = new BaudRate(3, 9600);
    public static final BaudRate B14400 = new BaudRate(4, 14400);
    public static final BaudRate B19200 = new BaudRate(5, 19200);
    public static final BaudRate B38400 = new BaudRate(6, 38400);
    public static final BaudRate B57600 = new BaudRate(7, 57600);
    public static final BaudRate B115200 = new BaudRate(8, 115200);

    public static final BaudRate[] ALL = { B1200, B2400, B4800, B9600, B14400, B19200, B38400, B57600, B115200 };

    private BaudRate(int index, int bitsPerSecond) {
        super(Integer.toString(bitsPerSecond), bitsPerSecond);
        this.index = index;
        this.bitsPerSecond = bitsPerSecond;
    }

    /** Returns null for an index out of range. */
    public static BaudRate fromIndex(int index) {
        return index >= 0 && index < ALL.length ? ALL[index] : null;
    }
}
