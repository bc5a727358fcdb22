/*
 * Stores p's full name in r[0], a one-element array the caller reads once run has executed.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

final class ParameterStringTask implements Runnable {
	final String[] r;
	final Parameter p;

	ParameterStringTask(String[] r, Parameter p) {
		this.r = r;
		this.p = p;
	}


	@Override
	public void run() {
		r[0] = p.getFullName();
	}
}
