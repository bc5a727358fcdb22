/*
 * Synthetic state from three latch parameters, checked in priority order. If 563 is set the result
 * is 3, else 564 gives 2, else 561 gives 1, else 0.
 */
package com.briririx.savvy.model;

public class PlLatchData extends SyntheticData {
    
    private Parameter primaryLatchParameter;
    private Parameter secondaryLatchParameter;
    private Parameter tertiaryLatchParameter;
    
    PlLatchData(Device dev) {
        primaryLatchParameter = dev.getParameter(563);
        secondaryLatchParameter = dev.getParameter(561);
        tertiaryLatchParameter = dev.getParameter(564);
        primaryLatchParameter.addListener(this);
        secondaryLatchParameter.addListener(this);
        tertiaryLatchParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        primaryLatchParameter.removeListener(this);
        secondaryLatchParameter.removeListener(this);
        tertiaryLatchParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        // Any non-zero reading counts as set, so 563 at 2.0 or -1.0 gives 3.
        if (primaryLatchParameter.getValue() != 0.0)
            return 3.0;
        // 564 is tested before 561, so when both are set and 563 is clear the result is 2, not 1.
        if (tertiaryLatchParameter.getValue() != 0.0)
            return 2.0;
        if (secondaryLatchParameter.getValue() != 0.0)
            return 1.0;
        return 0.0;
    }
    
    @Override
    public String toString() {
        return "PL Latch Synthetic Data Object";
    }

}
