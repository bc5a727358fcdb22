/*
 * Builds an instruction that compares a float parameter with a four-byte literal using < or > and
 * merges the result into the predicate. Its children are the logic combo, the parameter field, an
 * ordering combo and the literal. The inherited currentOp takes negation from the ordering combo,
 * and the encoded op code and the printed relation text both follow from it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//0E
class GeneralProgrammerEditor$TestFpInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 paramField;
	private LiteralValue literal;
    
	GeneralProgrammerEditor$TestFpInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, new byte[] { 0, 0, 0, 0 }, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$TestFpInstruction(final GeneralProgrammerEditor self, int paramAddr, byte[] lit, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		paramField = new NumberField2(self.p.model, paramAddr & 0xfff, false, 1);
		// The ordering combo starts negated when op is negated, so the reopened instruction keeps
		// its direction.
		opCombo = new OrderingOperatorCombo(op.negated);
		// The literal is built against the parameter field it is compared with.
		literal = new LiteralValue(paramField, lit);
        children = new ArrayList();
        children.add(logicCombo);
        children.add(paramField);
        children.add(opCombo);
        children.add(literal);
	}

	@Override
	public int getLineCount() {
		return 7;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
        int addr = paramField.getAddress() & 0xfff;
        opCombo.getRelOp();
        byte[] lit = literal.getBytes(4);
		buf[offset++] = 0x0E;
		// For example, op code 1 and address 0x2B4 give 0x0E, 0x12, 0xB4 followed by four literal
		// bytes. That is seven bytes, matching getLineCount.
		buf[offset++] = (byte) (currentOp().code << 4 | (addr >>> 8));
		buf[offset++] = (byte) addr;
        buf[offset++] = lit[0];
        buf[offset++] = lit[1];
        buf[offset++] = lit[2];
        buf[offset++] = lit[3];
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
        buf.append(paramField.getParameter());
		buf.append(" ");
        // A negated op prints the relation's lessText, and any other op prints its greaterText.
        buf.append(op.negated ? relOp.lessText : relOp.greaterText);
		buf.append(" ");
        buf.append(literal.getText());
	}

	@Override
	public String describe() {
		return "Compare Float Parameter to Literal ...";
	}

    @Override
    public void collectRefs(Set refs) {
		// A null parameter is skipped.
		Parameter p = paramField.getParameter();
		if (p != null) refs.add(p);
    }

	@Override
	public void collectLabelMap(Map labels) {
		paramField.collectLabelMap(labels);
	}
}
