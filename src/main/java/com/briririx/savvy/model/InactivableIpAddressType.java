/*
 * Shows and edits a two-byte parameter holding the last two octets of a four-octet address, with
 * the first two octets taken from the device's own address. format2 joins the device address's
 * upper 16 bits with the stored value, except for 0xFFFF, which goes through the parameter's own
 * formatting. edit builds a dialog of four octet fields, of which only the last two accept typing,
 * plus an inactive check box wired to an InactiveCheckListener that shares those fields and the
 * octet array. On OK it writes either 0xFF 0xFF or the two typed octets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InactivableIpAddressType extends ParamType
	{
	
	/* package */ InactivableIpAddressType()
		{
		super ("TYPE_IP_ADDRESS");
		}

	
	public DObject getValueType()
		{
		return DObject.IP_ADDRESS;
		}
		

	public String format2 (Parameter p, double value, boolean verbose, boolean showOnIntPart)
		{
		String s = null;
		// 0xFFFF marks the address as inactive
		if ((int)value == 0xFFFF)
			s = p.formatValue (value);
		else
			{
			// the upper two octets come from the device's own address
			int baseAddress = 0;
			try
				{ baseAddress = Device.toIntAddress (p.device.getAddress ().getInetAddress ()); }
			catch (Exception ex) { }
			// Keeps the upper 16 bits of the device's integer address and puts the value in the
			// lower 16; for example, a base of 0xC0A80005 and a value of 0x0102 give 0xC0A80102.
			// When the device address can't be read, the base stays 0 and only the low 16 bits
			// show.
			s = Device.formatIpBigEndian ((long)
				((baseAddress & ~0xFFFF) | (int)value));
			}
		return s;
		}	

	
	public boolean isNumeric ()
		{
		return false;
		}

	public boolean hasLimits ()
		{
		return false;
		}
	
	public boolean hasUnits ()
		{
		return false;
		}
	
	public boolean isGraphable (Parameter p)
		{
		return false;
		}
	
	public double parse2 (Parameter p, String s)
		{
		return Double.NaN;
		}
	
	public boolean isEditable ()
		{
		return true;
		}

	public void edit (MouseEvent me, Parameter p)
		{
		// Starts from the device's four octets. Octets 2 and 3 are then replaced by the stored
		// pair unless the parameter is inactive, and the check-box listener later restores from
		// this same array.
		byte[] ipAddressBytes = readOctets (p);
		byte[] octetsAA = p.getRawValue ();

		// Two 0xFF bytes are the inactive marker, the same pair that OK writes when the box is
		// ticked.
		boolean addressZeroChecked =
			((0xFF & octetsAA [0]) == 0xFF) &&
			((0xFF & octetsAA [1]) == 0xFF);

		if (!addressZeroChecked)
			{
			ipAddressBytes [2] = octetsAA [0];
			ipAddressBytes [3] = octetsAA [1];
			}

		JTextField e1 = new JTextField (
			Integer.toString (0xFF & ipAddressBytes [0]), 3);
		e1.setEditable (false);
		JTextField e2 = new JTextField (
			Integer.toString (0xFF & ipAddressBytes [1]), 3);
		e2.setEditable (false);
		JTextField e3 = new JTextField (
			addressZeroChecked? "" :
			Integer.toString (0xFF & ipAddressBytes [2]), 3);
		JTextField e4 = new JTextField (
			addressZeroChecked? "" :
			Integer.toString (0xFF & ipAddressBytes [3]), 3);

		JCheckBox itemZeroCl = new JCheckBox (
			"Set Inactive", addressZeroChecked);
		itemZeroCl.addActionListener (
			new InactiveCheckListener (this, itemZeroCl,
			e3, e4, ipAddressBytes));
		
		Box b = Box.createHorizontalBox ();
		b.add (e1); b.add (new JLabel (".")); b.add (e2);
		b.add (new JLabel ("."));
		b.add (e3); b.add (new JLabel (".")); b.add (e4);
		b.add (Box.createHorizontalGlue ());

		Box b2 = Box.createHorizontalBox ();
		b2.add (itemZeroCl); b2.add (Box.createHorizontalGlue ());

		Box bv = Box.createVerticalBox ();
		bv.add (b);
		bv.add (b2);

		if (JOptionPane.showConfirmDialog (me.getComponent (),
			bv, Toolbox.getString ("TITLE_SETTER"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			Toolbox.getIcon ("wrenchQuery.jpg")) == JOptionPane.OK_OPTION)
			{ 
			try
				{
				byte[] replacements = new byte [2];

				if (itemZeroCl.isSelected ())
					{
					replacements [0] = (byte)0xFF;
					replacements [1]  = (byte)0xFF;
					}
				else
					{
					// An empty or non-numeric field makes parseInt throw; that exception reaches
					// the catch below just as an out-of-range octet does, so setBytes is not
					// reached.
					int newAddrOctet3 = Integer.parseInt (e3.getText ());
					int newAddrOctet4 = Integer.parseInt (e4.getText ());
					if (newAddrOctet3 < 0 || newAddrOctet3 > 255 ||
							newAddrOctet4 < 0 || newAddrOctet4 > 255)
						throw new Exception ("octets must be between 0 and 255");

					replacements [0] = (byte)newAddrOctet3;
					replacements [1] = (byte)newAddrOctet4;
					}

				// Only the two low octets are stored in this parameter; the first two always come
				// from the device.
				p.setBytes (replacements);
				}
			catch (Exception ex) { Toolbox.showException (ex); }
			}		
		}


	private byte[] readOctets (Parameter p)
		{
		byte[] ipAddressBytes = new byte [4];
		try
			{ ipAddressBytes = p.device.getAddress ().getInetAddress ().getAddress (); }
		catch (Exception ex) { }
		return ipAddressBytes;
		}
	}
