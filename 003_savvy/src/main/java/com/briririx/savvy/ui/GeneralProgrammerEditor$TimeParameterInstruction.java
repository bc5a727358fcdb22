/*
 * Builds an instruction that compares the elapsed time T with a parameter's value and merges the
 * result into the predicate. Its children are the logic combo, a time label, an ordering combo and
 * the parameter field. The op code and the top address bits share one byte. Negation comes from
 * the ordering combo through the inherited currentOp.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//14
class GeneralProgrammerEditor$TimeParameterInstruction extends GeneralProgrammerEditor$PredicateInstruction {

	private NumberField2 paramField;

	GeneralProgrammerEditor$TimeParameterInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, GeneralProgrammerEditor.PRED_OP_SET);
	}

	GeneralProgrammerEditor$TimeParameterInstruction(final GeneralProgrammerEditor self, 
                                                     int paramAddr, PredicateOp op) {
		super(Objects.requireNonNull(self));
		logicCombo = new LogicOperatorCombo(op);
		opCombo = new OrderingOperatorCombo(op.negated);
		paramField = new NumberField2(self.p.model, paramAddr & 0xfff, false, 1);
        children = new ArrayList();
        children.add(logicCombo);
        children.add(new TimeLabel());
        children.add(opCombo);
        children.add(paramField);
	}

	@Override
	public int getLineCount() {
		return 3;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
        PredicateOp op = currentOp();
        int addr = paramField.getAddress() & 0xfff;
		buf[offset++] = 0x14;
		// For example, op code 1 and address 0x0C8 give 0x14, 0x10, 0xC8. That is three bytes,
		// matching getLineCount.
		buf[offset++] = (byte) (op.code << 4 | (addr >>> 8));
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
        buf.append(" T");
        // This reads the same combo flag that currentOp uses for negation, so the printed
        // direction matches the encoding.
        buf.append(opCombo.isNegated() ? " < " : " > ");
        buf.append(paramField.getParameter());
	}

	@Override
	public String describe() {
		return "Compare Elapsed Time to Parameter ...";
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
