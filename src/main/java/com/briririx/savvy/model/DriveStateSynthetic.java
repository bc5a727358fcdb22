/*
 * Reduces five device parameters, each read only as zero or nonzero, to a state code from 0 to 3.
 * The constructor finds their designators by adding one of two offset sets to base, chosen by odp,
 * and listens on all five until detach removes them.
 */
package com.briririx.savvy.model;

/**
 * The DriveStateSynthetic derives a drive state from five
 * parameters at offsets from a base designator.
 */

public class DriveStateSynthetic
    extends SyntheticData
{

    DriveStateSynthetic(Device newDevice, boolean odp, int base)
    {
	super();
	// With odp true the offsets are 6, 8, 16, 21 and 22; otherwise they are 5, 6, 13, 16 and 17.
	parameterA = newDevice.getParameter(base + (odp ? 6 : 5));
	parameterA.addListener(this);
	parameterB = newDevice.getParameter(base + (odp ? 8 : 6));
	parameterB.addListener(this);
	parameterC = newDevice.getParameter(base + (odp ? 16 : 13));
	parameterC.addListener(this);
	parameterD = newDevice.getParameter(base + (odp ? 21 : 16));
	parameterD.addListener(this);
	parameterE = newDevice.getParameter(base + (odp ? 22 : 17));
	parameterE.addListener(this);
    } // DriveStateSynthetic

    @Override
    protected void detach()
    {
	parameterA.removeListener(this);
	parameterB.removeListener(this);
	parameterC.removeListener(this);
	parameterD.removeListener(this);
	parameterE.removeListener(this);
    }

    @Override
    protected double computeValue()
    {
	    boolean a = 0.0 != parameterA.getValue();
	    boolean b = 0.0 != parameterB.getValue();
	    boolean c = 0.0 != parameterC.getValue();
	    boolean d = 0.0 != parameterD.getValue();
	    boolean e = 0.0 != parameterE.getValue();

	    // Checks run in priority order. B or D zero gives 2 whatever the others are; otherwise A
	    // nonzero gives 3; otherwise C and E both zero give 1; anything else gives 0. Example:
	    // A=0, B=1, C=0, D=1, E=4 gives 0.
	    if (!b || !d)
	    {
		    return 2;
	    }
	    else if (a)
	    {
		    return 3;
	    }
	    else if (!c && !e)
	    {
		    return 1;
	    }
	    else
	    {
		    return 0;
	    }
    } // computeValue

    private Parameter
	parameterA,
	parameterB,
	parameterC,
	parameterD,
	parameterE;


} // DriveStateSynthetic
