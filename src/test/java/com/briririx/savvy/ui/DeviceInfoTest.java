package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import org.junit.jupiter.api.Test;

/** The device popup (a right-click on the device in the directory) > information shows the device's info text. */
class DeviceInfoTest {
    @Test
    void popupInfoShowsTheDevice() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device phantom = MenuDriver.phantom(w, "127.0.0.15");
        MenuDriver.clickLater(ProgramFixture.menuItems(PopupDriver.popup(w, phantom), x -> x instanceof DeviceExtInfoMenuItem).get(0));
        Object info = MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION);
        assertTrue(String.valueOf(info).contains(phantom.getInfoText()), "info text: " + info);
    }
}
