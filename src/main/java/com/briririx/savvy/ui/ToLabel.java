package com.briririx.savvy.ui;

/**
 * Bold "to" label.
 */

class ToLabel extends BoldLabel {
	/**
	 * Fixed text label; all styling comes from BoldLabel.
	 */
	ToLabel() {
		super("to");
	}
}
