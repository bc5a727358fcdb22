package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/** The general-program decoder behind the program listing and Fbe2000Device.getConnectedBlocks. */
class GeneralProgrammerEditorTest {

    @Test
    void decodesWhatTheInstructionsEncode() {
        byte[] code = new byte[11];
        // and #4123 (bool, address 0x01B), set #4387 = 5, jump +3, set predicate, end
        code[0] = 0x15; code[1] = 0x20; code[2] = 0x1B;
        code[3] = 0x31; code[4] = 0x23; code[5] = 0x00; code[6] = 0x05;
        int next = new ConditionalJumpInstruction(null, 3).writeBytes(code, 7);
        code[next++] = 0x11;
        code[next++] = (byte) 0xFF;
        assertEquals(11, next);

        StringBuffer out = new StringBuffer();
        ArrayList used = new ArrayList();
        int end = GeneralProgrammerEditor.scan(code, 0, out, used, null, true);

        assertEquals(11, end);
        assertEquals(Integer.valueOf(0x01B), used.get(0));
        assertEquals(Integer.valueOf(0x123), used.get(1));
        String text = out.toString();
        assertTrue(text.contains("and #4123"), text);
        assertTrue(text.contains("set #4387 = 5"), text);
        assertTrue(text.contains("jump +3"), text);
        assertTrue(text.contains("set predicate"), text);
        assertTrue(text.trim().endsWith("end"), text);
    }

    @Test
    void relationAndPredicateCodesRoundTrip() {
        // Test instruction: 0x16 | rel >>> 1, then rel << 7 | op << 4 | address high nibble.
        RelOp rel = GeneralProgrammerEditor.REL_OP_LT;
        LogicOp op = GeneralProgrammerEditor.PRED_OP_ORI;
        byte[] code = { (byte) (0x16 | (rel.code >>> 1)), (byte) ((rel.code << 7) | (op.code << 4)), 0x02, 0, 1 };
        StringBuffer out = new StringBuffer();
        GeneralProgrammerEditor.scan(code, 0, out, null, null, true);
        assertTrue(out.toString().contains("or not #4098 >= 0x0001"), out.toString());
    }
}
