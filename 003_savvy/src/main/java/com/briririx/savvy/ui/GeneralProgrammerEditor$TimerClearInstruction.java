/*
 * Resets the elapsed timer by emitting the single byte 0x0F. Its only child is a bold label built
 * from toString(), and its line count of 1 matches that byte.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Objects;

//0F
class GeneralProgrammerEditor$TimerClearInstruction extends GeneralProgrammerEditor$GeneralInstruction {
	
	GeneralProgrammerEditor$TimerClearInstruction(final GeneralProgrammerEditor self) {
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
		buf[offset++] = (byte) 0x0F;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("Clear Elapsed Timer");
	}

	@Override
	public String describe() {
		return "Clear Elapsed Timer";
	}
}
