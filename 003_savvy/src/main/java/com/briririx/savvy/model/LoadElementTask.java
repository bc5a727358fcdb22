/*
 * Runnable that loads an XML DOM element into the device's fbeProgram, giving it the progress
 * listener, and reports any Exception to that same listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

import org.w3c.dom.Element;

class LoadElementTask implements Runnable{
	
	final Element element;
	final ProgressListener listener;
	final Device device;

	LoadElementTask(Device d, Element e, ProgressListener l){
		element = e;
		listener = l;
		device = Objects.requireNonNull(d);
	}
	
	@Override
	public void run(){
		try{
			device.fbeProgram.load(element, listener);
		}catch(Exception exc){
			listener.reportError(exc);
		}
	}
	
}
