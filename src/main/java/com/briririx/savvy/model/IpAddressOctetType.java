/*
 * Shows and edits a parameter stored as four address bytes. format2 shows "..." for a value of 0
 * and otherwise formats the value through Device.formatIpLittleEndian. edit lays out one byte
 * field per stored byte and, on OK, writes the four bytes back in stored order.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class IpAddressOctetType extends ParamType
	{
	
	/* package */ IpAddressOctetType()
		{
		super ("TYPE_IP_ADDRESS");
		}

	
	public DObject getValueType()
		{
		return DObject.IP_ADDRESS;
		}
		
	
	public String format2 (Parameter p, double val, boolean verbose, boolean showOnIntPart)
		{
		long longValue = (long)val;
		if (val == 0.0)
			{ return "..."; }

		return Device.formatIpLittleEndian (longValue);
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
		// Requires the raw value to hold at least four bytes; field eN is bound to stored byte N-1
		// whatever its place in the dialog.
		byte[] ipAddressBytes = p.getRawValue ();
		ByteValueField e1 = new ByteValueField (ipAddressBytes [0]);
		ByteValueField e2 = new ByteValueField (ipAddressBytes [1]);
		ByteValueField e3 = new ByteValueField (ipAddressBytes [2]);
		ByteValueField e4 = new ByteValueField (ipAddressBytes [3]);

		// the octets are stored in reverse order
		Box b = Box.createHorizontalBox ();
		b.add (e4); b.add (new JLabel (".")); b.add (e3);
		b.add (new JLabel (".")); b.add (e2);
		b.add (new JLabel (".")); b.add (e1);
		b.add (Box.createHorizontalGlue ());

		if (JOptionPane.showConfirmDialog (me.getComponent (), b, Toolbox.getString ("TITLE_SETTER"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
			Toolbox.getIcon ("wrenchQuery.jpg")) == JOptionPane.OK_OPTION)
			{
			try
				{
				// Each field's value goes back to the index it was read from, so the reversed
				// layout never changes the stored order. An exception from reading a field or from
				// setBytes is shown to the user.
				byte[] replacements = new byte [4];
				replacements [0] = e1.getValue ();
				replacements [1] = e2.getValue ();
				replacements [2] = e3.getValue ();
				replacements [3] = e4.getValue ();
				p.setBytes (replacements);
				}
			catch (Exception ex) { Toolbox.showException (ex); }
			}
		}
	}
