package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.ui.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

// Checks which values each parameter accepts under each control mode and prints the failures.
public class ParameterVerifier implements Listener {
	/**
	 * The inherited parameter holds the control mode: id 258 on a phantom device and 67 otherwise.
	 */
	final DeviceYaskawaF7 device;
	private Parameter parameter;
	private Map filters;

	ParameterVerifier(DeviceYaskawaF7 device) {
		this.device = device;
		parameter = device.getParameter(device.isPhantom() ? 258 : 67);
		// Read the filter table
		filters = ParameterFileLoader.loadTypeAvailability();
		// Registered as a listener; detach() must be called to remove it, after which this
		// verifier cannot be used.
		parameter.addListener(this);
	}
	
	final void detach() {
		parameter.removeListener(this);
		parameter = null;
	}

	private boolean isAllowed(Parameter p) {
		// Parameters missing from the filter table accept every mode.
		ParameterFilter filter = (ParameterFilter)filters.get(p.id);
		if (filter != null) {
			return filter.allowsMode(parameter.getValue());
		} else {
			return true;
		}
	}

	private boolean isAllowedValue(Parameter p, double v) {
		ParameterFilter filter = (ParameterFilter)filters.get(p.id);
		if (filter != null) {
			return filter.allowsValue(parameter.getValue(), v);
		} else {
			// Without a filter, the device's own value rule decides.
			return device.isValidValue(p, v);
		}
	}

	@Override
	public boolean handleEvent(DeviceEvent   evt) {
		// Event type 20 is sent on to the window manager as type 29 for this device; other types
		// are not handled.
		switch (evt.getType()) {
		case 20: 
			WindowManager.get().notifyListeners(
					new DeviceEvent(device, 29));
			return true;
		default:
			return false;
		}
	}
		
	@Override
	public EventType2 getEventType() {
		return DeviceEvent.dispatcher;
	}

	// Try all values of all parameters, collecting failures.
	public void verifyAll() throws InterruptedException {
		// Visits every id of the device's parameter table in order. Each check writes the mode
		// parameter and the value being tested.
		for (Object id : device.getParameterMap().getParameterIds()) {
			verifyParameter(device.getParameter((Integer) id));
		}
	}
	
	private void verifyParameter(Parameter p) throws InterruptedException {
		ArrayList fVF = new ArrayList();
		ArrayList fVFPG = new ArrayList();
		ArrayList fOLV = new ArrayList();
		ArrayList fFV = new ArrayList();
		
		// The stored value is saved first because the trial writes below overwrite it.
		double iValue = p.getValue();
		double iLevel = parameter.getValue();
		ValueEntry[] values = p.getValueEntries();

		// Modes 0 to 3 match the VF, VFPG, OLV and FV lists printed below.
		collectFailures(p, 0, fVF, values);
		collectFailures(p, 1, fVFPG, values);
		collectFailures(p, 2, fOLV, values);
		collectFailures(p, 3, fFV, values);
			
		// Restore the parameter's value and the mode
		p.setValue(iValue);
		writeLevel((int) iLevel);
		
		// Nothing is printed for a parameter that failed no value in any mode.
		if (!fVF.isEmpty() || !fVFPG.isEmpty() || !fOLV.isEmpty() || !fFV.isEmpty()) {
			ArrayList fALL = new ArrayList();
			// Extract failures common to all modes into fALL.
			for (Iterator iter = fVF.iterator(); iter.hasNext(); ) {
				// A value that fails in all four modes moves to fALL and is removed from each mode
				// list, so each list shows only its own failures.
				Object i = iter.next();
				if (fVFPG.contains(i) && fOLV.contains(i) && fFV.contains(i)) {
					fALL.add(i);
					fVFPG.remove(i);
					fOLV.remove(i);
					fFV.remove(i);
					iter.remove();
				}
			}
			// Failures common to all modes, failures unique to each mode. 
			System.out.println(p.id + "   " + p);
			printList("  ALL:  ", fALL);
			printList("  VF:   ", fVF);
			printList("  VFPG: ", fVFPG);
			printList("  OLV:  ", fOLV);
			printList("  FV:   ", fFV);
			System.out.println();
		}
	}
	
	// Add failures into specified list.
	private void collectFailures(Parameter p, int mode, ArrayList out, ValueEntry[] values) 
	throws InterruptedException {
		// If the mode is not allowed, skip without writing it.
		if (!isLevelAllowed(p, mode)) {
			return;
		}
		// Each mode is written to the mode parameter before the values are tried, so the failures
		// belong to that mode.
		writeLevel(mode);
		// Check what you can write.
		for (int j=0; j<values.length; j++) {
			ValueEntry e = values[j];
			double v = e.getValue();
			if (!tryWrite(p, v)) {
				// Failures are stored as Integers, so 2.5 is recorded as 2.
				out.add(Integer.valueOf((int)v));
			}
		}
	}

	/**
	 * Parameters missing from the filter table are checked in every mode.
	 */
	private boolean isLevelAllowed(Parameter p, int mode) {
		ParameterFilter filter = (ParameterFilter)filters.get(p.id);
		if (filter != null) {
			return filter.allowsMode(mode);
		} else {
			return true;
		}
	}
	
	
	private void writeLevel(int mode) throws InterruptedException {
		parameter.setValue(mode);
		device.sendParameter(parameter.id);
	}

	/**
	 * Any exception from setValue counts as a rejected value; a normal return counts as accepted.
	 */
	private boolean tryWrite(Parameter p, double val) {
		// Try writing, note any failures.
		try {
			p.setValue(val);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	private void printList(String caption, ArrayList list) {
		// An empty list prints nothing, not even its caption.
		if (list.isEmpty()) return;
		System.out.print(caption);
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			System.out.print(iter.next());
			if (iter.hasNext()) {
				System.out.print(" ");
			}
		}
		System.out.println();
	}
	
}
