package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/** A value bound to the parameter two places before the given one on its device. */
class TimeLiteral extends ParameterBinding {

	// -------------------------------------------------------------------
	// * INSTANCE DATA

	private final Parameter parameter;

	// -------------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ TimeLiteral(byte[] value, Parameter p) {
		// Binds to the parameter two ids before p on the same device.
		parameter = p.device.getParameter(p.id - 2);
		// The parameter is assigned first, so getParameter already answers if setData uses it.
		setData(value);
	}
		
	// -------------------------------------------------------------------
	// * getParameter
	
	/* override for ParameterBinding */
	@Override
	public Parameter getParameter() {
		return parameter;
	}
	
}
