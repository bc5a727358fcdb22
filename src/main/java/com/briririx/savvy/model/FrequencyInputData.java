/*
 * Exposes one device parameter as a whole number, adding two when the device's program tree
 * reports the extended flag. That choice is fixed at construction.
 */
package com.briririx.savvy.model;

public class FrequencyInputData extends SyntheticData {
    private Parameter parameter;
    boolean adjusted = false;

    FrequencyInputData(Device dev, int x) {
        super();
        parameter = dev.getParameter(x);
        parameter.addListener(this);
        if (dev != null && dev.hasProgram()) {
            FbCapabilities f = dev.getProgram().getTree();
            if (f != null && f.hasExtendedFlagX()) {
                adjusted = true;
            }
        }
    }

    @Override
    protected void detach() {
        parameter.removeListener(this);
    }

    @Override
    protected double computeValue() {
        // The cast drops any fraction, so 3.7 becomes 3, then 5 when adjusted.
        int g = (int)(parameter.getValue());
        if (adjusted) {
            // the extended format shifts the setting by two
            return g + 2;
        } else {
            return g;
        }
    }
}

// end of FrequencyInputData.java
