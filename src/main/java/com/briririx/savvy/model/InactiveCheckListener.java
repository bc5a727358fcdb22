/*
 * Switches the two editable octet fields of the inactive-address dialog whenever its check box
 * changes. Ticking clears and locks them; unticking refills them from octets 2 and 3 of the array
 * the dialog built, so the values shown when the dialog opened come back.
 */
package com.briririx.savvy.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class InactiveCheckListener implements ActionListener
	{
	final JCheckBox itemZeroCl;
	final JTextField e3;
	final JTextField e4;
	final byte[] ipAddressBytes;
	final InactivableIpAddressType owner;
	
	InactiveCheckListener (InactivableIpAddressType owner,
		JCheckBox itemZeroCl,
		JTextField e3, JTextField e4, byte[] ipAddressBytes)
		{
		this.owner = owner;
		this.itemZeroCl = itemZeroCl;
		this.e3 = e3;
		this.e4 = e4;
		this.ipAddressBytes = ipAddressBytes;
		}
	
	public void actionPerformed (ActionEvent ae)
		{
		if (itemZeroCl.isSelected ())
			{
			e3.setText (""); e3.setEditable (false);
			e4.setText (""); e4.setEditable (false);
			}
		else
			{
			e3.setText (
				Integer.toString (0xFF & ipAddressBytes [2]));
			e3.setEditable (true);

			e4.setText (
				Integer.toString (0xFF & ipAddressBytes [3]));
			e4.setEditable (true);
			}
		}
	}
