/*
 * Accepts a device only when it has firmware and that firmware reports a panel.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

public class ModuleOptionFilter extends DeviceFilter {

	@Override
	public boolean accepts(Device d) {
		Firmware firmware = d.getFirmware2();
		return firmware != null && firmware.hasPanel();
	}

}
