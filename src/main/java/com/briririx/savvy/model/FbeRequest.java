package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * A requirement on a device's hardware: the groups of board model codes for which an FBE page
 * or a module firmware applies, named by its string key.
 */
public class FbeRequest extends ResourceRequirement {

    private final String key;
    private final int[][] codeGroups;

    public FbeRequest(String key, int[]... codeGroups) {
        super(key);
        this.key = key;
        this.codeGroups = codeGroups;
    }

    public String getKey() {
        return key;
    }

    /** True where the board's model code (in the hardware capabilities) is one of the codes. */
    public boolean matches(FbCapabilities caps) {
        if (caps == null) {
            return false;
        }
        for (int[] group : codeGroups) {
            if (group != null) {
                for (int code : group) {
                    // the model code, bits 12-15 cleared as FbCapabilities.toString does
                    if ((caps.getHardwareMask() & ~0x0000f000) == code) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The capability words as a requirement list checks them (FbCapabilities.matchesAnyResource). */
    @Override
    public boolean matches(int firmwareCapability, int hardwareCapability) {
        return matches(new FbCapabilities(0, 0, hardwareCapability, firmwareCapability));
    }

    /** True where the device has a program whose capabilities match. */
    public boolean isMet(Device device) {
        return device != null && device.hasProgram() && matches(device.getProgram().getTree());
    }

    @Override
    public String toString() {
        return Toolbox.getString(key);
    }
}
