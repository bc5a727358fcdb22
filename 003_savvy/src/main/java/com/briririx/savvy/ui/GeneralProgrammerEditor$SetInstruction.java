/*
 * Builds an instruction that sets a parameter to a two-byte literal. The top four address bits
 * share the opcode byte, and the low address byte and the literal follow. Children read "Set
 * target To literal". The field and the literal are read when consumeBytes or format runs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//30 - INT
class GeneralProgrammerEditor$SetInstruction extends GeneralProgrammerEditor$GeneralInstruction {

	private NumberField2 target;
	private LiteralValue literal;

	GeneralProgrammerEditor$SetInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, new byte[] { 0, 0 });
	}

	GeneralProgrammerEditor$SetInstruction(final GeneralProgrammerEditor self, int address, byte[] value) {
		super(Objects.requireNonNull(self));
		target = new NumberField2(self.p.model, address & 0xfff, true, 0);
		// The literal is built against the target field.
		literal = new LiteralValue(target, value);
		children = new ArrayList();
		children.add(new SetLabel());
		children.add(target);
		children.add(new ToLabel());
		children.add(literal);
	}

	@Override
	public int getLineCount() {
		return 4;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int dst = target.getAddress() & 0xfff;
		byte[] lit = literal.getBytes(2);
		// For example, address 0x1FF gives 0x31, 0xFF followed by the two literal bytes. That is
		// four bytes, matching getLineCount.
		buf[offset++] = (byte) (0x30 | dst >>> 8);
		buf[offset++] = (byte) dst;
		buf[offset++] = lit[0];
		buf[offset++] = lit[1];
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("Set ");
        buf.append(target.getParameter());
		buf.append(" to ");
		buf.append(literal.getText());
	}

	@Override
	public String describe() {
		return "Set Parameter Value To Literal ...";
	}

    @Override
    public void collectRefs(Set refs) {
		// A null parameter is skipped.
		Parameter p = target.getParameter();
		if (p != null) refs.add(p);
    }

	@Override
	public void collectLabelMap(Map labels) {
		target.collectLabelMap(labels);
	}
}
