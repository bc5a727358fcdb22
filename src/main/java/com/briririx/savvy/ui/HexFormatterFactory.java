package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Gives fields a hexadecimal formatter, sized for a bit length where one is given.
 */
class HexFormatterFactory extends DefaultFormatterFactory {

    private final int length;

    HexFormatterFactory() {
        this(0);
    }

    HexFormatterFactory(int length) {
        this.length = length;
    }

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter() {
        return length == 0 ? new HexFormatter() : new HexFormatter(length);
    }

}
