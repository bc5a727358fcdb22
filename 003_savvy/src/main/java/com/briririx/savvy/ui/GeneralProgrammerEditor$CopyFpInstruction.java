/*
 * Builds an instruction that copies one float parameter's value into another. Its children read
 * "Set target To source". consumeBytes and format read the addresses and parameters from the two
 * fields when they are called, so the output follows any later edits.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//0C
class GeneralProgrammerEditor$CopyFpInstruction extends GeneralProgrammerEditor$GeneralInstruction {

	private NumberField2 source;
	private NumberField2 target;

	GeneralProgrammerEditor$CopyFpInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, 27);
	}

	GeneralProgrammerEditor$CopyFpInstruction(final GeneralProgrammerEditor self,
        int sourceAddress, int targetAddress) {
		super(Objects.requireNonNull(self));
		// The source field is created with false as its third argument and the target with true.
		// In these files, true is passed only for fields that receive a value.
		source = new NumberField2(self.p.model, sourceAddress & 0xfff, false, 1);
		target = new NumberField2(self.p.model, targetAddress & 0xfff, true, 1);
		children = new ArrayList();
		children.add(new SetLabel());
		children.add(target);
		children.add(new ToLabel());
		children.add(source);
	}

	@Override
	public int getLineCount() {
		return 4;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int src = source.getAddress() & 0xfff;
		int dst = target.getAddress() & 0xfff;
		buf[offset++] = 0x0C;
		// Source 0x123 and target 0x456 pack as 0x0C, 0x12, 0x34, 0x56. That is four bytes,
		// matching getLineCount.
		buf[offset++] = (byte) (src >>> 4);
		buf[offset++] = (byte) (src << 4 | dst >>> 8);
		buf[offset++] = (byte) dst;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("Set ");
        buf.append(target.getParameter());
		buf.append(" to ");
        buf.append(source.getParameter());
	}

	@Override
	public String describe() {
		return "Set Float Parameter Value to another Float Parameter Value ...";
	}

    @Override
    public void collectRefs(Set refs) {
		// Unresolved (null) parameters are left out, so refs collects only actual Parameter
		// objects.
		Parameter src = source.getParameter();
		if (src != null) refs.add(src);
        Parameter dst = target.getParameter();
		if (dst != null) refs.add(dst);
    }

	@Override
	public void collectLabelMap(Map labels) {
		source.collectLabelMap(labels);
        target.collectLabelMap(labels);
	}
}
