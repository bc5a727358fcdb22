/*
 * Protection labelled by resource key PROT_SYSTEM that never allows modification.
 */
package com.briririx.savvy.model;

public class SystemProtection extends Protection {
    SystemProtection() {
        super("PROT_SYSTEM");
    }
    @Override
    public boolean isModifiable() {
        return false;
    }
}
