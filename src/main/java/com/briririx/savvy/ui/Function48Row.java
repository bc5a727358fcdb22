/*
 * Edits a five-byte instruction whose first byte carries code 0x30 in its upper bits. The
 * constructor decodes a register count, a 12-bit source parameter address and a 16-bit destination
 * Modbus address into the inherited widgets. writeBytes encodes them again in the same layout.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;

/**
 *  A horizontal row in the GUI Editor representing a 
 *  user-defined register read Modbus instruction (function code $30).
 */

public class Function48Row extends InstructionBlock
{
	final ParameterEditorDialog owner;

	public Function48Row(ParameterEditorDialog pipedlg)
	{
		this(pipedlg, new byte[] {
			(byte) 0x30, // function code 
			0x10, 0x1B,  // read 1 register, from address 01B 
			0x00, 0x00   // destination Modbus 1
                        },  
			0);
	}

	public Function48Row(ParameterEditorDialog pipedlg, byte[] args, int i)
	{

		super(pipedlg, ParameterEditorDialog.readIregsName);
		owner = pipedlg;		

		// Seven count bits are split across bytes: three from the bottom of byte i, four from the
		// top of byte i+1. The default 0x30 0x10 gives a count of 1.
		int count = ((args[i] & 0x07) << 4) | ((args[i+1] & 0xF0) >> 4);
		int sourceAddr = ((args[i+1] & 0x0F) << 8) | (args[i+2] & 0xFF);
		int destAddr = ((args[i+3] & 0xFF) << 8) | (args[i+4] & 0xFF);

		valueField = new AddressField(owner.parameter.device, sourceAddr, true);
		addressSpinner = new AddressSpinner(destAddr);
		intSpinner = new LimitedSpinner(count);
		// Must follow the widget assignments, since its constructor reads valueField and
		// intSpinner and registers on them.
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
		int sourceAddr = valueField.getAddress();
		int destAddr = addressSpinner.getAddress();
		int count = intSpinner.getIntValue();
		assert sourceAddr >= 0 && sourceAddr <= 0x1000;
		assert count >= 1 && count <= 125;
		assert destAddr >= 0 && destAddr <= 0xFFFF;

		// Count 125 (0x7D) fits the three spare bits as 7. With source 0x01B and destination 0 the
		// bytes are 37 D0 1B 00 00, and i + 5 is returned.
		args[i++] = (byte) (0x30 | (count >> 4));
		args[i++] = (byte) (((count & 0x0F) << 4) | ((sourceAddr & 0xF00) >> 8));
		args[i++] = (byte) (sourceAddr & 0x0FF);
		args[i++] = (byte) (destAddr >> 8);
		args[i++] = (byte) (destAddr);

		return i;
	}

}
