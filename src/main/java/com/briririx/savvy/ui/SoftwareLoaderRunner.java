/*
 * Runnable that loads device software from the given stream into the menu item's firmware model
 * with a progress dialog. Any exception is reported in an error dialog over the item's parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

class SoftwareLoaderRunner implements Runnable {
	final InputStream stream;
	final LoadSoftwareMenuItem menuItem;
	
	/**
	 * @param menuItem
	 * @param input
	 */
	SoftwareLoaderRunner(LoadSoftwareMenuItem menuItem, InputStream input) {
		this.menuItem = menuItem;
		this.stream = input;			
	}

	@Override
    public void run() {
		try {
            ProgressDialog progress = new ProgressDialog(2, Toolbox.getString("LOADING_DEV_SW"));		
			menuItem.model.loadFirmwareFromStream(stream, progress, true);
		} catch (Exception e) {
			Toolbox.showErrorDialog(e, menuItem.parent);
		}

	}
}
