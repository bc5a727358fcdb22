package com.briririx.savvy.ui;

import java.awt.Font;

/**
 * A font family offered in a combo box under a readable label.
 */
class FontChoice {

    final String family;
    private final String label;

    FontChoice(String family, String label) {
        this.family = family;
        this.label = label;
    }

    Font fontOfSize(int size) {
        return new Font(family, Font.PLAIN, size);
    }

    @Override
    public String toString() {
        return label;
    }
}
