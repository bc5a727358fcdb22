/*
 * Runnable that performs the stored Action and sends any Exception to the progress listener; the
 * Device argument is only checked for null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

class RunAndReportTask implements Runnable{
	
	final Action action;
	final ProgressListener listener;
	
	RunAndReportTask(Device d, Action a, ProgressListener l){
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
