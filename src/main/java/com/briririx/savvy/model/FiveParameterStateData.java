package com.briririx.savvy.model;

/**
 * Maps five parameter flags, at offsets from a base parameter number,
 * to a single state value.
 */
public class FiveParameterStateData extends SyntheticData {
    
    private Parameter firstParameter, secondParameter, thirdParameter, fourthParameter, fifthParameter;
    
    /**
     * The flag offsets differ with and without a tachometer, e.g. with firstOdpIs 0x100 and a
     * tachometer, the parameters are 0x106, 0x108, 0x110, 0x115 and 0x116.
     */
    FiveParameterStateData(Device dev, boolean withTachometer, int firstOdpIs) {
        
        firstParameter = dev.getParameter(firstOdpIs + (withTachometer ? 0x06 : 0x05));
        firstParameter.addListener(this);
        secondParameter = dev.getParameter(firstOdpIs + (withTachometer ? 0x08 : 0x06));
        secondParameter.addListener(this);
        thirdParameter = dev.getParameter(firstOdpIs + (withTachometer ? 0x10 : 0x0D));
        thirdParameter.addListener(this);
        fourthParameter = dev.getParameter(firstOdpIs + (withTachometer ? 0x15 : 0x10));
        fourthParameter.addListener(this);
        fifthParameter = dev.getParameter(firstOdpIs + (withTachometer ? 0x16 : 0x11));
        fifthParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        
        firstParameter.removeListener(this);
        secondParameter.removeListener(this);
        thirdParameter.removeListener(this);
        fourthParameter.removeListener(this);
        fifthParameter.removeListener(this);
        
    }
    
    @Override
    protected double computeValue() {
        
        // Each parameter is reduced to a single bit: any nonzero value counts as set.
        int firstBit = firstParameter.getValue() != 0 ? 1 : 0;
        int secondBit = secondParameter.getValue() != 0 ? 1 : 0;
        int thirdBit = thirdParameter.getValue() != 0 ? 1 : 0;
        int fourthBit = fourthParameter.getValue() != 0 ? 1 : 0;
        int fifthBit = fifthParameter.getValue() != 0 ? 1 : 0;
        
        // 2 unless the second and fourth flags are set; then 3 if the first is set,
        // 1 if the third and fifth are clear, else 0
        if ((secondBit == 0) || (fourthBit == 0))
            return 2;
        else if (firstBit != 0)
            return 3;
        else if ((thirdBit != 0) || (fifthBit != 0))
            return 0;
        else
            return 1;
        
    } // computeValue

} // class FiveParameterStateData
