package com.briririx.savvy.model;

/**
 * Compact style: readable and modifiable, drawn in the compact block style.
 */
public class CompactProtection extends Protection {
    CompactProtection() {
        super("PROT_COMPACT");
    }
}
