/*
 * Edits a five-byte instruction with code 0x74. The constructor decodes a value count, a 12-bit
 * source parameter address and a 16-bit destination Modbus address from the bytes at offset i and
 * places them in the inherited widgets. writeBytes encodes the widgets back into the same five
 * bytes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.Box;

/**
  *  A horizontal row in the GUI Editor representing a 
  *  user-defined 'read U32-as-float' instruction (function code $74)
  */

public class Function116Row extends InstructionBlock
{
	final ParameterEditorDialog owner;

	public Function116Row(ParameterEditorDialog pipedlg)
	{
		this(pipedlg, new byte[] {
			(byte) 0x74, // function code 
			0x00, 0x1B, // 1 value, from address 01B 
			0x00, 0x00// destination Modbus 1
                        },  
			0);
	}


	public Function116Row(ParameterEditorDialog pipedlg, byte[] args, int i)
	{
		super(pipedlg, ParameterEditorDialog.readU32AsFloatName);
		owner = pipedlg;		

		// Count minus one sits in the high nibble of byte i+1, so 0x00 yields 1 and 0xE0 yields
		// 15. The low nibble begins the 12-bit source address.
		int count = 1 + ((args[i+1] & 0xF0) >> 4);
		int sourceAddr = ((args[i+1] & 0x0F) << 8) | (args[i+2] & 0xFF);
		int destAddr = ((args[i+3] & 0xFF) << 8) | (args[i+4] & 0xFF);

		valueField = new AddressField(owner.parameter.device, sourceAddr, true, 1);
		addressSpinner = new AddressSpinner(destAddr);
		intSpinner = new SmallIntSpinner(count);
		// Created once the widgets exist, since its constructor reads and listens to valueField
		// and intSpinner. Step 2 means every second parameter address is checked.
		dropdown = new ModbusInfoButton(pipedlg, this, 2);

		// Without support the spinner is disabled and reset to 1, with a tooltip from the string
		// resources.
		if (!owner.isSupported())
		{
			intSpinner.setEnabled(false);
			intSpinner.setValue(1);
			intSpinner.setToolTipText(Toolbox.getString("MBUS_FP_UPDATE_FIRMWARE"));
		}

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
		assert count >= 1 && count <= 15;
		assert destAddr >= 0 && destAddr <= 0xFFFE;

		args[i++] = (byte) 0x74;
		// Example: count 3, source 0x123 and destination 0x0102 become 74 21 23 01 02, and the
		// next free index returned is i + 5.
		args[i++] = (byte) (((count - 1 & 0x0F) << 4) | ((sourceAddr & 0xF00) >> 8));
		args[i++] = (byte) (sourceAddr & 0x0FF);
		args[i++] = (byte) (destAddr >> 8);
		args[i++] = (byte) (destAddr);

		return i;
	}

}
