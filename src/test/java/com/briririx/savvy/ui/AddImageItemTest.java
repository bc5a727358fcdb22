package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Unit;
import com.briririx.savvy.UnitCategory;
import com.briririx.savvy.panel.UnitsDialog;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 42: the panel grid's "add image" item opens the units dialog; a units type fills the unit
 * choices; OK without a device in the directory is refused (needs a device to store the tile).
 */
class AddImageItemTest {
    @Test
    void unitsDialogOffersTheUnitsOfTheChosenTypeAndNeedsADevice() throws Exception {
        WindowFrame w = ProgramFixture.window();
        AddImageItem item = new AddImageItem(w, "Panel", 0, 2, 3);
        SwingUtilities.invokeLater(item::doClick);
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "units dialog");
        try {
            assertEquals(UnitsDialog.class, d.getClass());
            UnitCategory type = Unit.categories[Unit.categories.length - 1];
            SwingUtilities.invokeAndWait(() -> {
                ProgramFixture.components(d, JTabbedPane.class).get(0).setSelectedIndex(1);
                combo(d, Unit.categories.length).setSelectedItem(type);
            });
            JComboBox<?> base = combo(d, type.units.length + 1);
            assertEquals(type.baseUnit, base.getItemAt(0));
            ProgramFixture.press(d, "OK");
            JDialog error = ProgramFixture.nextDialog(d, 5000);
            assertNotNull(error, "no device: refused");
            SwingUtilities.invokeAndWait(error::dispose);
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    private static JComboBox<?> combo(JDialog d, int size) {
        List<JComboBox> all = ProgramFixture.components(d, JComboBox.class);
        return all.stream().filter(c -> c.getItemCount() == size).findFirst().orElseThrow();
    }
}
