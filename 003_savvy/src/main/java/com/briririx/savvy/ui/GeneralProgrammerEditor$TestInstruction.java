/*
 * Builds an instruction that compares an integer parameter with a two-byte literal under a
 * selectable relation, and merges the result into the predicate. The relational combo supplies
 * both the relation and the negation that currentOp reads. The relation code is split across the
 * first two bytes, followed by the op code, the address and the literal.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class GeneralProgrammerEditor$TestInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 paramField;
    private LiteralValue literal;
    
    GeneralProgrammerEditor$TestInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, GeneralProgrammerEditor.REL_OP_EQ, new byte[] { 0, 0 }, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$TestInstruction(final GeneralProgrammerEditor self, int paramAddr, RelOp relOp, 
                                            byte[] lit, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		paramField = new NumberField2(self.p.model, paramAddr & 0xfff, false, 0);
		// Seeding the combo with op.negated keeps a decoded instruction's negation visible.
		opCombo = new RelationalOperatorCombo(relOp, op.negated);
		// The literal is built against the parameter field.
		literal = new LiteralValue(paramField, lit);
        children = new ArrayList();
        children.add(logicCombo);
        children.add(paramField);
        children.add(opCombo);
        children.add(literal);
	}

	@Override
	public int getLineCount() {
		return 5;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
        int addr = paramField.getAddress() & 0xfff;
        int code = opCombo.getRelOp().code;
        byte[] lit = literal.getBytes(2);
		// The relation code is split in two. Its higher bits are ORed into the opcode byte, and
		// its low bit lands in bit 7 of the next byte, because the byte cast keeps only the low
		// eight bits. For example, relation code 3, op code 2 and address 0x0AB give 0x17, 0xA0,
		// 0xAB followed by the two literal bytes. That is five bytes, matching getLineCount.
		buf[offset++] = (byte) (0x16 | (code >>> 1));
		buf[offset++] = (byte) ((code << 7) | (currentOp().code << 4) | (addr >>> 8));
		buf[offset++] = (byte) addr;
        buf[offset++] = lit[0];
        buf[offset++] = lit[1];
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
        // Negation selects lessText, and otherwise greaterText is used.
        buf.append(op.negated ? relOp.lessText : relOp.greaterText);
		buf.append(" ");
        buf.append(literal.getText());
	}

	@Override
	public String describe() {
		return "Compare Parameter to Literal ...";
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
