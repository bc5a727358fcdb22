package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LogicTableModelTest {

    @Test
    void outputsArePackedTwoRowsPerByte() {
        LogicTableModel model = new LogicTableModel(null, new byte[32]);
        // row 5 (in2 and in0 set): out0 and out3
        model.setValueAt(Boolean.TRUE, 5, 9);
        model.setValueAt(Boolean.TRUE, 5, 6);
        // row 4: out1
        model.setValueAt(Boolean.TRUE, 4, 8);
        assertEquals((byte) 0x92, model.bytes[2]);
        assertEquals("1", model.getValueAt(5, 3));
        assertEquals("0", model.getValueAt(5, 4));
        assertEquals(Boolean.TRUE, model.getValueAt(5, 6));
        assertEquals(Boolean.FALSE, model.getValueAt(5, 7));

        model.setValueAt(Boolean.FALSE, 5, 6);
        assertEquals((byte) 0x12, model.bytes[2]);
    }
}
