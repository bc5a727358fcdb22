/*
 * Menu item that sets one operator panel name on several devices at once. Every known device is
 * listed, sorted, as a checkbox. Unlocked devices whose device and firmware both report a panel
 * start checked, and the rest are shown disabled. On OK the text field's value is written to the
 * firmware of each device that is still checked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *	Menu item to set the name on one or more devices.
 **/

public class ToolMenuItemF extends DMenuItem
{
	private AbstractFrame owner;

	/**
	*	Constructs the menu item.
	**/
	
	public ToolMenuItemF( AbstractFrame owner, boolean enabled)
	{
		super( Toolbox.getString( "TITLE_DEVICE_SET_PANEL_NAME_ALL"));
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
		
		List list = Directory.getDeviceList();
		// Sorting fixes the order shared by the checkbox array and the final loop, which pair
		// boxes and devices by index.
		Collections.sort( list, Directory.getSortComparator());
	
		//	Set up the dialog and get user input.

		DeviceListPanel deviceList = new DeviceListPanel();
		// One grid row per device puts each checkbox, or icon-plus-checkbox row, on its own line.
		deviceList.setLayout( new GridLayout( list.size(), 1));
		JCheckBox[] boxs = new JCheckBox[ list.size()];
		for ( int i = 0; i < list.size(); ++i)
		{
			Device device = ( Device) list.get( i);
			// All three conditions must hold: the device is not locked, the device has a panel,
			// and its firmware has a panel. For example, an unlocked device whose firmware reports
			// no panel is listed but disabled and unchecked.
			boolean selectable = ! device.isLocked() && device.hasPanel() && device.getFirmware2().hasPanel();
			boxs[ i] = new JCheckBox( device.getDisplayName());
			boxs[ i].setSelected( selectable);
			boxs[ i].setEnabled( selectable);
			boxs[ i].setBackground( ViewUtils.WHITE);
			
			//  We'll put a locked icon next to locked devices.
			
			if ( selectable)
			{
				deviceList.add( boxs[ i]);
			}
			else
			{
				Box box = Box.createHorizontalBox();
				box.setBackground( ViewUtils.WHITE);
				
				// An unselectable device gets at most one icon, and the padlock wins over the
				// warning. A device that fails only the panel checks gets no icon.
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
		JScrollPane panel = new JScrollPane( deviceList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setViewportBorder(BorderFactory.createEtchedBorder());
		panel.setColumnHeaderView( new JLabel( Toolbox.getString( "LABEL_SET_PANEL_NAME_ALL")));
		panel.setPreferredSize( new Dimension( 400, 250));

		JTextField nameField = new JTextField();
		Box box = Box.createHorizontalBox();
		box.setBackground( ViewUtils.WHITE);
		box.add( new JLabel( Toolbox.getString( "LABEL_NAME")));
		box.add( nameField);
		box.add( Box.createHorizontalGlue());
		
		JPanel visualComponent = new JPanel( new BorderLayout());
		visualComponent.add( panel, BorderLayout.CENTER);
		visualComponent.add( box, BorderLayout.SOUTH);

		if ( JOptionPane.showConfirmDialog( null, visualComponent, Toolbox.getString( "TITLE_SET_PANEL_NAME"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon( "wrenchQuery.jpg")) == JOptionPane.OK_OPTION)
		{
			// The text is used as typed, so OK with an empty field writes an empty name to every
			// checked device.
			String result = nameField.getText();
			for ( int i = 0; i < list.size(); ++i)
			{
				Device device = ( Device) list.get( i);
				
				// Disabled boxes start unchecked and cannot be toggled, so this index match only
				// ever picks devices that passed the selectable test.
				if ( boxs[ i].isSelected())
				{
					//	Actually set the names.
					
					device.getFirmware2().setPanelName( result);
				}
			}
		}
	}
}
