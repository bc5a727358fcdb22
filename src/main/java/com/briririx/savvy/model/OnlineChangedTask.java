/*
 * Runnable that sets a device's online flag and fires a DeviceEvent with code 14 only when the
 * value changes; exceptions show an error dialog.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.Objects;

class OnlineChangedTask implements Runnable{
	
	final boolean value;
	final Device device;

	OnlineChangedTask(Device d, boolean flag){
		this.value = flag;
		this.device = Objects.requireNonNull(d);
	}
	
	@Override
	public void run(){
		try{
			// Comparing first avoids firing an event when the state is unchanged.
			if (value != device.online){
				device.online = value;
				device.fireEvent(new DeviceEvent(device, 14));
			}
		}catch(Exception exc){
			Toolbox.showErrorDialog(exc);
		}
	}
	
}
