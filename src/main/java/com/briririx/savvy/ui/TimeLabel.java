package com.briririx.savvy.ui;

import javax.swing.JLabel;

/** An opaque label for the elapsed time. */
class TimeLabel extends JLabel {

	// -------------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ TimeLabel() {
		// JLabel is transparent by default; being opaque lets the panel background paint behind
		// the text.
		super("Elapsed Time");
		setBackground(ViewUtils.PANEL_BG);
		setOpaque(true);
	}
			
}
