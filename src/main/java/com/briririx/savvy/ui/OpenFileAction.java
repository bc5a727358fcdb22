/*
 * Menu item labelled with a file's bare name that, when chosen, makes that file the backing store
 * of the given firmware.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.FirmwareException;
import com.briririx.savvy.model.Firmware;

import java.io.File;
import java.io.IOException;

/**
* Action to load a file into the firmware.
**/


public class OpenFileAction extends DMenuItem
{
	private Firmware backingStore;
	private File file;

	public OpenFileAction (Firmware backingStore, File file)
	{
		super( file.getName());
		this.backingStore = backingStore;
		this.file = file;
	}

	@Override
	void performAction()
		throws FirmwareException, IOException
	{
		if ( file != null)
		{
			// Exceptions from setBackingStore are declared and passed on to the caller.
			backingStore.setBackingStore( file);
		}
	}

}
