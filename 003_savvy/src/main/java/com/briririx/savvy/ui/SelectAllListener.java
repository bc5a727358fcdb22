package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** Checks every device entry of a group operation. */
class SelectAllListener implements ActionListener {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final GroupOperation operation;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ SelectAllListener(GroupOperation operation) {
		this.operation = operation;
		Objects.requireNonNull(operation);
	}

	// -----------------------------------------------------------------
	// * actionPerformed

	/* override for ActionListener */
	public void actionPerformed(ActionEvent e) {
		for (DeviceEntryPanel dep : operation.entries) {
			// Null entries are skipped. setChecked ignores disabled boxes, so locked or offline
			// devices stay unchecked.
			if (dep != null) {
				dep.setChecked(true);
			}
		}
	}

}
