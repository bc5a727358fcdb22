package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

/** The Panel menu offers the display size presets of data/displaySizes.txt; one sizes the window. */
class PanelSizePresetTest {
    @Test
    void hmiPresetSizesThePanelWindow() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Dimension before = w.getSize();
        MenuDriver.click(MenuDriver.item(w, x -> "open_panel".equals(x.getActionCommand())));
        try {
            MenuDriver.click(MenuDriver.item(w, x -> x instanceof SetSizeMenuItem && x.getText().contains("7 inch HMI")));
            Thread.sleep(300);
            assertEquals(480 + 46 - 64, (int) MenuDriver.ui(w::getHeight));
        } finally {
            MenuDriver.ui(() -> { w.setSize(before); return null; });
            MenuDriver.directory(w);
        }
    }
}
