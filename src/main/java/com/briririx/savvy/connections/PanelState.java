package com.briririx.savvy.connections;

/**
 * The saved state of a view, restored later: values that the view reads back in the order it
 * stored them.
 */
public class PanelState {

    private final Object[] values;

    public PanelState(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
