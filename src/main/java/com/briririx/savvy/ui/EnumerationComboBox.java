/*
 * Combo box over a parameter's value entries. Its model and its renderer both call isAcceptable,
 * so rejected values cannot be selected and show disabled in the list.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ValueEntry;

import javax.swing.JComboBox;

public class EnumerationComboBox extends JComboBox {
	private Parameter parameter;
	public EnumerationComboBox(Parameter parameter) {
		this.parameter = parameter;
		setModel(new EnumerationComboBoxModel(this, parameter));
		setRenderer(new EnumerationRenderer(this));
	}
	/**
	 * Strings are parsed by the parameter, with a parse failure giving false; a ValueEntry gives
	 * its stored value. Any other type is logged and checked as 0. A value passes only if
	 * validateValue does not throw and the device accepts it.
	 */
	final boolean isAcceptable(Object value) {
		if (value == null)
			return false;
		boolean isAcceptable = true;
		double number = 0;
		if (value instanceof String) {
			try {
				number = parameter.parseValue((String)value);
			} catch (Exception x) {
				return false;
			}
		} else if (value instanceof ValueEntry) {
			number = ((ValueEntry)value).getValue();
		} else {
			Toolbox.logFine(
				"EnumerationComboBox unable to handle "
				+ value
				+ " ["
				+ value.getClass()
				+ "]");
		}
		try {
			parameter.validateValue(number);
		} catch (Exception x) {
			isAcceptable = false;
		}
		// The parameter's filter may still reject a valid value
		if (!parameter.device.isValidValue(parameter, number)) {
			isAcceptable = false;
		}
		return isAcceptable;
	}
}
