/*
 * Maps the values of parameters 140 (mode) and 143 (function) to a single code from 0 to 38
 * through nested switches, listening on both until detach. Mode 0 passes functions 0 to 12 through
 * unchanged. Modes 1 and 2 share one table, as do modes 3 and 4, while modes 5 and 6 each have
 * their own. Any pair not covered is logged and yields -1.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * The ODE2 Mode Synthetic is a regrouping of the Mode and Function
 * parameters.
 */

public class Ode2ModeSynthetic
    extends SyntheticData
{

    Ode2ModeSynthetic(Device newDevice)
    {
	super();
	modeParameter = newDevice.getParameter(140);
	functionParameter = newDevice.getParameter(143);
	modeParameter.addListener(this);
	functionParameter.addListener(this);
    } // Ode2ModeSynthetic

    @Override
    protected void detach()
    {
	modeParameter.removeListener(this);
	functionParameter.removeListener(this);
    }

    @Override
    protected double computeValue()
    {
        // Values are truncated to int, so 3.7 is treated as 3.
        int mode = (int)modeParameter.getValue();
        int function = (int)functionParameter.getValue();

	switch (mode)
	{
	case 0:
	    switch (function)
	    {
	    case 0: return 0;
	    case 1: return 1;
	    case 2: return 2;
	    case 3: return 3;
	    case 4: return 4;
	    case 5: return 5;
	    case 6: return 6;
	    case 7: return 7;
	    case 8: return 8;
	    case 9: return 9;
	    case 10: return 10;
	    case 11: return 11;
	    case 12: return 12;
	    default: return reportUnknownMode(mode, function);
	    }

	case 1:
	case 2:
	    switch (function)
	    {
	    // Functions 0, 5 and 8 to 12 collapse to 13, and function 1 maps to 37 rather than joining
	    // the 13 to 18 run. Example: mode 2, function 6 gives 17.
	    case 0:
	    case 5:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
		return 13;
	    case 1: return 37;
	    case 2: return 14;
	    case 3: return 15;
	    case 4: return 16;
	    case 6: return 17;
	    case 7: return 18;
	    default: return reportUnknownMode(mode, function);
	    }

	case 3:
	case 4:
	    switch (function)
	    {
	    // In these modes, functions 2 and 4 also join the shared group, giving 19, and function 1
	    // maps to 38.
	    case 0:
	    case 5:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 2:
	    case 4:
		return 19;
	    case 1: return 38;
	    case 3: return 20;
	    case 6: return 21;
	    case 7: return 22;
	    default: return reportUnknownMode(mode, function);
	    }

	case 5:
	    switch (function)
	    {
	    case 0:
	    case 2:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
		return 23;
	    case 1: return 24;
	    case 4: return 26;
	    case 5: return 27;
	    case 3:
	    case 7: return 25;
	    case 6: return 28;
	    case 8: return 29;
	    default: return reportUnknownMode(mode, function);
	    }

	case 6:
	    switch (function)
	    {
	    case 0:
	    case 2:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
		return 30;
	    case 1: return 31;
	    case 3:
	    case 7: return 32;
	    case 4: return 33;
	    case 5: return 34;
	    case 6: return 35;
	    case 8: return 36;
	    default: return reportUnknownMode(mode, function);
	    }

	default:
	    return reportUnknownMode(mode, function);
	}
    } // computeValue

    /**
     * Returning -1 gives computeValue a value for every pair, while the log records the unmatched
     * mode and function.
     */
    private int reportUnknownMode(int mode, int function)
    {
	Toolbox.logError("ODE2Mode not found for mode = " + mode + ", function = " + function);
	return -1;
    }

    @Override
    public String toString()
    {
	return "ODE2 Mode Synthetic Data Object";
    }

    private Parameter
	modeParameter,
	functionParameter;

} // Ode2ModeSynthetic
