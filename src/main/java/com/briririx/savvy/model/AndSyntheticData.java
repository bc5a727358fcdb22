/*
 * Yields 1.0 when both device parameters are nonzero and 0.0 otherwise. The constructor subscribes
 * to both parameters so that the superclass merge recomputes on each change.
 */
package com.briririx.savvy.model;

public class AndSyntheticData
	extends SyntheticData
	{

	private Parameter
		operand1 = null,
		operand2 = null;
	
	
	AndSyntheticData(Device device, int r1, int r2)
	    {
		super();
		operand1 = device.getParameter(r1);
		operand2 = device.getParameter(r2);
		
		operand1.addListener(this);
		operand2.addListener(this);
	    }

	
	@Override
	protected void detach()
		{
		operand1.removeListener(this);
		operand2.removeListener(this);
		}
	
	
	@Override
	protected double computeValue()
		{
		// A NaN operand is not equal to 0.0, so it counts as true.
		boolean b1 = operand1.getValue() == 0.0 ? false : true;
		boolean b2 = operand2.getValue() == 0.0 ? false : true;
		
		return (b1 & b2) ? 1.0 : 0.0;
		}
}
