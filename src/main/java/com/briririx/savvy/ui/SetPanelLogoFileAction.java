/*
 * Menu item that lets the user pick a file, filtered by JpgFileFilter, as the operator panel logo.
 * The file is stored through Toolbox.setPanelLogo, and a DeviceEvent is then dispatched through
 * PanelData.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.JpgFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.PanelData;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/*	Menu item to choose the operator panel logo file.
*/

public class SetPanelLogoFileAction extends DMenuItem
{
	private AbstractFrame owner;

	public SetPanelLogoFileAction( AbstractFrame owner )
	{
		super( Toolbox.getString( "MENU_SET_PANEL_LOGO_FILE"));
		this.owner = owner;
	}

	@Override
	void performAction() 
	throws IOException

	{
		File file = null;

		JFileChooser chooser = new JFileChooser( Toolbox.prefs.get( "Logo-dir", ""));
		chooser.setFileFilter( new JpgFileFilter());
		if ( chooser.showOpenDialog( owner) == JFileChooser.APPROVE_OPTION)
		{
			// The folder is remembered under Logo-dir only when a file is approved.
			Toolbox.prefs.put( "Logo-dir", chooser.getCurrentDirectory().getAbsolutePath());
			file = chooser.getSelectedFile();
		}
		
		if ( file != null)
		{
			//	Do it.

			Toolbox.setPanelLogo( file);
			// The event is sent only after setPanelLogo returns; if that call throws, no event is
			// dispatched.
			PanelData.dispatchEvent( new DeviceEvent( this, 40));
		}
	}

}
