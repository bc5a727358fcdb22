/*
 * Holds an operation value with its label and tooltip. The copy constructor leaves starred false,
 * and toString appends " *" when an entry is starred.
 */
package com.briririx.savvy.ui;

class PresetEntry {
	PresetEntry(int value, String label, String tip) { 
		this.value=value;
		this.label=label;
		this.tip=tip;
	}
	PresetEntry(PresetEntry source) {
		this.value=source.value;
		this.label=source.label;
		this.tip=source.tip;
	}
	public String toString() { return starred ? label + " *" : label; }
	int value;
	boolean starred=false;
	String label,tip;
}
