package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;


import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** A device's popup > Set panel name / Set panel password store them on the device; changing the password needs the old one. */
class PanelNameTest {
    static void fill(JOptionPane pane, Class<? extends JTextField> type, String text) throws Exception {
        MenuDriver.ui(() -> {
            for (JTextField f : ProgramFixture.components(pane, type)) f.setText(text);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    @Test
    void popupSetsPanelNameAndPassword() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.43");
        MenuDriver.clickLater(ProgramFixture.menuItems(PopupDriver.popup(w, d), SetPanelNameMenuItem.class::isInstance).get(0));
        fill(ProgramFixture.inDialog(TextInputDialog.class, 10000), JTextField.class, "Line 4");
        MenuDriver.clickLater(ProgramFixture.menuItems(PopupDriver.popup(w, d), SetPanelPasswordMenuItem.class::isInstance).get(0));
        fill(ProgramFixture.inDialog(PasswordDialog.class, 10000), JPasswordField.class, "4321");
        Thread.sleep(300);
        assertEquals("Line 4", d.getFirmware2().getPanelName());
        assertEquals("4321", d.getFirmware2().getPanelKey());
        MenuDriver.clickLater(ProgramFixture.menuItems(PopupDriver.popup(w, d), SetPanelPasswordMenuItem.class::isInstance).get(0));
        fill(ProgramFixture.inDialog(PasswordDialog.class, 10000), JPasswordField.class, "0000");
        Thread.sleep(300);
        assertNull(ProgramFixture.inDialog(PasswordDialog.class, 500), "a wrong existing password ends it");
        assertEquals("4321", d.getFirmware2().getPanelKey());
    }
}
