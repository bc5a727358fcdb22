/*
 * Bold label with the fixed text "Goto State".
 */
package com.briririx.savvy.ui;

class GotoStateTitleLabel extends BoldLabel {

	GotoStateTitleLabel() {
		super("Goto State");
	}	
	
}
