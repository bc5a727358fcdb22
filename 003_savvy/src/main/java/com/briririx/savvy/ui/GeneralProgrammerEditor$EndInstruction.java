/*
 * Ends the program by emitting the single byte 0xFF. Its only child is a bold label built from
 * toString(), and its line count of 1 matches the one byte it writes.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Objects;

//FF
class GeneralProgrammerEditor$EndInstruction extends GeneralProgrammerEditor$GeneralInstruction {
	
	GeneralProgrammerEditor$EndInstruction(final GeneralProgrammerEditor self) {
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
		buf[offset++] = (byte) 0xFF;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("End");
	}

	@Override
	public String describe() {
		return "End";
	}
}
