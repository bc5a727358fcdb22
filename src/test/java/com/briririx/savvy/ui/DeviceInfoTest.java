package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

/** Job 15: the device popup's information item shows the device's info text. */
class DeviceInfoTest {
    @Test
    void popupInfoShowsTheDevice() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device phantom = JobsA.phantom(w, "127.0.0.15");
        JPopupMenu popup = new JPopupMenu();
        JobsA.ui(() -> {
            phantom.fillPopupMenu(popup, new Point2D.Double(), new MouseEvent(w.getMainPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            return null;
        });
        JobsA.clickLater(ProgramFixture.menuItems(popup, x -> x instanceof DeviceExtInfoMenuItem).get(0));
        Object info = JobsA.answer(0);
        assertTrue(String.valueOf(info).contains(phantom.getInfoText()), "info text: " + info);
    }
}
