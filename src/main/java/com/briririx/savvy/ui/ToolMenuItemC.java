package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *	Menu item to set the panel key on one or more devices.
 **/

public class ToolMenuItemC extends DMenuItem
{
	private AbstractFrame owner;

	/**
	*	Constructs the menu item.
	**/
	
	public ToolMenuItemC( AbstractFrame owner, boolean enabled)
	{
		super( Toolbox.getString( "TITLE_DEVICE_SET_PANEL_KEY_ALL"));
		setEnabled( enabled);
		this.owner = owner;
	}

	/**
	*
	*	Performs the action.
	*
	**/
	
	@Override
	void performAction()
	{
		//	Get the list of devices.
		
		String presetValue = null;
		boolean hasKey = false;
		List list = Directory.getDeviceList();
		Collections.sort( list, Directory.getSortComparator());
		
		//  If an available device has a non-empty panel key, the
		//  User is prompted for the existing key.  Otherwise the
		//  key of the last available device is used as is.
		
		for ( Iterator i = list.iterator(); i.hasNext();)
		{
			Device device = ( Device) i.next();
			
			Firmware firmware = device.getFirmware2();
			// Devices without available firmware are ignored when looking for an existing key.
			if ( ! firmware.hasPanel())
			{
				continue;
			}

			// The loop stops at the first non-empty key. Otherwise presetValue ends as the last
			// available device's key. Example: keys null, "" give "". With no available devices it
			// stays null and nothing is shown.
			presetValue = firmware.getPanelKey();
			if ( presetValue != null && ! presetValue.equals( ""))
			{
				hasKey = true;
				break;
			}
		}

		if ( hasKey)
		{
			// The user's entry replaces the found key, and cancelling yields null. A wrong entry
			// still shows the list, but no device will match below.
			presetValue = PasswordDialog.promptPasswordTitled( owner, Toolbox.getString( "TITLE_ENTER_EXISTING_PASSWORD"));
		}
		
		//  If we still have a presetValue, present the User
		//  with a set of checkboxes from which to set the panel
		//  key.
		
		if ( presetValue != null)
		{
			//	Set up the device selector dialog and get user input.

			DeviceListPanel deviceList = new DeviceListPanel();
			deviceList.setLayout( new GridLayout( list.size(), 1));
			JCheckBox[] boxs = new JCheckBox[ list.size()];
			for ( int i = 0; i < list.size(); ++i)
			{
				Device device = ( Device) list.get( i);
				boxs[ i] = new JCheckBox( device.getDisplayName());
				boxs[ i].setBackground( ViewUtils.WHITE);
				Box box = Box.createHorizontalBox();
				box.setBackground( ViewUtils.WHITE);
				
				//  Disable devices whose key is not the same
				//  as the presetValue.
				
				boolean selectable = true;
				// Both the padlock and the warning icon can appear on the same row.
				if ( device.isLocked())
				{
					box.add( new JLabel( Toolbox.getIcon( "padlock.gif")));
					selectable = false;
				}
				if ( ! device.isAvailable())
				{
					box.add( new JLabel( Toolbox.getIcon( "warn-red.gif")));
					selectable = false;
				}
				// The key must match exactly, so a device with a null key never matches.
				if ( ! ( device.getFirmware2().hasPanel() && presetValue.equals( device.getFirmware2().getPanelKey())))
				{
					selectable = false;
				}
				boxs[ i].setSelected( selectable);
				boxs[ i].setEnabled( selectable);
				box.add( boxs[ i]);
				box.add( Box.createHorizontalGlue());
				deviceList.add( box);
			}
			JScrollPane panel = new JScrollPane( deviceList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setViewportBorder(BorderFactory.createEtchedBorder());
			panel.setColumnHeaderView( new JLabel( Toolbox.getString( "LABEL_SET_PANEL_KEY_ALL")));
			panel.setPreferredSize( new Dimension( 400, 250));
			JPanel visualComponent = new JPanel( new BorderLayout());
			visualComponent.add( panel, BorderLayout.CENTER);

			// Returns null on cancel. The list is passed in so it shows with the password fields.
			String result = PasswordDialog.promptNewPassword( owner, Toolbox.getString( "TITLE_SET_PANEL_KEY"), visualComponent);
			if ( result != null)
			{
				//	Go and set selected devices' keys.
				
				for ( int i = 0; i < list.size(); ++i)
				{
					Device device = ( Device) list.get( i);
					
					if ( boxs[ i].isSelected())
					{
						//	Actually set the keys.
						
						device.getFirmware2().setPanelKey( result);
					}
				}
			}
		}
	}
}
