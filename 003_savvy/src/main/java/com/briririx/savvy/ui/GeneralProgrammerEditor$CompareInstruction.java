/*
 * Builds an integer comparison between two parameters using a selectable relation, and merges the
 * result into the predicate. A relational combo holds both the relation and the negation flag. The
 * inherited currentOp reads the negation from it, and consumeBytes and format read the relation
 * from it at call time. The relation and the op code share the opening byte, and the two 12-bit
 * addresses are packed into the next three.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//Integer compare
class GeneralProgrammerEditor$CompareInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 leftField;
    private NumberField2 rightField;
    
    GeneralProgrammerEditor$CompareInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, GeneralProgrammerEditor.REL_OP_EQ, 27, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$CompareInstruction(final GeneralProgrammerEditor self, 
        int leftAddr, RelOp relOp, int rightAddr, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		leftField = new NumberField2(self.p.model, leftAddr & 0xfff, false, 0);
		// Passing op.negated keeps a decoded instruction's negation visible in the combo.
		// currentOp later reads the negation back from this same combo.
		opCombo = new RelationalOperatorCombo(relOp, op.negated);
		rightField = new NumberField2(self.p.model, rightAddr & 0xfff, false, 0);
		children = new ArrayList();
		children.add(logicCombo);
		children.add(leftField);
		children.add(opCombo);
		children.add(rightField);
	}

	@Override
	public int getLineCount() {
		return 4;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int left = leftField.getAddress() & 0xfff;
		int right = rightField.getAddress() & 0xfff;
		// The relation code sits at bit 3 and above, and the op code sits in the low bits. For
		// example, relation code 2 and op code 1 give 0x40 | 0x10 | 0x01 = 0x51. Addresses 0x123
		// and 0x456 then follow as 0x12, 0x34, 0x56, for four bytes in total.
		buf[offset++] = (byte) (0x40 | opCombo.getRelOp().code << 3 | currentOp().code);
		buf[offset++] = (byte) (left >>> 4);
		buf[offset++] = (byte) (left << 4 | right >>> 8);
		buf[offset++] = (byte) right;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		PredicateOp op = currentOp();
		RelOp relOp = opCombo.getRelOp();
		if (linked) {
            buf.append(op);
			buf.append(" ");
		}
        buf.append(leftField.getParameter());
		buf.append(" ");
        // Negation chooses between the relation's lessText and greaterText rather than printing a
        // separate "not".
        buf.append(op.negated ? relOp.lessText : relOp.greaterText);
		buf.append(" ");
        buf.append(rightField.getParameter());
	}

	@Override
	public String describe() {
		return "Compare Parameter Values ...";
	}

    @Override
    public void collectRefs(Set refs) {
		Parameter p = leftField.getParameter();
		if (p != null) refs.add(p);
        p = rightField.getParameter();
		if (p != null) refs.add(p);
    }

    @Override
    public void collectLabelMap(Map labels) {
		leftField.collectLabelMap(labels);
        rightField.collectLabelMap(labels);
	}
}
