/*
 * Runnable that the manufacturing-data menu item starts on its own thread to stream firmware into
 * the item's device with a one-step progress dialog. On failure it closes the dialog, if it was
 * created, and shows the error over the owner's parent component.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

class FirmwareLoaderTask implements Runnable {
	final InputStream firmware;
	final ManufacturingDataMenuItem owner;


    FirmwareLoaderTask(ManufacturingDataMenuItem owner, InputStream firmwareResource) {
    	this.owner = owner;
    	this.firmware = firmwareResource;
    }
    
    @Override
    public void run() {
    	ProgressDialog pd = null;
    	try {
    		pd = new ProgressDialog(1,
    				Toolbox.getString("LOADING_FIRMWARE"));
    		owner.device.writeXioFirmware(firmware, pd, true);
    	} catch (Exception e) {
    		if ( null != pd)
    			pd.finish();
    		Toolbox.showErrorDialog(e, owner.parent);
    	}
    }
    
}
