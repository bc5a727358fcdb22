package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Directory > System > ODP > serial ODP (and ODE2 > serial ODE2) creates the drive phantom
 * with its parameter table (data/type07v300.txt, type0D.txt); PL > serial PL and ODV2 > serial ODV2
 * (no model table: the unknown model) likewise.
 */
class DrivePhantomTest {
    @Test
    void serialOdpPhantomCarriesItsParameters() throws Exception {
        Device d = create("odp", "serial-odp", DeviceType.ODP);
        assertEquals("Software version", d.getParameter(15).info.name);
        assertNotNull(d.getParameter(0xC));
    }

    @Test
    void serialOde2PhantomCarriesItsParameters() throws Exception {
        Device d = create("ode2", "serial-ode2", DeviceType.ODE2);
        assertEquals("Software version", d.getParameter(15).info.name);
        assertNotNull(d.getParameter(17));
    }

    @Test
    void serialPlPhantomCarriesItsParameters() throws Exception {
        Device d = create("pl", "serial-pl", DeviceType.DRIVE_PL);
        assertEquals("PL @ 12", d.getAddress().toString());
        assertEquals("Software version", d.getParameter(789).info.name);
    }

    @Test
    void serialOdv2PhantomTakesTheUnknownModel() throws Exception {
        assertEquals(Device$Model.UNKNOWN, create("odv2", "serial-odv2", DeviceType.ODV2).getModel());
    }

    @Test
    void legacySmartyOdpPhantomIsCreated() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            Toolbox.prefs.putBoolean("create-phantom-legacy", true);
            assertEquals(DeviceType.ODP, MenuDriver.phantom(w, "127.0.0.39", "odp", "dw113").type);
        }
    }

    static Device create(String kind, String serial, DeviceType type) throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        MenuDriver.directory(w);
        MenuDriver.clickLater(MenuDriver.item(w, SystemMenuItem.class));
        CreatePhantomDialog d = (CreatePhantomDialog) javax.swing.SwingUtilities.getWindowAncestor(
            ProgramFixture.inDialog(TypeSelectorPanel.class, 10000));
        MenuDriver.ui(() -> { MenuDriver.button(d, kind).doClick(); MenuDriver.button(d, serial).doClick(); return null; });
        MenuDriver.ui(() -> {
            for (JTextField f : ProgramFixture.components(d, JTextField.class))
                if (f.isShowing() && f.isEditable()) f.setText("12");
            MenuDriver.button(d, "ok").doClick();
            return null;
        });
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Object o : Directory.getDeviceList())
                if (((Device) o).isPhantom() && ((Device) o).type == type) return (Device) o;
        throw new AssertionError("no " + type + " phantom in " + Directory.getDeviceList());
    }
}
