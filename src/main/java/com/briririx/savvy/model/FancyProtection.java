package com.briririx.savvy.model;

/**
 * Fancy style: readable and modifiable, drawn in the fancy block style.
 */
public class FancyProtection extends Protection {
    FancyProtection() {
        super("PROT_FANCY");
    }
}
