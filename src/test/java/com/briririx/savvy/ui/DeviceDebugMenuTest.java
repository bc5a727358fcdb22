package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AbstractDevice;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Device popup > Debug on a serial PL phantom. The debug gate stays closed, so the submenu is built
 * just behind it, as Device.fillPopupMenu builds it when Capabilities.isDebugEnabled() answers yes.
 */
class DeviceDebugMenuTest {
    static JMenu debugMenu(Device d) {
        Firmware firmware = d.getFirmware2();
        JMenu debugMenu = new JMenu("Debug");
        debugMenu.setIcon(Toolbox.getIcon("debug.gif"));
        if (firmware.supportsSafeMode()) debugMenu.add(new SafeModeMenuItem(firmware));
        firmware.onMenuBuild(debugMenu);
        if (d.hasUserData()) {
            debugMenu.add(new DumpUserDataMenuItem(d));
            debugMenu.add(new RawDumpUserMenuItem(d));
            debugMenu.add(new ClearPanelDataMenuItem(d));
            debugMenu.add(new DumpObjectDataMenuItem(d));
            debugMenu.add(new RawDumpObjectMenuItem(d));
        }
        if (d.isPhantom()) debugMenu.add(new ForceParameterMenuItem((AbstractDevice) firmware));
        debugMenu.add(new ResetDeviceMenuItem(d));
        debugMenu.add(new TestTransientsMenuItem(d));
        debugMenu.add(new CheckFunctionBlockIosMenuItem(d));
        debugMenu.add(new CheckFunctionBlocksMenuItem(d));
        debugMenu.add(new CheckParametersMenuItem(d));
        debugMenu.add(new ListParametersMenuItem(d));
        debugMenu.add(new WritableParamsMenuItem(d));
        debugMenu.add(new RunPlotterMenuItem(d));
        debugMenu.add(new SearchUndocumentedParamsMenuItem(d));
        debugMenu.add(new ZeroParameterMenuItem(firmware));
        debugMenu.add(new DumpUpdaterStateMenuItem(firmware));
        debugMenu.add(new EmitParametersByRateMenuItem(d));
        d.addDebugItems(debugMenu);
        return debugMenu;
    }

    /** A serial PL phantom, created through Directory > System. */
    static Device pl() throws Exception {
        Device d = DrivePhantomTest.create("pl", "serial-pl", DeviceType.DRIVE_PL);
        ProgramFixture.closeDialogs();
        return d;
    }

    static JMenuItem item(JMenu m, Class<?> type) { return ProgramFixture.menuItems(m, type::isInstance).get(0); }

    /** Chooses an item whose dialog asks for two numbers, and gives them. */
    static void choose(JMenuItem item, String first, String second) throws Exception {
        MenuDriver.clickLater(item);
        JOptionPane p = ProgramFixture.inDialog(JOptionPane.class, 10000);
        MenuDriver.ui(() -> {
            List<JTextField> f = ProgramFixture.components(p, JTextField.class);
            f.get(0).setText(first);
            f.get(1).setText(second);
            return null;
        });
        MenuDriver.answer(JOptionPane.OK_OPTION);
        MenuDriver.ui(() -> null);
    }

    @Test
    void zeroParameterValuesZeroesThePhantomsParameter() throws Exception {
        Device d = pl();
        JMenu m = MenuDriver.ui(() -> debugMenu(d));
        Parameter running = d.getParameter(167);
        choose(item(m, ForceParameterMenuItem.class), "167", "5");
        running.refresh();
        assertEquals(5.0, running.getValue());
        choose(item(m, ZeroParameterMenuItem.class), "167", "167");
        running.refresh();
        assertEquals(0.0, running.getValue());
    }

    /** The function block checks print their report to standard output and end with "test complete". */
    @Test
    void functionBlockChecksRunOnAPlPhantom() throws Exception {
        Device d = pl();
        JMenu m = MenuDriver.ui(() -> debugMenu(d));
        String ios = report(item(m, CheckFunctionBlockIosMenuItem.class));
        assertTrue(ios.contains("\tchecking PL") && ios.contains("test complete"), ios);
        String dvgs = report(item(m, CheckFunctionBlocksMenuItem.class));
        assertTrue(dvgs.contains("test complete"), dvgs);
    }

    static String report(JMenuItem item) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            MenuDriver.clickLater(item);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && !b.toString().contains("test complete") && ProgramFixture.waitForDialog("Error", 1) == null; )
                Thread.sleep(100);
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }
}
