package com.briririx.savvy.panel;

/**
 * One unit of a units tile: the units group name, the unit label, and the scale and offset that
 * the operator panel applies to values of parameters shown in that unit.
 */
public class ParameterOverride
{
	public final String name;
	public final String label;
	public final double scale;
	public final double offset;

	public ParameterOverride (String name, String label, double scale, double offset)
		{
		this.name = name;
		this.label = label;
		this.scale = scale;
		this.offset = offset;
		}

	@Override
	public String toString()
		{return (label);
		}
}
