package com.briririx.savvy.ui;

import java.util.Objects;

/** Reads a value from a plot panel into a result array when run. */
class ResultCapture implements Runnable {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final int[] results;
	/**
	 * The plot panel whose measurement is captured.
	 */
	final PlotPanel device;
		
	// -----------------------------------------------------------------
	// * CONSTRUCTOR
	
	/* package */ ResultCapture (PlotPanel device, int[] results) {
		this.results = results;
		this.device = device;
		Objects.requireNonNull(device);
	}
	
	// -----------------------------------------------------------------
	// * run

	/* override for Runnable */
	public void run() {
		// Writes only the first slot, so the array needs at least one element.
		results[0] = device.plot.measure();
	}
}
