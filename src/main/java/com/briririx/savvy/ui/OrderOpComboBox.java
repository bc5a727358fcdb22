package com.briririx.savvy.ui;

 /**
  * A menu of the ">" and "<" operators.
  */
 class OrderOpComboBox extends FixedSizeCombo {

    
    // selects "<" if inverted, else ">"
    OrderOpComboBox(boolean invert) {
        // Index 0 is > and index 1 is <.
        super(new String[] { ">", "<" });
        setSelectedIndex(invert ? 1 : 0);
    }
    
    /** Returns the relational operator of the selected item. */
    @Override
    RelOp getRelOp() {
        switch (getSelectedIndex()) {
            case 0: return GeneralProgrammerEditor.REL_OP_GT;
            case 1: return GeneralProgrammerEditor.REL_OP_GT;
        }
        // should never get here
        return null;
    }
    
    // true if "<" is selected
    @Override
    boolean isNegated() {
        switch (getSelectedIndex()) {
            case 0: return false;
            case 1: return true;
        }
        // should never get here
        return false;
    }
    
 }
