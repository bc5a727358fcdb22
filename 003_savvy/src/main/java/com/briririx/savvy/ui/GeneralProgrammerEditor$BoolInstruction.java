/*
 * Builds the editor widgets and the byte encoding for an instruction that tests one boolean
 * parameter, optionally negated, and merges the result into the predicate. The constructor creates
 * a logic-operator combo, a "Not" checkbox and an address field, and lists them as children in
 * display order. currentOp, consumeBytes and format all read these widgets when they are called,
 * so the encoding and the text always follow the user's latest choices.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JCheckBox;

//15
class GeneralProgrammerEditor$BoolInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 paramField;
	private JCheckBox notBox;

	GeneralProgrammerEditor$BoolInstruction(GeneralProgrammerEditor self) {
		this(self, 27, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$BoolInstruction(GeneralProgrammerEditor self, int address, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		notBox = new JCheckBox("Not", op.negated);
		// Masking with 0xfff keeps the address to the 12 bits that consumeBytes packs.
		paramField = new NumberField2(self.p.model, address & 0xfff, false, 5);
		children = new ArrayList();
		children.add(logicCombo);
		children.add(notBox);
		children.add(paramField);
	}

	@Override
	protected PredicateOp currentOp() {
		// Negation comes from the checkbox here, because this instruction never sets opCombo and
		// the inherited currentOp would then always report it as not negated.
		return logicCombo.getOperator(notBox.isSelected());
	}

	@Override
	public int getLineCount() {
		return 3;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		PredicateOp op = currentOp();
		int addr = paramField.getAddress() & 0xfff;
		buf[offset++] = 0x15;
		// The op code fills the high nibble and the top four address bits fill the low nibble. For
		// example, op code 2 and address 0x1A3 give the bytes 0x15, 0x21, 0xA3, which is three
		// bytes and matches getLineCount.
		buf[offset++] = (byte) ((op.code << 4) | (addr >>> 8));
		buf[offset++] = (byte) addr;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		PredicateOp op = currentOp();
		if (linked) {
			buf.append(op);
			buf.append(" ");
		}
		// The "not " prefix follows the checkbox, which is the same source currentOp uses.
		if (notBox.isSelected()) buf.append("not ");
		buf.append(paramField.getParameter());
	}

	@Override
	public String describe() {
		return "Test Boolean Parameter ...";
	}

	@Override
	public void collectRefs(Set refs) {
		Parameter p = paramField.getParameter();
		if (p != null) refs.add(p);
    }

    @Override
    public void collectLabelMap(Map labels) {
		paramField.collectLabelMap(labels);
	}
}
