package com.briririx.savvy.ui;

	/** An object that can refresh itself. */
public interface Refreshable2 {
	/**
	 * Implementations bring their display up to date; it takes no arguments.
	 */
	public void refresh();
}
