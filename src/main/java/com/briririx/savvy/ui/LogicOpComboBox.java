package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

 /**
  * A non-editable combo box with logic operators: 'and', 'or', 'xor'.  This box is hidden
  * for the 'set' operator. The size of this box is fixed.
  */
 class LogicOpComboBox extends JComboBox {
 	
 	private static final Dimension FIXED_SIZE = new Dimension(80, 22);
    
    LogicOpComboBox(LogicOp op) {
        // The item order gives the indices used by setOp and getOp: 0 is and, 1 is or, 2 is xor.
        super(new String[] { "and", "or", "xor" });
        setOp(op);
    }
    
    // If the flag is set while visible, switches to 'set' (hiding this menu).
    // If the flag is cleared while hidden, switches to 'and' (showing this menu).
    public void setFromFlag(boolean n) {
        // The visibility of the box is what records whether the operator is set.
        if (n && isVisible())
            setOp(GeneralProgrammerEditor.PRED_OP_SET);
        else if (!n && !isVisible())
            setOp(GeneralProgrammerEditor.PRED_OP_AND);
    }

    /** 
     * Sets menu state from given op which may be set or seti. 
     * The menu will be hidden if these ops are provided.
     */
    public void setOp(LogicOp op) {
        // Set and seti hide the box. The selection is left unchanged for them, so it is kept for
        // when the box is shown again.
        setVisible(op != GeneralProgrammerEditor.PRED_OP_SET && op != GeneralProgrammerEditor.PRED_OP_SETI);    
        if (op == GeneralProgrammerEditor.PRED_OP_AND || op == GeneralProgrammerEditor.PRED_OP_ANDI) 
            setSelectedIndex(0);
        else if (op == GeneralProgrammerEditor.PRED_OP_OR || op == GeneralProgrammerEditor.PRED_OP_ORI) 
            setSelectedIndex(1);
        else if (op == GeneralProgrammerEditor.PRED_OP_XOR || op == GeneralProgrammerEditor.PRED_OP_XORI) 
            setSelectedIndex(2);    
    }
    
    /**
     *  @param negate if true, an immediate version of the op is returned
     */
    public LogicOp getOp(boolean negate) {    
        // A hidden box always means set, or seti when negate is true, whatever item is selected.
        if (!isVisible())
            return (negate) ? GeneralProgrammerEditor.PRED_OP_SETI : GeneralProgrammerEditor.PRED_OP_SET;
            
        switch (getSelectedIndex()) {
            case 0: return (negate) ? GeneralProgrammerEditor.PRED_OP_ANDI : GeneralProgrammerEditor.PRED_OP_AND;
            case 1: return (negate) ? GeneralProgrammerEditor.PRED_OP_ORI: GeneralProgrammerEditor.PRED_OP_OR;
            case 2: return (negate) ? GeneralProgrammerEditor.PRED_OP_XORI: GeneralProgrammerEditor.PRED_OP_XOR;
        }
        // should never get here
        return (negate) ? GeneralProgrammerEditor.PRED_OP_SETI : GeneralProgrammerEditor.PRED_OP_SET;
    }
    
    // fixed size
    @Override
    public Dimension getMinimumSize() {
    	return FIXED_SIZE;
    }
    
    @Override
    public Dimension getPreferredSize() {
    	return FIXED_SIZE;
    }

    @Override
    public Dimension getMaximumSize() {
    	return FIXED_SIZE;
    }
 }
