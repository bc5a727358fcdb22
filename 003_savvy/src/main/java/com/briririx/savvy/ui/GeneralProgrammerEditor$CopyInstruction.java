/*
 * Builds an instruction that copies one parameter's value into another, and is laid out as "Set
 * target To source". It uses the same three-byte address packing as the float copy, but with
 * opcode 0x13 and field kind 0. Addresses and parameters are read from the fields at call time.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//13
class GeneralProgrammerEditor$CopyInstruction extends GeneralProgrammerEditor$GeneralInstruction {

	private NumberField2 source;
	private NumberField2 target;

	GeneralProgrammerEditor$CopyInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, 27);
	}

	GeneralProgrammerEditor$CopyInstruction(final GeneralProgrammerEditor self,
        int sourceAddress, int targetAddress) {
		super(Objects.requireNonNull(self));
		// The last NumberField2 argument is 0 here, whereas the float copy passes 1. The target
		// alone is created with true.
		source = new NumberField2(self.p.model, sourceAddress & 0xfff, false, 0);
		target = new NumberField2(self.p.model, targetAddress & 0xfff, true, 0);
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
		buf[offset++] = 0x13;
		// Source 0x123 and target 0x456 give 0x13, 0x12, 0x34, 0x56. That is four bytes, matching
		// getLineCount.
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
		return "Set Parameter Value to another Parameter Value ...";
	}

    @Override
    public void collectRefs(Set refs) {
		// Null parameters are skipped, so only resolved parameters reach refs.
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
