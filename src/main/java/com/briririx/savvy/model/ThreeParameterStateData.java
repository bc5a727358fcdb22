package com.briririx.savvy.model;

/**
 * Maps three parameter flags, at offsets from a base parameter number,
 * to a single state value.
 */
public class ThreeParameterStateData extends SyntheticData {
    
    private Parameter firstParameter, secondParameter, thirdParameter;
    
    /**
     * All three flags sit at fixed offsets from firstOdpIs; the third lies below the other two.
     */
    ThreeParameterStateData(Device dev, int firstOdpIs) {
        
        firstParameter = dev.getParameter(firstOdpIs + 0x1B);
        firstParameter.addListener(this);
        secondParameter = dev.getParameter(firstOdpIs + 0x1C);
        secondParameter.addListener(this);
        thirdParameter = dev.getParameter(firstOdpIs + 0x0B);
        thirdParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        
        firstParameter.removeListener(this);
        secondParameter.removeListener(this);
        thirdParameter.removeListener(this);
        
    }
    
    @Override
    protected double computeValue() {
        
        // Any nonzero value counts as set.
        int firstBit = firstParameter.getValue() != 0 ? 1 : 0;
        int secondBit = secondParameter.getValue() != 0 ? 1 : 0;
        int thirdBit = thirdParameter.getValue() != 0 ? 1 : 0;
        
        // 1 if the third flag is set, 0 if no flag is set, else 2
        if (thirdBit != 0)
            return 1;
        else if ((firstBit == 0) && (secondBit == 0))
            return 0;
        else
            return 2;
        
    } // computeValue

} // class ThreeParameterStateData
