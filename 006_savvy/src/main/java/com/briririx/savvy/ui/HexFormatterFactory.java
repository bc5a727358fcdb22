package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Gives fields a hexadecimal formatter.
 */
class HexFormatterFactory extends DefaultFormatterFactory {

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter() {
        return new HexFormatter();
    }

}
