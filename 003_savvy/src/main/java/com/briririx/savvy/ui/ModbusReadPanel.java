/*
 * Row editor for one five-byte read record whose count, 1 to 125, is split across the first two
 * bytes. The constructor decodes a record into an address field, a value spinner and a count
 * spinner, and encode writes it back and returns the following offset. Unlike the setting rows,
 * the count is stored as is rather than minus one, and it is never locked by firmware.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;

public class ModbusReadPanel extends ParamRow
{
    private static final boolean assertionsOff;
    final DeviceDialog owner;

    public ModbusReadPanel(DeviceDialog dialog)
    {
        this(dialog, new byte[] {
            40, 16, 27, 0, 0
        }, 0);
    }

    public ModbusReadPanel(DeviceDialog dialog, byte data[], int i)
    {
        super(dialog, DeviceDialog.MODBUS_READ_ROW);
        owner = dialog;
        // packed record: 7-bit count, 12-bit register address, 16-bit value
        int count = (data[i] & 7) << 4 | (data[i + 1] & 0xf0) >> 4;
        int address = (data[i + 1] & 0xf) << 8 | data[i + 2] & 0xff;
        int value = (data[i + 3] & 0xff) << 8 | data[i + 4] & 0xff;
        addressField = new NumberField2(dialog.context.device, address, false);
        valueSpinner = new IntSpinner(value);
        countSpinner = new CodeSpinner(count);
        valueRow = new ValueSpinnerRow(dialog, this);
        add(titleLabel);
        add(Box.createHorizontalStrut(30));
        add(addressField);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(10));
        add(addressLabel);
        add(Box.createHorizontalStrut(10));
        add(valueSpinner);
        add(Box.createHorizontalStrut(10));
        add(valueLabel);
        add(Box.createHorizontalStrut(10));
        add(countSpinner);
        add(Box.createHorizontalStrut(10));
        add(valueRow);
        add(Box.createHorizontalStrut(30));
        add(unitLabel);
    }

    @Override
    public int encode(byte data[], int i)
    {
        int address = addressField.intValue();
        int value = valueSpinner.intValue();
        int count = countSpinner.intValue();
        if (!assertionsOff && (address < 0 || address > 4096))
            throw new AssertionError();
        if (!assertionsOff && (count < 1 || count > 125))
            throw new AssertionError();
        if (!assertionsOff && (value < 0 || value > 65535))
            throw new AssertionError();
        // opcode 0x28 shares the first byte with the high bits of the count
        data[i] = (byte)(40 | count >> 4);
        i++;
        // The low four count bits share this byte with the top four address bits.
        data[i] = (byte)((count & 0xf) << 4 | (address & 0xf00) >> 8);
        i++;
        data[i] = (byte)address;
        i++;
        data[i] = (byte)(value >> 8);
        i++;
        data[i] = (byte)value;
        i++;
        // Index just past the five bytes written.
        return i;
    }

    static 
    {
        assertionsOff = !DeviceDialog.class.desiredAssertionStatus();
    }
}
