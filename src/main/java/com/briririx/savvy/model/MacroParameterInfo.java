package com.briririx.savvy.model;

/**
 * Holds one macro parameter's role, row and drawing position; built only by
 * MacroSymbol.buildRoleLists.
 */
class MacroParameterInfo
{
	public final Parameter parameter;
	public final int reference;
	public final LabelKey direction;
	public double x;
	public double y;
	public Orientation orientation;
	/**
	 * Saves some basics about the parameter: its location, and its reference. 
	 * A Parameter with no direction is a parameter to the macro; otherwise it is an input or output.
	 * @param parameter The parameter.
	 * @param reference the parameter's "reference" - i.e., its y-axis row for inputs/outputs, sequence number for parameters.
	 * @param direction one of:
	 * <ul><li>Parameter.DIR_INPUT (input)</li>
	 * <li>Parameter.DIR_OUTPUT (output)</li>
	 * <li>Parameter.DIR_NONE (macro parameter)</li></ul>
	 */
	public MacroParameterInfo(Parameter parameter, int reference, LabelKey direction)
	{
		this.parameter = parameter;
		this.reference = reference;
		// Direction is compared by identity, so only the exact DIR_INPUT and DIR_OUTPUT objects
		// count; anything else becomes DIR_NONE.
		if (direction == Parameter.DIR_INPUT)
		{
			this.direction = Parameter.DIR_INPUT;
			this.x = 0.0;
			// Inputs sit on the left edge at x 0; row 3 gives y 180.
			this.y = reference * 60.0f;
			this.orientation = Parameter.LEFT;
		}
		else if (direction == Parameter.DIR_OUTPUT)
		{
			this.direction = Parameter.DIR_OUTPUT;
			// Outputs sit on the right edge at x 260, the width of the symbol bounds.
			this.x = 260.0f;
			this.y = reference * 60.0f;
			this.orientation = Parameter.RIGHT;
		}
		else	// Macro parameters are not represented graphically.
		{
			this.direction = Parameter.DIR_NONE;
			this.x = 0.0f;
			this.y = 0.0f;
			this.orientation = Parameter.UP;
		}
	}
	
	@Override
	public String toString()
	{
		StringBuffer out = new StringBuffer();
		out.append("MacroParameterInfo for ");
		out.append(parameter);
		out.append(": reference = ");
		out.append(reference);
		out.append("; dir = ");
		out.append(direction);
		out.append("; loc = (");
		out.append(x);
		out.append(", ");
		out.append(y);
		out.append("; orientation = ");
		out.append(orientation);
		return out.toString();		
	}
}
