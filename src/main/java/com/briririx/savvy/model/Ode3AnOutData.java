/*
 * Synthetic state from parameters 153 and 48. A 153 value of 8 or more, other than 12, gives 2.
 * Otherwise a zero in 48 gives 0 and any other value gives 1.
 */
package com.briririx.savvy.model;

public class Ode3AnOutData extends SyntheticData {
    
    private Parameter modeParameter;
    private Parameter outputParameter;
    
    Ode3AnOutData(Device dev) {
        modeParameter = dev.getParameter(153);
        outputParameter = dev.getParameter(48);
        modeParameter.addListener(this);
        outputParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        modeParameter.removeListener(this);
        outputParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        // Both readings are truncated to int, so 0.7 counts as zero.
        int pri = (int)modeParameter.getValue();
        if (pri >= 8 && pri != 12)
            return 2.0;
        return (int)outputParameter.getValue() == 0 ? 0.0 : 1.0;
    }
    
    @Override
    public String toString() {
        return "ODE3 AnOut Synthetic Data Object";
    }

}
