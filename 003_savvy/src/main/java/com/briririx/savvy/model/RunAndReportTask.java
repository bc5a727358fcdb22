package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

class RunAndReportTask implements Runnable{
	
	final Action action;
	final ErrorListener listener;
	
	RunAndReportTask(Device d, Action a, ErrorListener l){
		action = a;
		listener = l;
		Objects.requireNonNull(d);
	}

	@Override
	public void run(){
		try{
			action.perform();
		}catch(Exception exc){
			listener.reportError(exc);
		}
	}
	
}
