/*
 * Menu item that loads one firmware file into several DRIVE_PL devices. After a warning dialog, it
 * builds a checkbox list of all sorted devices and shows it as the accessory of a file chooser. On
 * approval it hands the checked devices and the chosen file to a FirmwareLoader running on a new
 * thread. The loader uses this item's owner as the parent when it shows errors.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Firmware;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 *	Menu item to load firmware to a number of devices.
 **/

public class ToolMenuItemT extends DMenuItem
{
	AbstractFrame owner;

	/**
	*	Constructs the menu item.  
	**/
	
	public ToolMenuItemT( AbstractFrame owner, boolean enabled)
	{
		// The menu text key is built from the drive type's key, so the string table must hold the
		// matching MENU_LOAD_FIRMWARE_ALL_ entry.
		super( Toolbox.getString( "MENU_LOAD_FIRMWARE_ALL_" + DeviceType.DRIVE_PL.getKey()));
		setEnabled( enabled);
		this.owner = owner;
	}

	/**
	*	Performs the action.
	**/
	
	@Override
	void performAction()
	{
		//	Warn before loading firmware to several devices.
		
		String[] options = { Toolbox.getString( "BUTTON_PROCEED"), Toolbox.getString( "BUTTON_CANCEL"), };
			
		// Index 0 is Proceed. Cancel is the default button, and closing the window returns a value
		// other than 0, so both stop the action.
		if ( JOptionPane.showOptionDialog( null, new String[] { Toolbox.getString( "WARN_FIRMWARE_0"), Toolbox.getString( "WARN_FIRMWARE_1"), Toolbox.getString( "WARN_FIRMWARE_2"), Toolbox.getString( "WARN_FIRMWARE_3"), }, Toolbox.getString( "WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon( "wrenchWarn.jpg"), options, options[ 1]) == 0)
		{
		
			//	Get a complete list of the devices.
			
			List list = Directory.getDeviceList();
			Collections.sort( list, Directory.getSortComparator());
	
			//	Set up the dialog and get user input.
	
			DeviceListPanel deviceList = new DeviceListPanel();
			deviceList.setLayout( new GridLayout( list.size(), 1));
			JCheckBox[] boxs = new JCheckBox[ list.size()];
			for ( int i = 0; i < list.size(); ++i)
			{
				Device device = ( Device) list.get( i);
				Firmware firmware = device.getFirmware2();
				// A device is selectable only if it is not phantom, not locked, available, has
				// readable firmware, and is of type DRIVE_PL. A phantom or wrong-type device is
				// shown disabled with no icon.
				boolean selectable = ! device.isPhantom() && ! device.isLocked() && device.isAvailable() && firmware.canRead() && (device.getType() == DeviceType.DRIVE_PL);
				boxs[ i] = new JCheckBox( device.getDisplayName() + " [" + device.getSoftwareVersion().toString() + "]");
				boxs[ i].setSelected( selectable);
				boxs[ i].setEnabled( selectable);
				boxs[ i].setBackground( ViewUtils.WHITE);
				
				//  We'll put a locked icon next to drives that are passworded.
				
				if ( selectable)
				{
					deviceList.add( boxs[ i]);
				}
				else
				{
					Box box = Box.createHorizontalBox();
					box.setBackground( ViewUtils.WHITE);
					
					// A locked device gets the padlock; otherwise an unavailable device gets the
					// warning icon.
					if ( device.isLocked())
					{
						box.add( new JLabel( Toolbox.getIcon( "padlock.gif")));
					}
					else if ( ! device.isAvailable())
					{
						box.add( new JLabel( Toolbox.getIcon( "warn-red.gif")));
					}
					
					box.add( boxs[ i]);
					box.add( Box.createHorizontalGlue());
					deviceList.add( box);
				}
			}
			JScrollPane pane = new JScrollPane( deviceList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pane.setBorder(BorderFactory.createEtchedBorder());
			pane.setViewportBorder(BorderFactory.createEtchedBorder());
			pane.setColumnHeaderView( new JLabel( Toolbox.getString( "LABEL_LOAD_FIRMWARE_ALL")));
			pane.setPreferredSize( new Dimension( 250, 250));
			
			//	Present the device list to the user.
			
			JFileChooser chooser = new JFileChooser( Toolbox.prefs.get( "devFirmware-dir", ""));
			// The device list rides inside the file chooser as its accessory, so the checkbox
			// states are read only after the chooser closes.
			chooser.setAccessory( pane);
			chooser.setFileFilter( DeviceType.DRIVE_PL.getExtra());
			if ( chooser.showOpenDialog( owner) == JFileChooser.APPROVE_OPTION)
			{
				// The directory is stored only after approval; it is reused as the starting folder
				// next time, and is empty on first use.
				Toolbox.prefs.put( "devFirmware-dir", chooser.getCurrentDirectory().getAbsolutePath());
				File file = chooser.getSelectedFile();
				ArrayList selected = new ArrayList();
				for ( int i = 0; i < list.size(); ++i)
				{
					Device device = ( Device) list.get( i);
					if ( boxs[ i].isSelected())
					{
						selected.add( device);
					}
				}
				// No thread is started when nothing is checked. Otherwise loading runs off the
				// event thread, with its own progress monitor, so this method returns at once.
				if ( ! selected.isEmpty())
				{
					FirmwareLoader loader = new FirmwareLoader( this, selected, file);
					Thread thread = new Thread( loader);
					thread.setName( "device firmware loader");
					thread.start();
				}
			}
		}
	}
}
