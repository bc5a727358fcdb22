/*
 * A 12-column text field that holds a float typed by the user.
 */
package com.briririx.savvy.ui;

import javax.swing.JTextField;

class FloatField extends JTextField {

    final ParameterEditorDialog owner;

    FloatField(ParameterEditorDialog owner, float initialValue) {
        super(12);
        this.owner = owner;
        setText(Float.toString(initialValue));
    }

    final float getFloatValue() {
        float v = 0.0f;
        try {
            v = Float.parseFloat(getText());
        }
        catch (NumberFormatException e) { }
        return v;
    }

}
