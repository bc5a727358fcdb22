package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.Box;

/** Instruction row for opcode 0x75: a parameter, a Modbus address and a register format. */
public class ModbusWriteCountRowPanel extends InstructionBlock {
    final ParameterEditorDialog parent;

    /** Creates the row with default values. */
    public ModbusWriteCountRowPanel(ParameterEditorDialog parent) {
        this(parent, new byte[] {0x75, 0x00, 0x1B, 0x00, 0x00}, 0);
    }

    public ModbusWriteCountRowPanel(ParameterEditorDialog parent,
        byte[] code, int offset)
    {
        super(parent, ParameterEditorDialog.writeFloatAsU32Name);
        this.parent = parent;
        // Format minus one sits in the high nibble of byte 1; a stored 0 reads as format 1.
        int format = ((code[offset + 1] & 0xF0) >> 4) + 1;
        int persistent = ((code[offset + 1] & 0x0F) << 8)
            | (code[offset + 2] & 0xFF);
        int modbusAddress = ((code[offset + 3] & 0xFF) << 8)
            | (code[offset + 4] & 0xFF);
        valueField = new AddressField(parent.parameter.device,
            persistent, false, 1);
        addressSpinner = new AddressSpinner(modbusAddress);
        intSpinner = new SmallIntSpinner(format);
        dropdown = new ModbusInfoButton(parent, this, 2);
        // Without support the format is pinned to 1 and the spinner disabled, so writeBytes writes a
        // zero format nibble.
        if (!parent.isSupported()) {
            // disable the variable spinner
            intSpinner.setEnabled(false);
            // fall back to format 1
            intSpinner.setValue(Integer.valueOf(1));
            // add a tooltip explaining why
            intSpinner.setToolTipText(Toolbox.getString(
                "MBUS_FP_UPDATE_FIRMWARE"));
        }

        // layout
        add(label);
        add(Box.createHorizontalStrut(30));
        add(valueField);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(10));
        add(arrowLabel);
        add(Box.createHorizontalStrut(10));
        add(addressSpinner);
        add(Box.createHorizontalStrut(10));
        add(timesLabel);
        add(Box.createHorizontalStrut(10));
        add(intSpinner);
        add(Box.createHorizontalStrut(10));
        add(dropdown);
        add(Box.createHorizontalStrut(30));
        add(deleteButton);
    }

    /** Writes this row's instruction bytes at the given offset and returns the offset after them. */
    @Override
    public int writeBytes(byte[] buf, int offset) {
        int drivePtr = valueField.getAddress();
        int remoteAddr = addressSpinner.getAddress();
        int format = intSpinner.getIntValue();
        // Only twelve bits of drivePtr are kept; 4096 would wrap to 0.
        assert drivePtr >= 0 && drivePtr <= 4096;
        assert format >= 1 && format <= 15;
        assert remoteAddr >= 0 && remoteAddr <= 65534;
        int p = offset;
        buf[p++] = (byte) 0x75;
        // Format 3 with index 0x123 gives 0x21 here.
        buf[p++] = (byte) (((format - 1) << 4)
            | ((drivePtr & 0xF00) >> 8));
        buf[p++] = (byte) (drivePtr & 0xFF);
        buf[p++] = (byte) ((remoteAddr >> 8) & 0xFF);
        buf[p++] = (byte) (remoteAddr & 0xFF);
        // Always five bytes, led by opcode 0x75.
        return p;
    }
}
