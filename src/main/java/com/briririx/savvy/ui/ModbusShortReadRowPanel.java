package com.briririx.savvy.ui;

import javax.swing.Box;

/** Instruction row for opcode 0x1: a parameter and a Modbus address. */
public class ModbusShortReadRowPanel extends InstructionBlock {
    final ParameterEditorDialog parent;
    /** Creates the row with default values. */
    public ModbusShortReadRowPanel(ParameterEditorDialog parent) {
        // The default first byte 0x10 carries the opcode nibble with index high bits zero; the
        // constructor reads only its low nibble.
        this(parent, new byte[] {0x10, 0x1B, 0x00, 0x00}, 0);
    }

    public ModbusShortReadRowPanel(ParameterEditorDialog parent,
        byte[] code, int offset)
    {
        super(parent, ParameterEditorDialog.writeHregName);
        this.parent = parent;
        // Twelve-bit parameter index from the low nibble of byte 0 and all of byte 1; the high
        // nibble is the opcode and is ignored here.
        int persistent = ((code[offset] & 0x0F) << 8)
            | (code[offset + 1] & 0xFF);
        // Big-endian 16-bit Modbus address from bytes 2 and 3.
        int modbusAddress = ((code[offset + 2] & 0xFF) << 8)
            | (code[offset + 3] & 0xFF);
        valueField = new AddressField(parent.parameter.device, persistent, false);
        addressSpinner = new AddressSpinner(modbusAddress);
        // layout
        add(label);
        add(Box.createHorizontalStrut(30));
        add(valueField);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(10));
        add(arrowLabel);
        add(Box.createHorizontalStrut(10));
        add(addressSpinner);
        add(Box.createHorizontalStrut(30));
        add(deleteButton);
    }

    /** Writes this row's instruction bytes at the given offset and returns the offset after them. */
    @Override
    public int writeBytes(byte[] buf, int offset) {
        int drivePtr = valueField.getAddress();
        int remoteAddr = addressSpinner.getAddress();
        assert drivePtr >= 0 && drivePtr <= 4096;
        assert remoteAddr >= 0 && remoteAddr <= 0xFFFF;
        int p = offset;
        // opcode in the high nibble, parameter index high bits in the low nibble
        buf[p++] = (byte) (0x10 | ((drivePtr & 0xF00) >> 8));
        buf[p++] = (byte) (drivePtr & 0xFF);
        buf[p++] = (byte) ((remoteAddr >> 8) & 0xFF);
        buf[p++] = (byte) (remoteAddr & 0xFF);
        // Always four bytes, one fewer than the rows with a format or count.
        return p;
    }
}
