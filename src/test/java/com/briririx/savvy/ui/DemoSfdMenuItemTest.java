package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File > Demo > Demo SFD turns demo mode on and off; in demo mode File > Print only tells
 * so, and the factory-only parameters stay closed (demo mode is not the vendor's demo capability).
 */
class DemoSfdMenuItemTest {
    @Test
    void demoSfdTogglesDemoModeAndDemoRefusesPrinting() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        JMenuItem demo = ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof DemoSfdMenuItem).get(0);
        JMenuItem print = ProgramFixture.menuItems(w.getJMenuBar(), i -> "print".equals(i.getActionCommand())).get(0);
        try {
            SwingUtilities.invokeAndWait(demo::doClick);
            assertTrue(Capabilities.isDemoMode());
            assertFalse(Parameter.FACTORY.canRead(null), "factory parameters in demo mode");
            SwingUtilities.invokeLater(print::doClick);
            JDialog d = ProgramFixture.waitForDialog(5000);
            assertNotNull(d, "demo message");
            JOptionPane pane = ProgramFixture.components(d, JOptionPane.class).get(0);
            assertEquals(Toolbox.getString("MSG_DEMO_PRINT"), pane.getMessage());
            SwingUtilities.invokeAndWait(d::dispose);
            SwingUtilities.invokeAndWait(demo::doClick);
            assertFalse(Capabilities.isDemoMode());
        } finally {
            Capabilities.setDemoMode(false);
        }
    }
}
