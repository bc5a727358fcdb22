package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.SeriesEModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Directory > System > ODP > serial ODP phantom: the model selector's dialog filters the
 * models by voltage and its choice becomes the panel's model.
 */
class ODPModelSelectorTest {
    @Test
    void modelDialogFiltersByVoltageAndSetsTheChosenModel() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        List<JMenuItem> sys = new ArrayList<>();
        for (int k = 0; k < 100 && sys.isEmpty(); k++) {
            JMenu dir = w.getJMenuBar().getMenu(1);
            SwingUtilities.invokeAndWait(() -> { dir.setSelected(true); dir.setSelected(false); });
            sys = ProgramFixture.menuItems(dir, i -> i instanceof SystemMenuItem);
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(sys.get(0)::doClick);
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "create phantom dialog");
        try {
            SwingUtilities.invokeAndWait(() -> { click(d, "odp"); click(d, "serial-odp"); });
            ProgramFixture.press(d, Toolbox.getString("DIALOG_MODEL_SELECTOR"));
            JDialog md = ProgramFixture.nextDialog(d, 5000);
            assertNotNull(md, "model dialog");
            JList<?> list = ProgramFixture.components(md, JList.class).get(0);
            SwingUtilities.invokeAndWait(() -> ProgramFixture.components(md, AbstractButton.class).stream()
                .filter(b -> Toolbox.getString("DIALOG_460V").equals(b.getText())).findFirst().get().doClick());
            assertTrue(list.getModel().getSize() > 0, "460 V models");
            for (int i = 0; i < list.getModel().getSize(); i++) assertTrue(((SeriesEModel) list.getModel().getElementAt(i)).is460V());
            SeriesEModel chosen = (SeriesEModel) list.getModel().getElementAt(list.getModel().getSize() - 1);
            SwingUtilities.invokeAndWait(() -> list.setSelectedValue(chosen, true));
            ProgramFixture.press(md, Toolbox.getString("BUTTON_OK"));
            for (int i = 0; i < 50 && md.isShowing(); i++) Thread.sleep(100);
            assertFalse(md.isShowing());
            JComboBox<?> active = ProgramFixture.components(d, JComboBox.class).stream()
                .filter(c -> c.isEnabled() && c.getItemCount() > 10).findFirst().get();
            assertEquals(chosen, active.getSelectedItem());
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    /** ODE2's model dialog: a filter change drops the selection, so OK stays off until a model is picked again. */
    @Test
    void ode2ModelDialogKeepsOkOffWithoutASelection() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        List<JMenuItem> sys = new ArrayList<>();
        for (int k = 0; k < 100 && sys.isEmpty(); k++) {
            JMenu dir = w.getJMenuBar().getMenu(1);
            SwingUtilities.invokeAndWait(() -> { dir.setSelected(true); dir.setSelected(false); });
            sys = ProgramFixture.menuItems(dir, i -> i instanceof SystemMenuItem);
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(sys.get(0)::doClick);
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "create phantom dialog");
        try {
            SwingUtilities.invokeAndWait(() -> { click(d, "ode2"); click(d, "serial-ode2"); });
            ProgramFixture.press(d, Toolbox.getString("DIALOG_MODEL_SELECTOR"));
            JDialog md = ProgramFixture.nextDialog(d, 5000);
            assertNotNull(md, "model dialog");
            JList<?> list = ProgramFixture.components(md, JList.class).get(0);
            AbstractButton ok = ProgramFixture.components(md, AbstractButton.class).stream()
                .filter(b -> Toolbox.getString("BUTTON_OK").equals(b.getText())).findFirst().get();
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
            assertTrue(ok.isEnabled(), "a model is picked");
            SwingUtilities.invokeAndWait(() -> ProgramFixture.components(md, AbstractButton.class).stream()
                .filter(b -> Toolbox.getString("DIALOG_460V").equals(b.getText())).findFirst().get().doClick());
            assertFalse(MenuDriver.ui(ok::isEnabled), "no model picked after the filter change");
            SwingUtilities.invokeAndWait(md::dispose);
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    private static void click(JDialog d, String command) {
        for (AbstractButton b : ProgramFixture.components(d, AbstractButton.class))
            if (command.equals(b.getActionCommand())) { b.doClick(); return; }
        throw new AssertionError("no " + command);
    }
}
