/*
 * Formats v through p's formatValue and stores the text in r[0], a one-element array the caller
 * reads once run has executed.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

final class ParameterFormattedValueTask implements Runnable {

	final String[] r;
	final Parameter p;
	final double v;
		
	ParameterFormattedValueTask(String[] r, Parameter p, double v) {
		this.r = r;
		this.p = p;
		this.v = v;
	}

	@Override
	public void run() {
		r[0] = p.formatValue(v, false, true);
	}
}
