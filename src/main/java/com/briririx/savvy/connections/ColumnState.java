package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

/**
 * One column of a trend CSV export: its parameter and the last value written, repeated on the
 * rows of other parameters' samples.
 */
class ColumnState {

	final Parameter parameter;
	boolean hasValue = false;
	double lastValue = Double.NaN;

	ColumnState(Parameter parameter) {
		this.parameter = parameter;
	}
}
