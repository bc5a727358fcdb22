/*
 * Protection labelled by resource key PROT_DEV that never allows modification.
 */
package com.briririx.savvy.model;

public class DeviceProtection extends Protection {
    DeviceProtection() {
        super("PROT_DEV");
    }
    @Override
    public boolean isModifiable() {
        return false;
    }
}
