/*
 * Shows the device's stored timezone, offers every timezone ID the Java runtime knows, and writes
 * the chosen one to the firmware on OK.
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

/**
 * context menu item:<br>
 * set the device timezone<br>
 * 
 * this does NOT check to see if
 * the device can store timezone info
 */

public class SetTimezoneMenuItem extends DMenuItem {
	
	Firmware firmware;

	public SetTimezoneMenuItem(Firmware fw, boolean enabled) {
		super(Toolbox.getString("MENU_SET_TIMEZONE"));
		firmware = fw;
		setEnabled(enabled);
	}

	@Override
	void performAction() throws UnsupportedEncodingException {
		
	JLabel 	label = new JLabel(Toolbox.getString("SET_TIMEZONE_CURRENT")+
			firmware.getTimezone());	
	label.setFont(new Font( "sansserif", Font.ITALIC, 11 ));
	
	// combobox with all available timezone names
	JLabel label2 = new JLabel(Toolbox.getString("SET_TIMEZONE_TO"));
	// The list starts at this computer's default zone, not the device's current one, so pressing
	// OK without a change copies the local zone to the device.
	JComboBox tzList = new JComboBox(TimeZone.getAvailableIDs());
	tzList.setSelectedItem((Calendar.getInstance().getTimeZone().getID()));
	
	Box box = new Box(BoxLayout.X_AXIS);
	box.add(label2);
	box.add(Box.createHorizontalStrut(5));
	box.add(tzList);
	box.add(Box.createHorizontalGlue());
	
	JLabel label3 = new JLabel(Toolbox.getString("SET_TIMEZONE_WARNING"));
	label3.setForeground(Color.RED);
	 
	// Cancel or closing the dialog leaves the device untouched.
	if (JOptionPane.showConfirmDialog(null, 
			new Object[]{label, box, label3}, 
			Toolbox.getString("SET_TIMEZONE_TITLE"), 
			JOptionPane.OK_CANCEL_OPTION, 
			JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"))
			== JOptionPane.OK_OPTION) {
			// The combo box is not made editable, so the selection is one of the listed ID strings
			// and the cast holds.
			firmware.setTimezone( (String)tzList.getSelectedItem());
		 }
		
	}

}
