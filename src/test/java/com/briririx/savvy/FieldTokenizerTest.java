package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

// A parameter-file row keeps its empty fields, so the field numbers stay in place.
class FieldTokenizerTest {

    @Test
    void keepsEmptyFields() {
        FieldTokenizer st = new FieldTokenizer("include\t12\t\tAnalog", "\t");
        assertEquals(4, st.countTokens());
        assertEquals("include", st.nextToken());
        assertEquals("12", st.nextToken());
        assertEquals("", st.nextToken());
        assertEquals("Analog", st.nextToken());
        assertFalse(st.hasMoreTokens());
    }
}
