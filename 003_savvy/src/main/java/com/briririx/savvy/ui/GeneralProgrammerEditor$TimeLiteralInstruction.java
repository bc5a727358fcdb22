/*
 * Builds an instruction that compares the elapsed time T with a four-byte time literal and merges
 * the result into the predicate. It references no parameter, so it adds nothing to refs or labels.
 * The op code shares the first byte with the opcode bits. currentOp takes its negation from the
 * ordering combo, and both the encoding and the text follow it.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Objects;

class GeneralProgrammerEditor$TimeLiteralInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private TimeLiteral literal;

	GeneralProgrammerEditor$TimeLiteralInstruction(final GeneralProgrammerEditor self) {
		this(self, new byte[] { 0, 0, 0, 0 }, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$TimeLiteralInstruction(final GeneralProgrammerEditor self, byte[] value, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		opCombo = new OrderingOperatorCombo(op.negated);
		// The time literal is given self.p along with the raw bytes.
		literal = new TimeLiteral(value, self.p);
		children = new ArrayList();
		children.add(logicCombo);
		children.add(new TimeLabel());
		children.add(opCombo);
		children.add(literal);
	}

	@Override
	public int getLineCount() {
		return 5;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
        PredicateOp op = currentOp();
		byte[] lit = literal.getBytes(4);
		// For example, op code 2 gives 0x1A, followed by the four literal bytes. That is five
		// bytes, matching getLineCount.
		buf[offset++] = (byte) (0x18 | op.code);
		buf[offset++] = lit[0];
		buf[offset++] = lit[1];
		buf[offset++] = lit[2];
        buf[offset++] = lit[3];
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		PredicateOp op = currentOp();
        if (linked) {
            buf.append(op);
            buf.append(" ");
        }
        buf.append(" T");
        // A negated op prints " < ", and any other op prints " > ".
        buf.append(op.negated ? " < " : " > ");
		buf.append(literal.getText());
	}

	@Override
	public String describe() {
		return "Compare Elapsed Time to Literal ...";
	}
}
