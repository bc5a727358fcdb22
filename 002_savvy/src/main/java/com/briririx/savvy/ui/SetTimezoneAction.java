/*
 * Menu item that asks the user to pick a time zone ID for one firmware object and, on OK, passes
 * that ID to the firmware's setTimezone. The dialog shows the firmware name, a combo box of every
 * zone ID known to the JVM, and a red warning line.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.awt.Color;
import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/*	Menu item to set the timezone of a device.
**/

public class SetTimezoneAction extends DMenuItem
{
	Firmware firmware;

	public SetTimezoneAction( Firmware firmware, boolean enabled)
	{
		super( Toolbox.getString( "MENU_SET_TIMEZONE"));
		this.firmware = firmware;
		setEnabled( enabled);
	}

	@Override
	void performAction() 
		throws UnsupportedEncodingException
	{
		JLabel messageLabel = new JLabel( Toolbox.getString( "SET_TIMEZONE_CURRENT") + firmware.getFirmwareName());
		messageLabel.setFont( new Font( "sansserif", Font.ITALIC, 11));
		
		JLabel label = new JLabel( Toolbox.getString( "SET_TIMEZONE_TO"));
		JComboBox timezones = new JComboBox( TimeZone.getAvailableIDs());
		// The list starts on the JVM's default zone, so pressing OK without changing it sends the
		// local machine's own zone ID.
		timezones.setSelectedItem( Calendar.getInstance().getTimeZone().getID());
		Box box = new Box( BoxLayout.X_AXIS);
		box.add( label);
		box.add( Box.createHorizontalStrut( 5));
		box.add( timezones);
		box.add( Box.createHorizontalGlue());
		
		JLabel warningLabel = new JLabel( Toolbox.getString( "SET_TIMEZONE_WARNING"));
		warningLabel.setForeground( Color.RED);
		 
        Object[] components = { messageLabel, box, warningLabel};
        // A null parent makes the dialog independent of any window. The cast of the selected item
        // to String below holds because the combo box is filled only with the String IDs from
        // getAvailableIDs.
        if ( JOptionPane.showConfirmDialog( null, components, Toolbox.getString( "SET_TIMEZONE_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon( "wrenchQuery.jpg")) == JOptionPane.OK_OPTION)
        {
		
			//	Do it.
			
			firmware.setTimezone(( String) timezones.getSelectedItem());
		}
	}

}
