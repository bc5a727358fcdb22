/*
 * Protection level that answers isModifiable with false.
 */
package com.briririx.savvy.model;

public class DevProtection extends Protection {

    DevProtection() {
        super("PROT_DEV");
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

}
