/*
 * Builds an instruction that sets a float parameter to a literal. The literal widget is tied to
 * the target field, and its four bytes follow the address. Children read "Set target To literal".
 * consumeBytes and format read the field and the literal at call time.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//0B
class GeneralProgrammerEditor$SetFpInstruction extends GeneralProgrammerEditor$GeneralInstruction {

	private NumberField2 target;
	private LiteralValue literal;

	GeneralProgrammerEditor$SetFpInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, new byte[] { 0, 0, 0, 0 });
	}

	GeneralProgrammerEditor$SetFpInstruction(final GeneralProgrammerEditor self, int address, byte[] value) {
		super(Objects.requireNonNull(self));
		target = new NumberField2(self.p.model, address & 0xfff, true, 1);
		// The literal is given the target field, so it is constructed with knowledge of the
		// parameter it feeds.
		literal = new LiteralValue(target, value);
		children = new ArrayList();
		children.add(new SetLabel());
		children.add(target);
		children.add(new ToLabel());
		children.add(literal);
	}

	@Override
	public int getLineCount() {
		return 7;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int dst = target.getAddress() & 0xfff;
		// getBytes(4) supplies the four literal bytes that are written after the address.
		byte[] lit = literal.getBytes(4);
		buf[offset++] = 0x0B;
		// Unlike the integer form, the address takes two full bytes after the opcode. For example,
		// address 0x1FF gives 0x0B, 0x01, 0xFF plus four literal bytes, for seven in total,
		// matching getLineCount.
		buf[offset++] = (byte) (dst >> 8);
		buf[offset++] = (byte) dst;
		buf[offset++] = lit[0];
		buf[offset++] = lit[1];
		buf[offset++] = lit[2];
		buf[offset++] = lit[3];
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
		return "Set Float Parameter Value To Literal ...";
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
