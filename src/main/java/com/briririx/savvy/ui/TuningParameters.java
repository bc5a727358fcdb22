package com.briririx.savvy.ui;

import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import javax.swing.SpinnerNumberModel;

/** This isn't a UI component, just a wrapper that translates PidTuning calls into device-specific manipulation of function block parameters. */
public class TuningParameters implements PidTuning {

	/**
	 * Slot numbers index parameters of the block type whose id is blockTypeId; they hold only
	 * for that block type, which the constructor asserts.
	 */
	private static int blockTypeId 		= 686;
	private static int deadbandSlot 	= 1;
	private static int gainSlot 		= 3;
	private static int derivativeSlot 	= 5;
	private static int integralSlot 	= 7;
	private static int filterSlot 		= 9;
	private static int offsetSlot 		= 15;
	private static int limitSlot 		= 18;
	private static int biasSlot 		= 20;
	private static int rangeSlot 		= 22;
	private static int gainSignSlot 	= 29;

	private final FunctionBlock model;

	/**
	 * True when assertions are disabled for AutotuneDialog2; the type check below runs only with
	 * assertions switched on.
	 */
	private static final boolean assertionsDisabled = !AutotuneDialog2.class.desiredAssertionStatus();


	public TuningParameters(FunctionBlock model){
		if ( !assertionsDisabled && model.blockType.id != blockTypeId){
			throw new AssertionError();
		}
		this.model = model;
	}


	@Override
	public String getName(){
		return model.getDisplayName();
	}


	@Override
	public double getSamplePeriod() {
		return model.sheet.getSamplePeriod();
	}


	@Override
	public double getDeadband(){
		// Stored as an integer scaled by 10000, so a raw 250 reads back as 0.025.
		return model.loadParameterAt(deadbandSlot).getValue() / 1.0E4;
	}


	@Override
	public void setOffset(double offset, int unitCode){
		// Scaled by 10000 and truncated toward zero before storing, so 0.12345 becomes 1234 and
		// reads back as 0.1234.
		model.loadParameterAt(offsetSlot).setValue((int)(offset * 1.0E4));
	}


	@Override
	public double readSecondaryValue() throws InterruptedException {
		// The measurement is the block's first input.
		for (Object o : model.getParameters()) {
			Parameter p = (Parameter) o;
			if (p.info.direction == Parameter.DIR_INPUT) {
				p.refresh();
				return p.getValue();
			}
		}
		return Double.NaN;
	}


	@Override
	public double getGain(){
		return model.loadParameterAt(gainSlot).getValue();
	}


	@Override
	public double getIntegralTime(){
		return model.loadParameterAt(integralSlot).getValue(); // s
	}


	@Override
	public double getDerivativeTime(){
		return model.loadParameterAt(derivativeSlot).getValue(); // s
	}


	@Override
	public double getFilterTime(){
		return model.loadParameterAt(filterSlot).getValue(); // s
	}


	@Override
	public double getOffset(){
		return model.loadParameterAt(offsetSlot).getValue() / 1.0E4;
	}


	/**
	 * Times are in seconds, passed through unscaled; gain is split into magnitude and sign, so
	 * -2.5 writes 2.5 to the gain slot and 1.0 to the sign slot.
	 */
	@Override
	public void setTuning(double gain, double integralTime, double derivativeTime, double filterTime){
		// the gain magnitude and its sign are stored in separate slots
		if ( gain < 0 ){
			model.loadParameterAt(gainSlot).setValue( - gain );
			model.loadParameterAt(gainSignSlot).setValue( 1.0 );
		} else {
			model.loadParameterAt(gainSlot).setValue( gain );
			model.loadParameterAt(gainSignSlot).setValue( 0.0 );
		}
		model.loadParameterAt(integralSlot).setValue( integralTime ); // s
		model.loadParameterAt(derivativeSlot).setValue( derivativeTime ); // s
		model.loadParameterAt(filterSlot).setValue( filterTime ); // s
	}


	@Override
	public SpinnerNumberModel getGainModel() {
		// Each call returns a new model, so every spinner gets its own; gain can only be entered
		// as zero or positive here.
		return new SpinnerNumberModel(1.0, 0.0, 1.0E5, 0.1);
	}


	@Override
	public SpinnerNumberModel getIntegralModel() {
		return new SpinnerNumberModel(5.0, 0.0, 1.0E5, 0.1);
	}


	@Override
	public SpinnerNumberModel getDerivativeModel() {
		return new SpinnerNumberModel(0.0, 0.0, 1.0E4, 0.1);
	}


	@Override
	public SpinnerNumberModel getFilterModel() {
		return new SpinnerNumberModel(0.0, 0.0, 1.0E4, 0.1);
	}
}
