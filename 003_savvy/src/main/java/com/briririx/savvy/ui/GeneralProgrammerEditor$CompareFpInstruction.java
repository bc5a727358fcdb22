/*
 * Builds an instruction that compares two float parameters with < or > and merges the result into
 * the predicate. Its children are the logic combo, the left field, an ordering combo and the right
 * field. The inherited currentOp combines the logic choice with the ordering combo's negation.
 * consumeBytes and format both call it, so the printed direction and the encoded op code always
 * agree.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//0D - float compare
class GeneralProgrammerEditor$CompareFpInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 leftField;
    private NumberField2 rightField;
    
    GeneralProgrammerEditor$CompareFpInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, 27, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$CompareFpInstruction(final GeneralProgrammerEditor self, 
        int leftAddr, int rightAddr, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		leftField = new NumberField2(self.p.model, leftAddr & 0xfff, false, 1);
		// The ordering combo starts negated exactly when the given op is negated, so a decoded
		// instruction reopens showing the same direction.
		opCombo = new OrderingOperatorCombo(op.negated);
		rightField = new NumberField2(self.p.model, rightAddr & 0xfff, false, 1);
		children = new ArrayList();
		children.add(logicCombo);
		children.add(leftField);
		children.add(opCombo);
		children.add(rightField);
	}

	@Override
	public int getLineCount() {
		return 5;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int left = leftField.getAddress() & 0xfff;
		int right = rightField.getAddress() & 0xfff;
		buf[offset++] = 0x0D;
        // The second byte carries only the predicate op code. The comparison direction is not
        // written as a separate field; it is carried by the op's negation.
        buf[offset++] = (byte) currentOp().code;
		// Two 12-bit addresses share three bytes. For example, left 0x123 and right 0x456 become
		// 0x12, 0x34, 0x56. Together with the opcode and the op byte this gives five bytes, which
		// matches getLineCount.
		buf[offset++] = (byte) (left >>> 4);
		buf[offset++] = (byte) (left << 4 | right >>> 8);
		buf[offset++] = (byte) right;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		PredicateOp op = currentOp();
		if (linked) {
            buf.append(op);
			buf.append(" ");
		}
        buf.append(leftField.getParameter());
		buf.append(" ");
        // A negated op prints "<" and any other op prints ">", matching the ordering combo's
        // state.
        buf.append(op.negated ? "<" : ">");
		buf.append(" ");
        buf.append(rightField.getParameter());
	}

	@Override
	public String describe() {
		return "Compare Float Parameter Values ...";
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
