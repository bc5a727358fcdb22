package com.briririx.savvy.model;

/** Data object whose value is 1 when both source parameters are nonzero
 * and 0 otherwise (logical AND).
 */
public class AndData extends SyntheticData {
    private Parameter inputA;
    private Parameter inputB;

    AndData(Device dev, int x, int y) {
        inputA = dev.getParameter(x);
        inputB = dev.getParameter(y);
        // Subscribes to both inputs, so any change recomputes the value.
        inputA.addListener(this);
        inputB.addListener(this);
    }

    @Override
    protected void detach() {
        inputA.removeListener(this);
        inputB.removeListener(this);
    }

    @Override
    protected double computeValue() {
        // Nonzero counts as true, and the non-short-circuit & always reads both inputs.
        return ((inputA.getValue() != 0) & (inputB.getValue() != 0)) ? 1.0 : 0.0;
    }

}

// end of AndData.java
