package com.briririx.savvy.connections;

/**
 * A time base of a trace chart: the visible span and the sampling interval, both in ms.
 */
public class SweepMode {

    public final String name;
    public final long span;
    public final long interval;

    SweepMode(String name, long span, long interval) {
        this.name = name;
        this.span = span;
        this.interval = interval;
    }

    @Override
    public String toString() {
        return name;
    }
}
