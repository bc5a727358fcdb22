package com.briririx.savvy.ui;

import java.util.ArrayList;

/**
 * Base for instructions whose result combines into the predicate through a LogicOp chosen in a
 * combo.
 */
public abstract class PredicateInstruction extends Instruction
{
    protected LogicOpComboBox predicate;
    protected FixedSizeCombo operator;

    public PredicateInstruction(GeneralProgrammerEditor owner)
    {
        super(owner);
    }

    /**
    * Create a ConditionalBlock with this PredicateInstruction as its sole
    * predicate condition.
    */
    public ConditionalBlock toBlock()
    {
        // The block starts disabled, so isVoid does not treat its empty action list as void.
        ConditionalBlock block = new ConditionalBlock(editor, false);
        block.conditions.add(this);
        return block;
    }

    /**
    * The LogicOp selected in the predicate combo, or PRED_OP_SET when
    * there is no predicate combo.
    */
    protected LogicOp currentOp()
    {
        if(predicate != null) {
            // When an operator combo exists, its negated state serves as the inversion flag.
            boolean not = operator == null ? false : operator.isNegated();
            return predicate.getOp(not);
        }
        return GeneralProgrammerEditor.PRED_OP_SET;
    }

    private void setOp(LogicOp op)
    {
        if(predicate != null)
            predicate.setOp(op);
    }

    /**
    * Adds the op label and the instruction text to the given list.
    */
    public void addLabels(ArrayList associates)
    {
        associates.add(new StyledLabel(currentOp().toString()));
        StringBuffer out = new StringBuffer();
        appendText(out, false);
        associates.add(new BoldLabel2(out.toString()));
    }

    /**
     * Assumes predicate is set; subclasses create it in their constructors.
     */
    public void prepareLayout()
    {
        predicate.setFromFlag(evaluate());
    }

    /**
    * @return true
    */
    public boolean isPredicate()
    {
        return true;
    }

    public boolean evaluate()
    {
        // getCurrentStateInfo: no part holds the editor's current state info or its evaluate
        throw new UnsupportedOperationException("predicate state is not available: the program editor keeps no current state info");
    }

    public void addNode(EditorNode appendedNode)
    {
        // Switch to the AND or SET form of the op, keeping its inversion,
        // when the current op does not match.
        if(appendedNode.isRoot()) {
            // Appending to the root needs the AND form of the op; any other node needs the SET
            // form.
            if(!isForm(currentOp(), false))
                setOp(currentOp().inverted ? GeneralProgrammerEditor.PRED_OP_ANDI :
                    GeneralProgrammerEditor.PRED_OP_AND);
        } else {
            if(!isForm(currentOp(), true))
                setOp(currentOp().inverted ? GeneralProgrammerEditor.PRED_OP_SETI :
                    GeneralProgrammerEditor.PRED_OP_SET);
        }
    }

    /**
     * True if the op is of the SET form (set, set not) when setForm, or of the AND form (and,
     * and not) otherwise; the lowest code bit is the inversion.
     */
    private static boolean isForm(LogicOp op, boolean setForm)
    {
        int base = op.code & ~1;
        return setForm ? base == GeneralProgrammerEditor.PRED_OP_SET.code
                       : base == GeneralProgrammerEditor.PRED_OP_AND.code;
    }
}
