/*
 * Default spinner editor whose text field is made editable, which the base editor leaves
 * read-only.
 */
package com.briririx.savvy.ui;

import javax.swing.JSpinner;

class SpinnerTextEditor extends javax.swing.JSpinner.DefaultEditor
{

    protected SpinnerTextEditor(JSpinner spinner)
    {
        super(spinner);
        getTextField().setEditable(true);
    }
}
