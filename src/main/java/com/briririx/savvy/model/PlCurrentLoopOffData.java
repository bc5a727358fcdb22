/*
 * Synthetic flag from parameter 704, where 1.0 means loop off. For software version code 623 or
 * higher the sense is inverted, so 1.0 gives 0 and any other value, such as 0 or 2, gives 1.
 */
package com.briririx.savvy.model;

public class PlCurrentLoopOffData extends SyntheticData {
    
    private Device device;
    private Parameter loopOffParameter;
    
    PlCurrentLoopOffData(Device dev) {
        device = dev;
        loopOffParameter = dev.getParameter(704);
        loopOffParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        loopOffParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        boolean loopOff = (loopOffParameter.getValue() == 1.0);
        if (device.getSoftwareVersion().getCode() >= 623)
            loopOff = !loopOff;
        return loopOff ? 1 : 0;
    }
    
    @Override
    public String toString() {
        return "PL Current Loop Off Synthetic Data Object";
    }

}
