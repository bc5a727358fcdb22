/*
 * Bold label with the fixed text "Set".
 */
package com.briririx.savvy.ui;

class SetLabel extends BoldLabel {

	SetLabel() {
		super("Set");
	}	
	
}
