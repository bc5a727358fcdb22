package com.briririx.savvy.connections;

/**
 * A value passed down through the items of a symbol.
 */
public class SceneEvent implements Visitor {

    private final double value;

    public SceneEvent(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
