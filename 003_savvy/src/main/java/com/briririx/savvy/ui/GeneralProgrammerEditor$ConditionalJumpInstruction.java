/*
 * Encodes a two-byte conditional jump carrying a 12-bit forward offset, which defaults to 1, and
 * shows it as "jump +n".
 */
package com.briririx.savvy.ui;

import java.util.Objects;

public class GeneralProgrammerEditor$ConditionalJumpInstruction extends Instruction {

	/**
	 * Kept within 12 bits by the constructor's mask.
	 */
	int offset = 0;

	public GeneralProgrammerEditor$ConditionalJumpInstruction(final GeneralProgrammerEditor self) {
        this(self, 1);
	}

	public GeneralProgrammerEditor$ConditionalJumpInstruction(final GeneralProgrammerEditor self, int operand) {
		super(Objects.requireNonNull(self));
        // Masking with 0xfff fits the offset into the 4-plus-8 bits that consumeBytes writes.
        offset = operand & 0xfff;
	}

	@Override
	public int getLineCount() {
		return GeneralProgrammerEditor.CJI_BYTE_SIZE;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		// The field is named this.offset because the parameter shadows it. For example, an offset
		// of 0x105 gives the bytes 0x21, 0x05.
		buf[offset++] = (byte) (0x20 | this.offset >>> 8);
		buf[offset++] = (byte) this.offset;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
        buf.append("jump +");
        buf.append(this.offset);
	}

	@Override
	public String describe() {
		return "Conditional Jump ...";
	}
}
