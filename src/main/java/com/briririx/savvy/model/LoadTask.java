/*
 * Loads an XML element into the device's program, passing the progress listener along, and reports
 * any exception from the load to that same listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;

class LoadTask implements Runnable {

	final Element      element;
	final ProgressListener errorHandler;
	final Device       device;

	LoadTask(Device device, Element element, ProgressListener l) {
		this.device       = device;
		this.element      = element;
		this.errorHandler = l;
	}

	@Override
	public void run() {
		try {
			device.program.load(element, errorHandler);
		} catch (Exception x) {
			errorHandler.reportError(x);
		}
	}

}
