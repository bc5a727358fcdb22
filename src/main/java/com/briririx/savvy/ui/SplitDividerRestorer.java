/*
 * Restores the saved divider position of the dialog's split pane, defaulting to its current
 * position, and clamps it into the pane's allowed range.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class SplitDividerRestorer implements Runnable {
	final FunctionBlockDialog dialog;

	SplitDividerRestorer(FunctionBlockDialog dlg) {
		dialog = dlg;
	}

	public void run() {
		int dl = Toolbox.prefs.getInt("fb-dialog-split",
						dialog.splitPane.getDividerLocation());
		// Clamping keeps a stale saved value usable; for example, a saved 900 with a maximum of
		// 600 becomes 600.
		if (dl < dialog.splitPane.getMinimumDividerLocation()) {
			dl = dialog.splitPane.getMinimumDividerLocation();
		} else if (dl > dialog.splitPane.getMaximumDividerLocation()) {
			dl = dialog.splitPane.getMaximumDividerLocation();
		}
		dialog.splitPane.setDividerLocation(dl);			
	}
}
