/*
 * Protection level that overrides nothing, so it keeps Protection's defaults.
 */
package com.briririx.savvy.model;

public class NormalProtection extends Protection {

    NormalProtection() {
        super("PROT_NORMAL");
    }

}
