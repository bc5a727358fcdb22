/*
 * Requirement keyed by "FBE_REQ_XDIO" and satisfied only when Capabilities.isFwSer2Mode5 accepts
 * mode and flags has bit 0x10000000 set.
 */
package com.briririx.savvy.model;

/**
 * Requirement that the device supports XDIO.
 */
public class XdioRequirement extends Requirement {

    XdioRequirement() {
        super("FBE_REQ_XDIO");
    }

    @Override
    public boolean isSatisfied(int mode, int flags) {
        return Capabilities.isFwSer2Mode5(mode) && (flags & 0x10000000) != 0;
    }

}
