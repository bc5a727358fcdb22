package com.briririx.savvy.ui;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

// Extend JSpinner to override its createEditor() method so that it
// uses a SpinnerTextEditor as its editor
class EditorSpinner extends JSpinner {

  protected EditorSpinner(SpinnerModel spin) {
    super(spin);
  }

  @Override
  protected JComponent createEditor(SpinnerModel spin) {
    // The model argument is ignored; the editor is built from this spinner and reads its model
    // from there.
    return new SpinnerTextEditor(this);
  }


}
