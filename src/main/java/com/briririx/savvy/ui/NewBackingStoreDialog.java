/*
 * Menu item that asks for a new backing-store file for a firmware object and installs it with
 * setBackingStore. Both performAction and runAction go through the static chooseFile. chooseFile
 * runs a save dialog, remembers its folder, and asks before reusing an existing file. runAction
 * also tells its caller whether a file was set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.GraphicsFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FirmwareException;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* 	Menu item to choose a new backing store file.
*/


public class NewBackingStoreDialog extends DMenuItem
{
	private Component parent;
	private Firmware backingStore;

	public NewBackingStoreDialog (Component parent, Firmware backingStore)
	{
		super( Toolbox.getString( "MENU_NEW_BACKING_STORE"), parent);
		this.parent = parent;
		this.backingStore = backingStore;
	}

	@Override
	void performAction()
		throws FirmwareException, IOException
	{
		File file = chooseFile( backingStore.device.getDisplayName(), parent);
		if ( file != null)
		{
			backingStore.setBackingStore( file);
		}
	}

	/**
	 * Returns true only after setBackingStore completes. A cancelled chooser or a refused
	 * overwrite returns false, and an exception from setBackingStore propagates instead of
	 * returning.
	 */
	@Override
	public boolean runAction()
		throws FirmwareException, IOException
	{
		boolean didIt = false;
		File file = chooseFile( backingStore.device.getDisplayName(), parent);
		if ( file != null)
		{
			backingStore.setBackingStore( file);
			didIt = true;
		}
		
		return didIt;
	}

	// return a File for a NEW backing store, or null if no file was selected, or the user declines to overwrite an existing file
	
	public static File chooseFile( String name, Component parent)
	{
		File file = null;
		JFileChooser chooser = new JFileChooser( Toolbox.prefs.get( "Backing-store-dir", ""));
		chooser.setDialogTitle( Toolbox.getString( "TITLE_CHOOSE_BACKING_STORE") + name);
		chooser.setFileFilter( new GraphicsFileFilter());
		if ( chooser.showSaveDialog( parent) == JFileChooser.APPROVE_OPTION)
		{
			// The folder is stored as soon as the dialog is approved, even when the overwrite
			// question later discards the choice.
			Toolbox.prefs.put( "Backing-store-dir", chooser.getCurrentDirectory().getAbsolutePath());
			file = Toolbox.getChosenFile( chooser);
			// Short-circuit evaluation means the overwrite prompt appears only for existing files.
			// Any answer other than OK, closing the prompt included, drops the file.
			if ( file.exists() && (JOptionPane.showConfirmDialog( parent, Toolbox.getString( "DIALOG_OVERWRITE"), Toolbox.getString( "DIALOG_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon( "wrenchWarn.jpg")) != JOptionPane.OK_OPTION))
			{
				file = null;
			}
		}
		
		return file;
	}

}
