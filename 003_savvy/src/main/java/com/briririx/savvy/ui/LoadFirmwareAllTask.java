package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.Device;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Firmware loader, destined to run in its own thread.
 */
class LoadFirmwareAllTask implements Runnable {
	final ArrayList/*<Device>*/ devices;
	final LoadFirmwareAllMenuItem parent;

	/**
	 * @param pDevices to which to load the firmware
	 */
	LoadFirmwareAllTask(LoadFirmwareAllMenuItem pParent, ArrayList/*<Device>*/ pDevices) {
		devices = pDevices;
		parent  = Objects.requireNonNull(pParent);
	}
	
	@Override
	public void run() {
		// The overall monitor has one step per device; for example, 3 devices give 3 steps.
		int nDevices = devices.size();
		int devCount = 0;
		 ProgressMonitor overallProgress = new ProgressMonitor(nDevices);
		 try {
			 for (Object macro1 : devices) {
				 Device dev1 = (Device)macro1;
				 try {
					 // advance returns true when the user aborts, which stops the loop before the
					 // next device.
					 if (overallProgress.advance(devCount++) ) {
						 // The user has aborted the load.
						 break;
					 }
					 overallProgress.setMessage(Toolbox.getString("LOADING_FIRMWARE") + dev1.address);
					 Action controller = dev1.getAction();
					 controller.loadFirmware(Toolbox.getFirmwareStream(controller), overallProgress, false, true);
				 } catch (Exception e) {
					 Toolbox.handleException(e, parent.frame);
				 }
			 }
		 } finally { overallProgress.finish(); }
	}
}
