package com.briririx.savvy.model;

// test flags
	enum TestKind {
	    /**
	     * Selects which array CalibrationTable.addTest stores a test in.
	     */
	    OFFSET, SPAN
	}
