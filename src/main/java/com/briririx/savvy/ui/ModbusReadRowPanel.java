package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.Box;

/** Instruction row for opcode 0x71: a parameter, a Modbus address and a register format. */
public class ModbusReadRowPanel extends InstructionBlock {
    final ParameterEditorDialog parent;

    /** Creates the row with default values. */
    public ModbusReadRowPanel(ParameterEditorDialog parent) {
        this(parent, new byte[] {0x71, 0x00, 0x1B, 0x00, 0x00}, 0);
    }

    public ModbusReadRowPanel(ParameterEditorDialog parent,
        byte[] code, int offset)
    {
        super(parent, ParameterEditorDialog.writeFloatName);
        this.parent = parent;
        // Byte 1 packs the format minus one in its high nibble and the top four bits of the
        // parameter index in its low nibble, so stored formats 0 to 15 become 1 to 16.
        int format = ((code[offset + 1] & 0xF0) >> 4) + 1;
        // Twelve-bit parameter index from the low nibble of byte 1 and all of byte 2; the default
        // bytes 0x00, 0x1B give 27.
        int persistent = ((code[offset + 1] & 0x0F) << 8)
            | (code[offset + 2] & 0xFF);
        // Big-endian 16-bit Modbus address from bytes 3 and 4.
        int modbusAddress = ((code[offset + 3] & 0xFF) << 8)
            | (code[offset + 4] & 0xFF);
        valueField = new AddressField(parent.parameter.device,
            persistent, false, 1);
        addressSpinner = new AddressSpinner(modbusAddress);
        intSpinner = new SmallIntSpinner(format);
        dropdown = new ModbusInfoButton(parent, this, 2);
        // When the parent reports no support, the format is forced to 1, which writeBytes then writes
        // as a zero high nibble.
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
        // Only the low twelve bits of drivePtr are encoded, so 4096 would be written as index 0.
        assert drivePtr >= 0 && drivePtr <= 4096;
        assert format >= 1 && format <= 15;
        assert remoteAddr >= 0 && remoteAddr <= 65534;
        int p = offset;
        buf[p++] = (byte) 0x71;
        // Format 3 with index 0x123 gives 0x21 here, then 0x23 in the next byte.
        buf[p++] = (byte) (((format - 1) << 4)
            | ((drivePtr & 0xF00) >> 8));
        buf[p++] = (byte) (drivePtr & 0xFF);
        buf[p++] = (byte) ((remoteAddr >> 8) & 0xFF);
        buf[p++] = (byte) (remoteAddr & 0xFF);
        // Always five bytes: opcode, format and index high bits, index low byte, address high,
        // address low.
        return p;
    }
}
