package com.briririx.savvy.ui;

 /**
  * A menu of comparison operators: ==  !=  >  <  >=  <=
  */
 class EqualityOpComboBox extends FixedSizeCombo {

    
    // initializes from a relational operator and a negation flag
    EqualityOpComboBox(RelOp op, boolean negated) {
        // The operators are stored as a base operator plus a negation flag: != is the negation of
        // ==, <= of >, and >= of <.
        super(new String[] { "==", "!=", ">", "<", ">=", "<=" });
        
        // select item from given ops
    	if (op == GeneralProgrammerEditor.REL_OP_EQ) {
            setSelectedIndex(negated ? 1 : 0);
        } else if (op == GeneralProgrammerEditor.REL_OP_GT) {
            // Not greater than is shown as <=.
            setSelectedIndex(negated ? 5 : 2);
        } else if (op == GeneralProgrammerEditor.REL_OP_LT) {
            // Not less than is shown as >=.
            setSelectedIndex(negated ? 4 : 3);
        } 
    }
    
    /** Returns the base relational operator of the selected item. */
    @Override
    RelOp getRelOp() {
        switch (getSelectedIndex()) {
            case 0: return GeneralProgrammerEditor.REL_OP_EQ;
            case 1: return GeneralProgrammerEditor.REL_OP_EQ;
            case 2: return GeneralProgrammerEditor.REL_OP_GT;
            case 3: return GeneralProgrammerEditor.REL_OP_LT;
            case 4: return GeneralProgrammerEditor.REL_OP_LT;
            case 5: return GeneralProgrammerEditor.REL_OP_GT;
        }
        // should never get here
        return null;
    }
    
    
    // true if the selected item is the negation of its base operator
    @Override
    boolean isNegated() {
        // True for !=, >= and <=, which are the negated forms; it matches the pairing in
        // getRelOp.
        switch (getSelectedIndex()) {
            case 0: return false;
            case 1: return true;
            case 2: return false; 
            case 3: return false;
            case 4: return true;
            case 5: return true;
        }
        return false;
    }
    
 }
