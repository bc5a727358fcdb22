/*
 * Holds a name, an integer value and a width, decodes strings into numbers, and formats the value
 * through RegisterTable.formatNumber.
 */
package com.briririx.savvy.ui;

/**
	Storage for a single named, addressed value in a memory map.
*/

class NamedValue {

	String name;        
	int value;          
	private int width;  

	NamedValue(String newName, int newValue) {
		name = newName;
		value = newValue;
		// Width defaults to 4 when only a value is given.
		width = 4;
	}

	/**
	 * Width is parsed with Integer.decode, so "0x10" gives 16; value keeps its default of 0.
	 */
	NamedValue(String newName, String widthString) {
		name = newName;
		width = Integer.decode(widthString).intValue();
	}

	final void setValue(String s) {
		// Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "010" gives
		// 8; bad text throws NumberFormatException.
		value = Integer.decode(s).intValue();
	}

	final String formatValue() {
		return RegisterTable.formatNumber(value);
	}

	public String toString() {
		// Gives the name, then the formatted value with no separator, then the width in
		// parentheses.
		StringBuffer desc = new StringBuffer();
		desc.append(name);
		desc.append(RegisterTable.formatNumber(value));
		desc.append(" (");
		desc.append(width);
		desc.append(")");
		return desc.toString();
	}

}
