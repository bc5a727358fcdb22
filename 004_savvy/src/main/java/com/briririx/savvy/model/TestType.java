package com.briririx.savvy.model;

// test flags
	enum TestType {
	    /**
	     * Selects which array CalibrationTable.addTest stores a test in.
	     */
	    OFFSET, SPAN
	}
