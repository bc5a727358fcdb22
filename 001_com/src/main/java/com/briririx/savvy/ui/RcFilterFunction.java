package com.briririx.savvy.ui;

import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/** Model of a step response passed through an RC filter, for least-squares fitting.
 */
class RcFilterFunction implements MultivariateJacobianFunction
{
    /**
     * Number of fitted points; grid, values and the output arrays must hold at least this many.
     */
    final int size;
    final double[] grid;
    final double[] values;
    final double[] initial;
    final StepResponseIdentifier outer;
    
    RcFilterFunction(StepResponseIdentifier outer,
		     int size,
		     double[] grid,
		     double[] values,
		     double[] initial)
    {
	this.outer = outer;
	this.size = size;
	this.grid = grid;
	this.values = values;
	this.initial = initial;
    }
	
    /** Applies an RC filter to the shifted and scaled step response.
     * @param point {gain, time constant, offset}
     * @return Filtered values, where out[i] = (1 - exp(-dT / timeConstant)) * gain * step(grid[i] - offset)
     * + exp(-dT / timeConstant) * out[i - 1], starting from initial[0]; the Jacobian entries are left at zero
     */
    @Override
    public Pair<RealVector, RealMatrix> value(RealVector point)
    {
	// Exactly three parameters: gain, time constant, offset.
	assert point.getDimension() == 3;
	double gain = point.getEntry(0);
	double timeConstant = point.getEntry(1);
	double offset = point.getEntry(2);

	double[] vals = new double[size];
	// The Jacobian is created full of zeros and never filled in.
	double[][] jacobian = new double[size][point.getDimension()];
	for (int i = 0; i < size; ++i)
	{
	    // Time shifted by the offset
	    double offsetTime = grid[i] - offset;

	    // Step response at the shifted time, scaled by the gain
	    double response = gain * outer.owner.stepResponse(offsetTime, grid, values);

	    // Apply a first-order RC filter with the given time constant
	    double dT = i == 0 ? grid[1] - grid[0] : grid[i] - grid[i - 1];
	    // The filter starts from initial[0] and then follows its own output.
	    double lastOut = i == 0 ? initial[0] : vals[i - 1];
	    // With a time constant of 1 and dT of 0.1, etfx is about 0.905, so each output moves about
	    // 9.5% toward the response.
	    double etfx = Math.exp(-dT / timeConstant);
	    vals[i] = (1.0 - etfx) * response + etfx * lastOut;
	}

	// Every evaluation is recorded, including trial points during the fit.
	outer.owner.recordFit(grid, values, initial, vals);
	return new Pair<RealVector, RealMatrix>(new ArrayRealVector(vals),
			new Array2DRowRealMatrix(jacobian));
    }

}
