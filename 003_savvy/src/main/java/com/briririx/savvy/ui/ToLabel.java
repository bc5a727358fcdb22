/*
 * A bold label with the fixed text "to".
 */
package com.briririx.savvy.ui;

class ToLabel extends BoldLabel {

	ToLabel() {
		super("to");
	}

}
