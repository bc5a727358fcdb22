package com.briririx.savvy.ui;

/**
 * Label showing the 'Set' operator.
 */
 class SetItem extends BoldLabel {
    SetItem() {
        // The text is fixed and is not taken from the localized strings.
        super("Set");
    }
}
