package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** Unchecks every device entry of a group operation. */
class DeselectAllListener implements ActionListener {
	
	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final GroupOperation operation;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ DeselectAllListener(GroupOperation operation) {
		this.operation = operation;
		Objects.requireNonNull(operation);
	}

	// -----------------------------------------------------------------
	// * actionPerformed

	/* override for ActionListener */
	public void actionPerformed(ActionEvent e) {
		for (DeviceEntryPanel dep : operation.entries) {
			// Null entries are skipped. Disabled boxes are left as they are by setChecked.
			if (dep != null) {
				dep.setChecked(false);
			}
		}
	}

}
