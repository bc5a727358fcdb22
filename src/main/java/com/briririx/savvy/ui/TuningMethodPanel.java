/*
 * Abstract base for one tuning method in the autotune chooser. It lays out gain, integral,
 * derivative and filter spinners, with an optional extra control spanning the top row.
 * applyEstimates stores the estimates and the PID/PI choice, then calls refreshDisplay, which each
 * subclass implements. applyTuning later reads the four spinners and writes them through
 * PidTuning.setTuning. toString returns the method name so the combo box lists it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public abstract class TuningMethodPanel extends JPanel {

    public final String name;
	
	protected double[] estimates = null;
	protected boolean pidEnabled = true;
	
	/**
	 * The spinner models come from owner.tuner, so their ranges and steps are set by the tuning
	 * target.
	 */
	protected JSpinner gainSpinner, integralSpinner, derivativeSpinner, filterSpinner;
	
	final AutotuneDialog2 owner;
	
	public TuningMethodPanel(AutotuneDialog2 owner, String methodName){
		super();
		this.owner = owner;
		this.name = methodName;

		JLabel gainLabel = new JLabel(Toolbox.getString("LABEL_PROP_GAIN"));
		gainSpinner = new JSpinner(owner.tuner.getGainModel());

		JLabel integralLabel = new JLabel(Toolbox.getString("LABEL_INTEGRAL_TIME"));
		integralSpinner = new JSpinner(owner.tuner.getIntegralModel());

		JLabel derivativeLabel = new JLabel(Toolbox.getString("LABEL_DERIVATIVE_TIME"));
		derivativeSpinner = new JSpinner(owner.tuner.getDerivativeModel());

		JLabel filterLabel = new JLabel(Toolbox.getString("LABEL_FILTER_TIME"));
		filterSpinner = new JSpinner(owner.tuner.getFilterModel());

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		Insets stdInsets = new Insets(5, 10, 5, 10);
		c.insets = stdInsets;
		// Rows 1 to 4 hold the spinners, with a seconds label in column 2 for the three times; row
		// 0 is left for the extra control.
		c.gridx = 0;c.gridy =1;
		c.anchor = GridBagConstraints.EAST;
		this.add(gainLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		this.add(gainSpinner, c);
		c.gridx = 0;c.gridy =2;
		c.anchor = GridBagConstraints.EAST;
		this.add(integralLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		this.add(integralSpinner, c);
		c.gridx = 2;
		this.add(new JLabel("s"), c);
		c.gridx = 0;c.gridy =3;
		c.anchor = GridBagConstraints.EAST;
		this.add(derivativeLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		this.add(derivativeSpinner, c);
		c.gridx = 2;
		this.add(new JLabel("s"), c);
		c.gridx = 0;c.gridy =4;
		c.anchor = GridBagConstraints.EAST;
		this.add(filterLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		this.add(filterSpinner, c);
		c.gridx = 2;
		this.add(new JLabel("s"), c);
		
		// This runs inside the base constructor, so a subclass override here sees its own fields
		// not yet initialised.
		Component extraControl = createExtraControl();
		if ( extraControl != null ){
			c.gridx = 0;c.gridy = 0;c.gridwidth = 3;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			this.add(extraControl, c);
		}



		this.setBackground(Palette.WHITE);

	}


	@Override
	public String toString(){
		return name; 
	} // so it appears nicely in the list box

	/**
	 * A subclass returns false for a method without a derivative term; AutotuneDialog then
	 * disables PID and selects PI.
	 */
	public boolean supportsDerivative(){
		return true;
	}



	protected Component createExtraControl(){
		return null;
	}
	

	public void applyEstimates(double[] es, boolean pid){

		estimates = es;
		pidEnabled = pid;
		// In PI mode, derivative and filter are set to zero and locked, so unless refreshDisplay
		// changes them, applyTuning writes zero for both.
		if ( ! pid ) {
			derivativeSpinner.setValue( 0.0 );
			filterSpinner.setValue( 0.0 );
		}
		derivativeSpinner.setEnabled( pid );
		filterSpinner.setEnabled( pid );

		if ( AutotuneDialog2.devMode ) System.out.println("tuning method....." + this + ( pid ? " (PID)" : " (PI)"));

		refreshDisplay();
	}


	public abstract void refreshDisplay();


	public void applyTuning(PidTuning tuner){

		// These casts require each spinner model to hold Double values, which a number model built
		// from double arguments does.
		double gain = ((Double)gainSpinner.getValue()).doubleValue();
		double integral = ((Double)integralSpinner.getValue()).doubleValue(); // s
		double derivative = ((Double)derivativeSpinner.getValue()).doubleValue(); // s
		double filter = ((Double)filterSpinner.getValue()).doubleValue(); // s
		if ( AutotuneDialog2.devMode ) {
			System.out.println("setting gain..................." + AutotuneDialog2.fourDecimals.format(gain) + ", was " + AutotuneDialog2.fourDecimals.format(tuner.getGain()));
			System.out.println("setting integral TC............" + AutotuneDialog2.fourDecimals.format(integral) + " s, was " + AutotuneDialog2.fourDecimals.format(tuner.getIntegralTime()) + " s");
			System.out.println("setting derivative TC.........." + AutotuneDialog2.fourDecimals.format(derivative) + " s, was " + AutotuneDialog2.fourDecimals.format(tuner.getDerivativeTime()) + " s");
			System.out.println("setting filter TC.............." + AutotuneDialog2.fourDecimals.format(filter) + " s, was " + AutotuneDialog2.fourDecimals.format(tuner.getFilterTime()) + " s");
		}

		// Errors from the target are shown to the user and are not passed on to the caller.
		try {

			tuner.setTuning(gain, integral, derivative, filter);

		} catch (Exception e){
			Toolbox.showError(e);
		}

	}


}
