package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is for debugging purposes, to examine the update
 * rates of parameters.
 */
public class EmitParametersByRateMenuItem extends DMenuItem {

	/**
	 * The device whose poll intervals are examined.
	 */
	private Device device;

	public EmitParametersByRateMenuItem(Device device) {
		super("EmitParametersByRate");
		this.device = device;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction() {
		// Distinct poll intervals, kept in the order each is first seen; contains compares the
		// boxed values with Double.equals.
		ArrayList<Double> rates = new ArrayList<Double>();
		Iterator<Parameter> parameterIterator = device.getParameterMap()
				.getSortedParameters().iterator();
        while (parameterIterator.hasNext()) {
        	Parameter parameter = parameterIterator.next();
        	// Hidden parameters are left out of both the rate list and the printout.
        	if (parameter.isHidden()) {
        		continue;
        	}
			double rate = device.getPollIntervalFor(parameter);
			// For intervals 40, 100, 40 in that order the list ends as [40.0, 100.0].
			if (! rates.contains(rate)) {
				rates.add(rate);
			}
			// Only parameters whose interval is exactly 40.0 are printed with their id; the
			// distinct rates are printed after the loop.
			if (rate == 40.0) {
				System.out.println(parameter.id + "\t" + parameter);
			}
		}
        
        Iterator<Double> rateIterator = rates.iterator();
        while (rateIterator.hasNext()) {
        	System.out.println(rateIterator.next());
        }
		
	}

}
