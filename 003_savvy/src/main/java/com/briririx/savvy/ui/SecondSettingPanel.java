/*
 * Row editor for a second kind of five-byte setting record, packed the same way as the first but
 * led by byte 117. The constructor decodes a record, or a default one, into an address field, a
 * value spinner and a count spinner; encode writes them back and returns the next offset. Older
 * firmware locks the count at 1.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.Box;

public class SecondSettingPanel extends ParamRow
{
    /**
     * Inverse of DeviceDialog's assertion setting, so encode checks ranges only when assertions
     * are enabled for that class.
     */
    private static final boolean assertionsOff;
    final DeviceDialog owner;

    public SecondSettingPanel(DeviceDialog dialog)
    {
        this(dialog, new byte[] {
            117, 0, 27, 0, 0
        }, 0);
    }

    public SecondSettingPanel(DeviceDialog dialog, byte data[], int i)
    {
        super(dialog, DeviceDialog.SECOND_SETTING_ROW);
        owner = dialog;
        // packed record: opcode byte, 4-bit count - 1, 12-bit register address, 16-bit value
        int count = 1 + ((data[i + 1] & 0xf0) >> 4);
        int address = (data[i + 1] & 0xf) << 8 | data[i + 2] & 0xff;
        // Bytes 3 and 4 form a big-endian 16-bit value, e.g. 0x12, 0x34 gives 0x1234.
        int value = (data[i + 3] & 0xff) << 8 | data[i + 4] & 0xff;
        addressField = new NumberField2(dialog.context.device, address, false, 1);
        valueSpinner = new IntSpinner(value);
        countSpinner = new CountSpinnerModel(count);
        valueRow = new ValueSpinnerRow(dialog, this, 2);
        // The count is set to 1 and disabled, so encode writes a zero count nibble.
        if (!dialog.hasCurrentFirmware())
        {
            countSpinner.setEnabled(false);
            countSpinner.setValue(Integer.valueOf(1));
            countSpinner.setToolTipText(Toolbox.getString("MBUS_FP_UPDATE_FIRMWARE"));
        }
        // Components are added left to right in this order; struts and glue set the spacing.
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
        if (!assertionsOff && (count < 1 || count > 15))
            throw new AssertionError();
        if (!assertionsOff && (value < 0 || value > 65534))
            throw new AssertionError();
        // Example: count 2, address 0x305, value 0x0100 packs to 117, 0x13, 0x05, 0x01, 0x00.
        data[i] = 117;
        i++;
        data[i] = (byte)((count - 1 & 0xf) << 4 | (address & 0xf00) >> 8);
        i++;
        data[i] = (byte)address;
        i++;
        data[i] = (byte)(value >> 8);
        i++;
        data[i] = (byte)value;
        i++;
        // Index just past the five bytes written, so rows can be encoded back to back.
        return i;
    }

    static 
    {
        assertionsOff = !DeviceDialog.class.desiredAssertionStatus();
    }
}
