/*
 * Writes an Integer milligram count as grams with two decimals and a " g" suffix; objects that
 * aren't Integers append nothing.
 */
package com.briririx.savvy.model;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats an Integer in milligrams as grams.
 */
class GramFormat
    extends Format
{

	private static final DecimalFormat gramFormat = new DecimalFormat("#0.00");

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Integer) {
			int i = ((Integer)obj).intValue();
			// For example, 1234 becomes 1.234, which the "#0.00" pattern rounds to "1.23", so the
			// output is "1.23 g".
			double d = (double)i * 0.001;
			toAppendTo.append(gramFormat.format(d));
			toAppendTo.append(" g");
		}
		return toAppendTo;
	}

	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException();
	}
}
