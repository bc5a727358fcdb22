/*
 * Supplies a new DecimalFormatter as the default, so fields built with this factory edit plain
 * base-10 integers.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

class DecimalFormatterFactory extends DefaultFormatterFactory {

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter() {
        return new DecimalFormatter();
    }

}
