/*
 * Base for integer spinners whose typed value reaches the model as soon as it is valid.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

abstract class IntSpinnerBase extends JSpinner {

    IntSpinnerBase(SpinnerNumberModel model) {
        super(model);
        DefaultFormatter f = (DefaultFormatter)getEditorTextField().getFormatter();
        // With this set, each valid keystroke commits, so getIntValue sees typed text without
        // Enter or a change of focus.
        f.setCommitsOnValidEdit(true);
    }

    public abstract int getIntValue();

    private JFormattedTextField getEditorTextField() {
        return ((JSpinner.DefaultEditor)getEditor()).getTextField();
    }

}
