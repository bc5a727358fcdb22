package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalculatorProgramTest {

    @Test
    void compiledProgramKeepsItsExpression() throws Exception {
        CalculatorProgram program = new CalculatorProgram(new byte[0]);
        assertEquals(-1, program.compile("x * 2 + sqrt(y)"));
        byte[] bc = program.getBytes();
        // x, literal 2, mul, y, sqrt, add, end
        assertEquals(0x11, bc[0]);
        assertEquals(0x00, bc[1]);

        CalculatorProgram reread = new CalculatorProgram(bc);
        assertEquals("x * 2 + sqrt(y)", reread.getExpression());
        assertTrue(reread.toText().contains("sqrt"));
    }

    @Test
    void longExpressionIsReadBack() throws Exception {
        // 140 bytes of text: its length byte is above 127
        StringBuilder text = new StringBuilder("x");
        while (text.length() < 140)
            text.append(" + x");
        CalculatorProgram program = new CalculatorProgram(new byte[0]);
        assertEquals(-1, program.compile(text.toString()));

        CalculatorProgram reread = new CalculatorProgram(program.getBytes());
        assertEquals(text.toString(), reread.getExpression());
    }

    @Test
    void badExpressionReportsWhereItFails() throws Exception {
        CalculatorProgram program = new CalculatorProgram(new byte[0]);
        int pos = program.compile("x * * 2");
        assertTrue(pos >= 0);
        assertTrue(program.getMessage().length() > 0);
    }
}
