package com.briririx.savvy.ui;

import javax.swing.JSpinner;

/** Default spinner editor whose text field is editable. */
class SpinnerTextEditor extends JSpinner.DefaultEditor {

    protected SpinnerTextEditor(JSpinner spinner) {
        super(spinner);
        // The default editor's field is not editable; this enables typing directly.
        getTextField().setEditable(true);
    }
}
