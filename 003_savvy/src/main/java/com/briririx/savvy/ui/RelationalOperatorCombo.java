/*
 * Combo over six comparison symbols that reduces each one to a base operator plus a negation flag.
 * The indexes map as follows: 0 "==" is EQ, 1 "!=" is negated EQ, 2 ">" is GT, 3 "<" is LT, 4 ">="
 * is negated LT, and 5 "<=" is negated GT.
 */
package com.briririx.savvy.ui;

class RelationalOperatorCombo extends OperatorComboBase {
  
  RelationalOperatorCombo(RelOp op, boolean negated) {
    super(new String[] {"==", "!=", ">", "<", ">=", "<="});
    // An op other than EQ, GT or LT leaves the combo's default selection in place.
    if (op == GeneralProgrammerEditor.REL_OP_EQ)
      setSelectedIndex(negated ? 1 : 0);
    else if (op == GeneralProgrammerEditor.REL_OP_GT)
      setSelectedIndex(negated ? 5 : 2);
    else if (op == GeneralProgrammerEditor.REL_OP_LT)
      setSelectedIndex(negated ? 4 : 3);
  }

  
  @Override
  RelOp getRelOp() {
    switch(this.getSelectedIndex()) {
    case 0: return GeneralProgrammerEditor.REL_OP_EQ;
    case 1: return GeneralProgrammerEditor.REL_OP_EQ;
    case 2: return GeneralProgrammerEditor.REL_OP_GT;
    case 3: return GeneralProgrammerEditor.REL_OP_LT;
    case 4: return GeneralProgrammerEditor.REL_OP_LT;
    case 5: return GeneralProgrammerEditor.REL_OP_GT;
    }
    return null;
  }
    
  @Override
  boolean isNegated() {
    switch(this.getSelectedIndex()) {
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
