package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.Objects;

class SetDeviceFlagTask implements Runnable{
	
	final boolean value;
	final Device device;

	SetDeviceFlagTask(Device d, boolean flag){
		this.value = flag;
		this.device = Objects.requireNonNull(d);
	}
	
	@Override
	public void run(){
		try{
			if (value != device.online && !device.isDisposed()){
				device.online = value;
				device.notifyListeners(new ModelEvent(this, 14));
			}
		}catch(Exception exc){
			Toolbox.showErrorDialog(exc);
		}
	}
	
}
