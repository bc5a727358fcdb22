/*
 * Edits one five-byte instruction that pairs a 12-bit parameter pointer with a 16-bit Modbus
 * address and a 7-bit register count. The constructor decodes existing bytes into an AddressField
 * and two spinners, and writeBytes packs their values back into the same layout.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;

/** Instruction row for a parameter, a Modbus address and a register count. */
public class ModbusRegisterRowPanel extends InstructionBlock {
    final ParameterEditorDialog parent;
    /** Creates the row with default values. */
    public ModbusRegisterRowPanel(ParameterEditorDialog parent) {
        // These defaults decode to count 1, parameter 0x01B (27) and Modbus address 0.
        this(parent, new byte[] {0x28, 0x10, 0x1B, 0x00, 0x00}, 0);
    }

    public ModbusRegisterRowPanel(ParameterEditorDialog parent,
        byte[] code, int offset)
    {
        super(parent, ParameterEditorDialog.writeHregsName);
        this.parent = parent;
        // The count's top three bits are the low bits of byte 0 and its low four bits are byte 1's
        // high nibble; for 0x28, 0x10 that gives (0 << 4) | 1 = 1.
        int count = ((code[offset    ] & 0x07) << 4)
            | ((code[offset + 1] & 0xF0) >> 4);
        int persistent = ((code[offset + 1] & 0x0F) << 8)
            | (code[offset + 2] & 0xFF);
        int modbusAddress = ((code[offset + 3] & 0xFF) << 8)
            | (code[offset + 4] & 0xFF);
        valueField = new AddressField(parent.parameter.device, persistent, false);
        addressSpinner = new AddressSpinner(modbusAddress);
        intSpinner = new LimitedSpinner(count);
        dropdown = new ModbusInfoButton(parent, this);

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
        int count = intSpinner.getIntValue();
        assert drivePtr >= 0 && drivePtr <= 4096;
        assert count >= 1 && count <= 125;
        assert remoteAddr >= 0 && remoteAddr <= 0xFFFF;
        int p = offset;
        // Byte 0 keeps opcode bits 0x28 and takes count >> 4 in bits 0-2. For count 125 (0x7D)
        // that is 0x2F, and byte 1 starts as 0xD0 before the pointer's high nibble is added.
        buf[p++] = (byte) (0x28 | (count >> 4));
        buf[p++] = (byte) (((count & 0x0F) << 4)
            | ((drivePtr & 0xF00) >> 8));
        buf[p++] = (byte) (drivePtr & 0xFF);
        buf[p++] = (byte) ((remoteAddr >> 8) & 0xFF);
        buf[p++] = (byte) (remoteAddr & 0xFF);
        return p;
    }
}
