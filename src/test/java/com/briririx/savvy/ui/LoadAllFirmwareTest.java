package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Directory > Group > Load all firmware offers only devices that take firmware: a phantom is not listed (needs a device). */
class LoadAllFirmwareTest {
    @Test
    void phantomsAreNotOffered() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.phantom(w, "127.0.0.23");
        MenuDriver.clickLater(MenuDriver.item(w, LoadAllFirmwareMenuItem.class));
        JOptionPane pane = ProgramFixture.inDialog(JOptionPane.class, 10000);
        assertTrue(ProgramFixture.components(pane, DeviceCheckBox.class).isEmpty());
        MenuDriver.answer(Toolbox.getString("BUTTON_CANCEL"));
    }
}
