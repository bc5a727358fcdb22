package com.briririx.savvy.model;

import java.util.Objects;

class DispatchTask implements Runnable{
	
	final ConnectionListener message;
	final ModelEvent handler;
	
	DispatchTask(ModelEvent handler, ConnectionListener message){
		this.message = message;
		this.handler = Objects.requireNonNull(handler);
	}
	
	@Override
	public void run(){
		handler.deliverTo(message);
	}
	
}
