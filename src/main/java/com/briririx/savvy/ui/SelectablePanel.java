package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;

/** An opaque horizontal box used as the base of entry panels. */
abstract class SelectablePanel extends Box {

	public SelectablePanel() {
		super(BoxLayout.X_AXIS);
		setBackground(ViewUtils.PANEL_BG);
		// A Box fills its background only when opaque, so ENTRY_BACKGROUND shows only with this
		// set.
		setOpaque(true);
	}
	
}
