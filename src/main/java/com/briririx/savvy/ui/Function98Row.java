/*
 * Edits a six-byte instruction with code 0x62. The constructor decodes a 12-bit count spread over
 * bytes i+1 and i+2, a 12-bit source parameter address and a 16-bit destination Modbus address
 * into the inherited widgets. writeBytes encodes them back in the same order.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;

/**
  *  A horizontal row in the GUI Editor representing a 
  *  user-defined 'read discrete status' instruction (function code $62)
  */

public class Function98Row extends InstructionBlock
{
	final ParameterEditorDialog owner;

	public Function98Row(ParameterEditorDialog pipedlg)
	{
		this(pipedlg, new byte[] {
			(byte) 0x62, // function code 
			0x00, 0x10, // 1 register, from address 01B 
			0x1B, 0x00, 0x00// destination Modbus 1
                        },  
			0);
	}


	public Function98Row(ParameterEditorDialog pipedlg, byte[] args, int i)
	{
		super(pipedlg, ParameterEditorDialog.readDiscreteName);
		owner = pipedlg;		

		// The top eight count bits come from byte i+1 and the bottom four from the high nibble of
		// byte i+2. The default 00 10 1B therefore means count 1 from source 0x01B.
		int count = ((args[i+1] & 0xFF) << 4) | ((args[i+2] & 0xF0) >> 4);
		int sourceAddr = ((args[i+2] & 0x0F) << 8) | (args[i+3] & 0xFF);
		int destAddr = ((args[i+4] & 0xFF) << 8) | (args[i+5] & 0xFF);

		valueField = new AddressField(owner.parameter.device, sourceAddr, true);
		addressSpinner = new AddressSpinner(destAddr);
		intSpinner = new LargeIntSpinner(count);
		// Placed after the widgets because its constructor reads valueField and intSpinner and
		// subscribes to both.
		dropdown = new ModbusInfoButton(pipedlg, this);

		add(label);
		add(Box.createHorizontalStrut(30));
		add(addressSpinner);
		add(Box.createHorizontalGlue());

		add(Box.createHorizontalStrut(10));
		add(arrowLabel);
		add(Box.createHorizontalStrut(10));
		add(valueField);
		add(Box.createHorizontalStrut(10));

		add(timesLabel);
		add(Box.createHorizontalStrut(10));
		add(intSpinner);
		add(Box.createHorizontalStrut(10));
		add(dropdown);

		add(Box.createHorizontalStrut(30));
		add(deleteButton);
	}


	@Override
	public int writeBytes(byte[] args, int i)
	{
		int count = intSpinner.getIntValue();
		int sourceAddr = valueField.getAddress();
		int destAddr = addressSpinner.getAddress();
		assert count >= 1 && count <= 2000;
		assert sourceAddr >= 0 && sourceAddr <= 0x1000;
		assert destAddr >= 0 && destAddr <= 0xFFFF;

		args[i++] = (byte) 0x62;
		// Example: count 2000 (0x7D0) with source 0x01B and destination 0 gives 62 7D 00 1B 00 00,
		// and the returned index is i + 6.
		args[i++] = (byte) (count >> 4);
		args[i++] = (byte) (((count & 0x0F) << 4) | ((sourceAddr & 0xF00) >> 8));
		args[i++] = (byte) (sourceAddr & 0x0FF);
		args[i++] = (byte) (destAddr >> 8);
		args[i++] = (byte) (destAddr);

		return i;
	}

}
