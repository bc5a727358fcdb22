package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/** Decides which devices are accepted. */
public abstract class DeviceFilter {

	/** Returns a boolean indicating whether the given Device meets
		 some criterion. */
	public abstract boolean accepts(Device d);

}
