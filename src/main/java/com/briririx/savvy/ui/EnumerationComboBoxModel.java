/*
 * Combo model over the parameter's value entries that ignores selections the owning combo rejects,
 * so the previous selection stays in place.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.DefaultComboBoxModel;

class EnumerationComboBoxModel extends DefaultComboBoxModel {
	final EnumerationComboBox combo;
	public EnumerationComboBoxModel(EnumerationComboBox combo, Parameter p) {
		super(p.getValueEntries());
		this.combo = combo;
	}
	public void setSelectedItem(Object value) {
		if (combo.isAcceptable(value)) {
			super.setSelectedItem(value);
		}
	}
}
