/*
 * Synthetic flag that is 1 when either of two device parameters, chosen by the caller's ids, holds
 * a non-zero value, and 0 when both are zero. It is recomputed as either parameter changes.
 */
package com.briririx.savvy.model;

public class ParameterOrData extends SyntheticData {
    
    private Parameter firstParameter, secondParameter;
    
    ParameterOrData (Device dev, int firstId, int secondId) {
        
        firstParameter = dev.getParameter(firstId);
        secondParameter = dev.getParameter(secondId);
        firstParameter.addListener(this);
        secondParameter.addListener(this);
        
    }
    
    @Override
    protected void detach() {
        
        firstParameter.removeListener(this);
        secondParameter.removeListener(this);
        
    }
    
    @Override
    protected double computeValue() {
        
        // A NaN reading compares unequal to 0 and so counts as set.
        int firstBit = firstParameter.getValue() != 0 ? 1 : 0;
        int secondBit = secondParameter.getValue() != 0 ? 1 : 0;
        
        return (firstBit | secondBit) != 0 ? 1 : 0;
        
    }

}
