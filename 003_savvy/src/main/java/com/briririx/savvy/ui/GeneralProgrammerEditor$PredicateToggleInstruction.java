/*
 * Toggles the predicate by emitting the single byte 0x12. Its only child is a bold label built
 * from toString(), and its line count of 1 matches the one byte written.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Objects;

//12; P = !P
class GeneralProgrammerEditor$PredicateToggleInstruction extends GeneralProgrammerEditor$GeneralInstruction {
	
	GeneralProgrammerEditor$PredicateToggleInstruction(final GeneralProgrammerEditor self) {
		super(Objects.requireNonNull(self));
		children = new ArrayList();
		children.add(new BoldLabel(toString()));
	}

	@Override
	public int getLineCount() {
		return 1;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		buf[offset++] = (byte) 0x12;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("Toggle Predicate");
	}

	@Override
	public String describe() {
		return "Toggle Predicate";
	}
}
