/*
 * Models one instruction of a stack-calculator bytecode: a one-byte opcode with a label and help
 * texts, or, when the opcode is zero, a float literal. A literal serializes as its zero opcode
 * followed by four bytes of the float's bit pattern, so it is five bytes long while every other op
 * is one.
 */
package com.briririx.savvy.ui;

class CalcOp {
	byte   opcode;
	String label;
	String description;
	String detail;

	private float literalValue = 0.0f;

	CalcOp(int opcode, String label, String description) {
		this(opcode, label, description, "");
	}

	CalcOp(int opcode, String label, String description, String detail) {
		this.opcode = (byte)opcode;
		this.label = label;
		this.description = description;
		this.detail = detail;
	}

	CalcOp(float v) {
		opcode = 0x00;
		label = "literal";
		description = "pushes " + Float.toString(v) + " onto the stack";
		literalValue = v;
	}

	public String toString() {
		return isLiteral() ? Float.toString(literalValue) : label;
	}

	public boolean isLiteral() {
		return opcode == 0x00;
	}

	public int size() {
		return opcode == 0x00 ? 5 : 1;
	}

	/**
	 * Writes into dest, which must have size() bytes free from offset, and returns the offset just
	 * past the written bytes so calls can be chained. Literal bits go least significant byte
	 * first, so 1.0f (bits 0x3F800000) is written as 00 00 00 80 3F.
	 */
	public int writeTo(byte[] dest, int offset) {
		dest[offset++] = opcode;
		if (isLiteral()) {
			int r = Float.floatToIntBits(literalValue);
			dest[offset++] = (byte)(r);
			dest[offset++] = (byte)(r >> 8);
			dest[offset++] = (byte)(r >> 16);
			dest[offset++] = (byte)(r >> 24);
		}
		return offset;
	}
}
