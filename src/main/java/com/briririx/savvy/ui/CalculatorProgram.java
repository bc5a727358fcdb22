package com.briririx.savvy.ui;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The program of a floating-point calculator block: its operations, ended by 0xFF, followed by a
 * length byte and the UTF-8 text of the expression it was compiled from.
 */
class CalculatorProgram {

	private ArrayList ops = new ArrayList();
	private String expression = "";
	private String message = "";

	CalculatorProgram(byte[] bc) throws UnsupportedEncodingException {
		if (bc != null && bc.length > 0) {
			int i = 0;
			CalcOp op;
			do {
				if (bc[i] == 0) {
					// a literal: opcode 0 and the float, little-endian
					int r = (bc[i + 1] & 0xFF) | ((bc[i + 2] & 0xFF) << 8) | ((bc[i + 3] & 0xFF) << 16) | ((bc[i + 4] & 0xFF) << 24);
					op = new CalcOp(Float.intBitsToFloat(r));
				} else {
					op = FpCalculatorDialog.findOp(bc[i]);
				}
				ops.add(op);
				i += op.size();
			} while (op != FpCalculatorDialog.opEnd);
			expression = new String(bc, i + 1, bc[i] & 0xFF, "UTF-8");
		}
	}

	String getExpression() {
		return expression;
	}

	/** The parser's message for the last failed compile. */
	String getMessage() {
		return message;
	}

	/**
	 * Returns -1 when the text compiles, else the offset where the error starts.
	 */
	int compile(String text) {
		ExpressionParser parser = new ExpressionParser(text);
		String error = parser.validate();
		if (error != null) {
			message = error;
			return parser.lastPos;
		}
		ops = new ArrayList(parser.tokens);
		ops.add(FpCalculatorDialog.opEnd);
		expression = text;
		message = "";
		return -1;
	}

	byte[] getBytes() throws UnsupportedEncodingException {
		byte[] text = expression.getBytes("UTF-8");
		int size = 0;
		for (Iterator i = ops.iterator(); i.hasNext();)
			size += ((CalcOp) i.next()).size();
		byte[] bc = new byte[size + 1 + text.length];
		int offset = 0;
		for (Iterator i = ops.iterator(); i.hasNext();)
			offset = ((CalcOp) i.next()).writeTo(bc, offset);
		bc[offset++] = (byte) text.length;
		System.arraycopy(text, 0, bc, offset, text.length);
		return bc;
	}

	/** One line per operation, with what it does. */
	String toText() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = ops.iterator(); i.hasNext();) {
			CalcOp op = (CalcOp) i.next();
			sb.append(op).append("\t").append(op.description).append("\n");
		}
		return sb.toString();
	}
}
