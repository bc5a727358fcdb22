/*
 * Fixed-size combo box that chooses how a predicate instruction combines with the previous one:
 * and, or or xor. The combo is hidden for the plain set operators, so visibility itself encodes
 * the SET case. selectOperator maps an operator onto an index and a visibility, and getOperator
 * maps them back, returning the "I" variant when the instruction is first in its predicate.
 * updateOperator adjusts the choice when told whether the instruction is first.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

class LogicOperatorCombo extends JComboBox {
  
  // These are pref size, max size, and min size also
  private final static Dimension size = new Dimension(80, 22);

  LogicOperatorCombo(PredicateOp op) {
    super(new String[] {"and", "or", "xor"});
    this.selectOperator(op);
  }


  public void updateOperator(boolean firstInstructionInPredicate) {
    // Acts only on a mismatch. A visible combo for a first instruction becomes SET and is hidden;
    // a hidden combo for a later instruction becomes AND at index 0 and is shown. In every other
    // case the current choice stays.
    if (firstInstructionInPredicate && this.isVisible())
      selectOperator(GeneralProgrammerEditor.PRED_OP_SET);
    else if (!firstInstructionInPredicate && !this.isVisible())
      selectOperator(GeneralProgrammerEditor.PRED_OP_AND);
  }

  
  public void selectOperator(PredicateOp op) {
    // Hidden for SET and SETI. For an operator that matches none of the branches below, the combo
    // is shown but its selected index is left unchanged.
    setVisible(!(GeneralProgrammerEditor.PRED_OP_SET == op || 
          GeneralProgrammerEditor.PRED_OP_SETI == op));
    if (GeneralProgrammerEditor.PRED_OP_AND == op || 
        GeneralProgrammerEditor.PRED_OP_ANDI == op) 
    {
      this.setSelectedIndex(0);
      
    } else if (GeneralProgrammerEditor.PRED_OP_OR == op || 
        GeneralProgrammerEditor.PRED_OP_ORI == op) 
    {
      this.setSelectedIndex(1);

    } else if (GeneralProgrammerEditor.PRED_OP_XOR == op || 
        GeneralProgrammerEditor.PRED_OP_XORI == op) 
    {
      this.setSelectedIndex(2);      
    }
  }
  
  public PredicateOp getOperator(boolean firstInstructionInPredicate) {
    // While hidden, the selection is ignored. Example: index 1 with firstInstructionInPredicate
    // true yields PRED_OP_ORI, and with false yields PRED_OP_OR.
    if (this.isVisible()) {
      switch(this.getSelectedIndex()) {
      case 0: 
        return (firstInstructionInPredicate ? GeneralProgrammerEditor.PRED_OP_ANDI :
          GeneralProgrammerEditor.PRED_OP_AND);
      case 1:
        return (firstInstructionInPredicate ? GeneralProgrammerEditor.PRED_OP_ORI : 
          GeneralProgrammerEditor.PRED_OP_OR);
      case 2:
        return (firstInstructionInPredicate ? GeneralProgrammerEditor.PRED_OP_XORI :
          GeneralProgrammerEditor.PRED_OP_XOR);
      default:
        return (firstInstructionInPredicate ? GeneralProgrammerEditor.PRED_OP_SETI : 
          GeneralProgrammerEditor.PRED_OP_SET);
      }
    } else 
      return (firstInstructionInPredicate ? GeneralProgrammerEditor.PRED_OP_SETI : 
        GeneralProgrammerEditor.PRED_OP_SET); 
  }

  
  /**
   * All three size queries return the same shared 80x22 Dimension, which pins the combo to that
   * size in any layout that honours these sizes.
   */
  @Override
  public Dimension getMinimumSize() {
    return size;
  }

  @Override
  public Dimension getPreferredSize() {
    return size;
  }

  
  @Override
  public Dimension getMaximumSize() {
    return size;
  }

}
