/*
 * Diagnostic that, for each visible writable parameter of the device in ascending id order, writes
 * its minimum, then its maximum, then its original value, logging progress to standard output and
 * failures to standard error.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceE;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * for diagnostics, check everything which is reported writable
 */
public class WritableParamsMenuItem extends DMenuItem {

	private Device device;
	
	public WritableParamsMenuItem(Device device) {
		super("Check writable parameters");
		this.device = device;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction() {
	{
		ParameterMap pm = device.getParameterMap();
		
		// Copying the ids into a list allows sorting, which gives a repeatable test order.
		ArrayList<Integer> idList = new ArrayList<Integer>(pm.getParameterIds());
		Collections.sort(idList);
		
		System.out.println("starting test...");
		for (int id : idList) {

			Parameter p = device.getParameter(id);
			if (! this.isTestable(p))
				continue;
			// The value is read before any write so the third write can put it back.
			double value = p.getValue();
			
			// Each write has its own try, so a failed minimum or maximum write still lets the
			// restore run and the loop go on.
			try {
				p.device.writeValue(id, p.info.range, p.getMinimum());
			} catch (Exception e) {
				System.err.println("unable to write minimum value to " + p);
				System.err.println(e);
			}
			try {
				p.device.writeValue(id, p.info.range, p.getMaximum());
			} catch (Exception e) {
				System.err.println("unable to write maximum value to " + p);
				System.err.println(e);
			}
			try {
				p.device.writeValue(id, p.info.range, value);
			} catch (Exception e) {
				System.err.println("unable to write (restore) to" + p);
				System.err.println(e);
			}
		}
		System.out.println("test complete");
	
	}
 }

	/* parameters excluded from the test */
	private boolean isTestable(Parameter p) {
		if (p.isHidden())
			return false;
		if (!p.isWritable())
			return false;
		
		// DeviceE specific exclusions
		if (p.device instanceof DeviceE) {
			// On a DeviceE these four ids are skipped even when writable.
			if ((p.id == 40008) ||
					(p.id == 40072) ||
					(p.id == 40073) ||
					(p.id == 40079))
				return false;
		}

		return true;
	}
	
}
