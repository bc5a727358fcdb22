/*
 * Lets the user pick an image file in a chooser filtered by GraphicsFileFilter and installs it as
 * the backing store of a Firmware model. The static chooser returns null on cancel, in which case
 * performAction leaves the model unchanged. On approval it remembers the folder in the
 * Backing-store-dir preference.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.GraphicsFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Set the backing store for the firmware.
 */

public class SetBackingStoreMenuItem extends DMenuItem {
	
	private Component parent;
	private Firmware model;

	public SetBackingStoreMenuItem(Component parent, Firmware model) {
		super(Toolbox.getString("MENU_SET_BACKING_STORE"), parent);
		this.parent = parent;
		this.model = model;
	}

	@Override
	void performAction() throws FirmwareException, IOException {
		File bsFile = chooseBackingStoreFile(model.device.getDisplayName(), parent);
		if (bsFile != null) {
			model.setBackingStore(bsFile);
		}
	}	

	public static File chooseBackingStoreFile(String moduleName, Component parent) {
		File backingStore = null;
		JFileChooser jf2 = new JFileChooser(Toolbox.prefs.get("Backing-store-dir", ""));
		// The title is the TITLE_CHOOSE_BACKING_STORE string with the module name appended
		// directly, with no separator added.
		jf2.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_BACKING_STORE")+moduleName);
		jf2.setFileFilter(new GraphicsFileFilter());
		if (jf2.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String dir = jf2.getCurrentDirectory().getAbsolutePath();
			Toolbox.prefs.put("Backing-store-dir", dir);
			backingStore = jf2.getSelectedFile();
		}	
		return backingStore;
	}
}
