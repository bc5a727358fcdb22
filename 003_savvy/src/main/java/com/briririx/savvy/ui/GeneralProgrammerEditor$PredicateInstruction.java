/*
 * Base class for instructions that merge a test result into the predicate. Subclasses create
 * logicCombo and usually opCombo. currentOp joins the logic choice with opCombo's negation, and
 * visit switches the logic choice between the AND and SET forms depending on whether the anchor
 * links to a previous test. isLinked always returns true. toBlock wraps a test in a new
 * conditional block.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Objects;

public abstract class GeneralProgrammerEditor$PredicateInstruction extends Instruction {

    protected LogicOperatorCombo logicCombo;
    protected OperatorComboBase opCombo;
    final GeneralProgrammerEditor self;

    public GeneralProgrammerEditor$PredicateInstruction(final GeneralProgrammerEditor self) {
        super(Objects.requireNonNull(self));
        this.self = self;
    }

    public GeneralProgrammerEditor$ConditionalBlock toBlock() {
        // Creates a disabled block whose only condition is this instruction, with an empty
        // then-list. isRemovable keeps such a block.
        GeneralProgrammerEditor$ConditionalBlock b = new GeneralProgrammerEditor$ConditionalBlock(this.self, false);
        b.conditions.add(this);
        return b;
    }

    protected PredicateOp currentOp() {
        if (logicCombo != null) {
            // When there is no opCombo, the test is treated as not negated. BoolInstruction
            // overrides this method to take negation from its checkbox instead.
            boolean not = (opCombo != null) ? opCombo.isNegated() : false;
            return logicCombo.getOperator(not);
        } else
            // Without a logic combo the operator defaults to SET.
            return GeneralProgrammerEditor.PRED_OP_SET;
    }

    private void setOp(PredicateOp op) {
        if (logicCombo != null) logicCombo.selectOperator(op);
    }

    @Override
    public void addRows(ArrayList rows) {
        // The operator text appears on the rule row, and format is called with linked set to false
        // so the body row does not repeat it.
        rows.add(new RuleLine(currentOp().toString()));
        StringBuffer buf = new StringBuffer();
        format(buf, false);
        rows.add(new ItalicLabel(buf.toString()));
    }

    @Override
    public void onDetach() {
        // Pushes the editor's current active state for this test into the logic combo when the
        // test is detached.
        logicCombo.updateOperator(isActive());
    }

    @Override
    public boolean isLinked() {
        return true;
    }

    public boolean isActive() {
        return self.getCurrentStateInfo().isActive(this);
    }

    @Override
    public void visit(Anchor a) {
            // At a linked anchor the test is ANDed to the preceding one; otherwise it starts a new rule with SET.
            if (a.isLinked()) {
                // The current negation is preserved while switching to the AND form; the SET
                // branch below preserves it the same way.
                if (!currentOp().matches(false))
                    setOp(currentOp().negated ? GeneralProgrammerEditor.PRED_OP_ANDI : GeneralProgrammerEditor.PRED_OP_AND);
            } else {
                if (!currentOp().matches(true))
                    setOp(currentOp().negated ? GeneralProgrammerEditor.PRED_OP_SETI : GeneralProgrammerEditor.PRED_OP_SET);
            }
    }
}
