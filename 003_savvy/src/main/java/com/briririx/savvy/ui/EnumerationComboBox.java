package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.EnumEntry;
import com.briririx.savvy.model.Parameter;

import javax.swing.JComboBox;

/**
 *	An obscure sub-class of JComboBox that lets us prohibit the selection of
 *	enumerated values that don't make sense for a parameter's range.
 */
public class EnumerationComboBox extends JComboBox {

	private Parameter parm;

	public EnumerationComboBox(Parameter parm) {
		super();
		this.parm = parm;
		// The model and renderer keep a reference to this box and call isAcceptable(), so both are
		// installed only after parm is set.
		this.setModel(new EnumerationComboBoxModel(this, parm));
		this.setRenderer(new EnumerationComboBoxRenderer(this));
	}

	/**
	 *	Returns false if the Object passed in is null or a String that the
	 *	Parameter can't parse. A String or an EnumEntry gives the value to
	 *	check; anything else is logged and checked as zero. Returns false if
	 *	that value is outside the range of the Parameter or is refused by its
	 *	device, otherwise true.
	 */
	final boolean isAcceptable(Object o) {
		if (o == null)
			return false;

		boolean validItem = true;
		double value = 0;

		if (o instanceof String) {
			try {
				// A String that fails to parse is rejected at once, before any range or device
				// check.
				value = parm.parseValueText((String) o);
			}
			catch (Exception e) {
				return false;
			}
		} else if (o instanceof EnumEntry) {
			value = ((EnumEntry) o).getValue();
		} else {
			// Falls through with value still 0, so an unknown type is judged as if it were zero.
			Toolbox.logDebug("EnumerationComboBox unable to handle " + o + " [" + o.getClass() + "]");
		}
		try {
			// Any exception from the range check marks the item invalid, but the device check
			// still runs.
			parm.checkRange(value);
		}
			catch (Exception e) {
				validItem = false;
			}
		// Runs even after a failed range check; either failure alone makes the item unacceptable.
		if (!parm.device.formatValue(parm, value)) {
			validItem = false;
		}
		return validItem;
	}
}
