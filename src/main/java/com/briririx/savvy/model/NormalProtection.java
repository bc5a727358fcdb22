/*
 * Protection labelled by resource key PROT_NORMAL that keeps the default readable and modifiable
 * answers.
 */
package com.briririx.savvy.model;

public class NormalProtection extends Protection {
    NormalProtection() {
        super("PROT_NORMAL");
    }
}
