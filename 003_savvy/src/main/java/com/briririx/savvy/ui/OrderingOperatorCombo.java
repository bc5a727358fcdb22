/*
 * Combo that offers ">" and "<", with the negated flag selecting "<". getRelOp and isNegated map
 * the selected index back, reporting index 1 as negated; any other index gives null and false.
 */
package com.briririx.savvy.ui;

class OrderingOperatorCombo extends OperatorComboBase {
  
  OrderingOperatorCombo(boolean negated) {
    super(new String[] {">", "<"});
    this.setSelectedIndex(negated ? 1 : 0);
  }

  @Override
  RelOp getRelOp() {
    switch(this.getSelectedIndex()) {
    case 0: return GeneralProgrammerEditor.REL_OP_GT;
    case 1: return GeneralProgrammerEditor.REL_OP_GT;
    }
    return null;
  }
  
  @Override
  boolean isNegated() {
    switch(this.getSelectedIndex()) {
    case 0: return false;
    case 1: return true;
    }
    return false;
  }

}
