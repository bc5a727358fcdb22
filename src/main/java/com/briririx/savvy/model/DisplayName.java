/*
 * Immutable holder whose string form is exactly the label given when constructed.
 */
package com.briririx.savvy.model;

public class DisplayName {
    private final String label;

    DisplayName(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

// end of DisplayName.java
