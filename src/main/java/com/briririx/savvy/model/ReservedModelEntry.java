package com.briririx.savvy.model;

public class ReservedModelEntry extends ModelEntry {
	ReservedModelEntry(int code) {
		// Placeholder: fixed "Dummy" description, all ratings and flags zero. The description is
		// shorter than 4 characters, so parsePhases throws in the constructor.
		super(code,"Dummy",0,0,0,0,0);
	}
}
