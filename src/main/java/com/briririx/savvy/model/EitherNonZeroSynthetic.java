/*
 * Reports 1.0 when either of two device parameters is nonzero and 0.0 otherwise, listening on both
 * from construction until detach.
 */
package com.briririx.savvy.model;

/**
 * The EitherNonZeroSynthetic is 1 if either of two Parameters is
 * nonzero.
 */

public class EitherNonZeroSynthetic
    extends SyntheticData
{

    EitherNonZeroSynthetic(Device newDevice,
                           int firstDesignator,
                           int secondDesignator)
    {
	super();
	firstParameter = newDevice.getParameter(firstDesignator);
	secondParameter = newDevice.getParameter(secondDesignator);
	firstParameter.addListener(this);
	secondParameter.addListener(this);
    } // EitherNonZeroSynthetic

    @Override
    protected void detach()
    {
	firstParameter.removeListener(this);
	secondParameter.removeListener(this);
    }

    @Override
    protected double computeValue()
    {
        boolean first = (0.0 != firstParameter.getValue());
        boolean second = (0.0 != secondParameter.getValue());
        // Values of 0.0 and 3.5 give 1.0. NaN also counts as nonzero, because NaN != 0.0 is true.
        return first | second
            ? 1.0 : 0.0;
    } // computeValue

    private Parameter
	firstParameter,
	secondParameter;

} // EitherNonZeroSynthetic
