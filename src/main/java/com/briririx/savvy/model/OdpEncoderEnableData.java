/*
 * Exposes parameter 225 as synthetic data, but only for devices whose software version code is 300
 * or more. For older devices nothing is subscribed and the value is always 0.
 */
package com.briririx.savvy.model;

public class OdpEncoderEnableData extends SyntheticData {
    
    private Parameter encoderEnableParameter = null;
    
    /**
     * The version is checked once, here; computeValue and detach use the null field to tell which
     * case applies.
     */
    OdpEncoderEnableData(Device dev) {
        
        // The parameter is only used from software version code 300 onwards
        if (dev.getSoftwareVersion().getCode() >= 300) {
            encoderEnableParameter = dev.getParameter(225);
            encoderEnableParameter.addListener(this);
        }
    }
    
    @Override
    protected void detach() {
        if (encoderEnableParameter != null)
            encoderEnableParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        if (encoderEnableParameter == null) return 0;
        return encoderEnableParameter.getValue();
    }
    
    @Override
    public String toString() {
        return "ODP Encoder Enable Synthetic Data Object";
    }

}
