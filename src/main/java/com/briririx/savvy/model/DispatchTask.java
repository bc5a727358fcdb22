/*
 * Runnable that passes the stored Listener to dispatch on the non-null DeviceEvent handler when
 * run.
 */
package com.briririx.savvy.model;

import java.util.Objects;

class DispatchTask implements Runnable{
	
	final Listener message;
	final DeviceEvent handler;
	
	DispatchTask(DeviceEvent handler, Listener message){
		this.message = message;
		this.handler = Objects.requireNonNull(handler);
	}
	
	@Override
	public void run(){
		handler.dispatch(message);
	}
	
}
