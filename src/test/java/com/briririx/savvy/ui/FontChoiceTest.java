package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import org.junit.jupiter.api.Test;

/** FontChoice: the label shown in the combo box and the plain font it builds. */
class FontChoiceTest {

    @Test
    void showsLabelAndBuildsPlainFontOfSize() {
        FontChoice choice = new FontChoice(Font.SANS_SERIF, "Sans");
        assertEquals("Sans", choice.toString());
        Font f = choice.fontOfSize(14);
        assertEquals(Font.SANS_SERIF, f.getName());
        assertEquals(Font.PLAIN, f.getStyle());
        assertEquals(14, f.getSize());
    }
}
