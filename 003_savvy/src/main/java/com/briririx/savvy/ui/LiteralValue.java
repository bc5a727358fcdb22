package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A value bound to the parameter of a number field, updated when the field changes. */
class LiteralValue extends ParameterBinding implements ChangeListener {

	// -------------------------------------------------------------------
	// * INSTANCE DATA

	private final NumberField2 source;

	// -------------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ LiteralValue (NumberField2 source, byte[] value) {
		this.source = source;
		// Registers with the field, so every change to it calls update.
		source.addChangeListener(this);
		setData(value);
	}
	
	// -------------------------------------------------------------------
	// * getParameter
	
	/* override for ParameterBinding */
	@Override
	public Parameter getParameter() {
		// Always follows the field's current parameter rather than keeping one.
		return source.getParameter();
	}
	
	// -------------------------------------------------------------------
	// * stateChanged
	
	/* internal interface ChangeListener */
	public void stateChanged(ChangeEvent e) {
		update();
	}

}
