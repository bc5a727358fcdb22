package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.panel.UnitsDialog;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** On a panel page, the grid popup > Create units tile opens the units dialog, whose OK stores a units tile on the device. */
class UnitsTileTest {
    @Test
    void gridPopupCreatesAUnitsTile() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.42");
        MenuDriver.click(MenuDriver.item(w, x -> "open_panel".equals(x.getActionCommand())));
        OperatorPanel panel = (OperatorPanel) w.getCurrentView();
        MenuDriver.ui(() -> {
            panel.openPanel(d.getFirmware2().getPanelName());
            panel.showPopupMenu(new Point2D.Double(2 * 192 - 1536 + 10, 3 * 240 - 1920 + 10),
                new MouseEvent(w.getContentPane(), MouseEvent.MOUSE_PRESSED, 0L, 0, 5, 5, 1, true));
            return null;
        });
        AddImageItem item = null;
        for (Window x : Window.getWindows())
            for (AddImageItem i : ProgramFixture.components(x, AddImageItem.class)) if (i.isShowing()) item = i;
        MenuDriver.clickLater(item);
        UnitsDialog dialog = (UnitsDialog) ProgramFixture.waitForDialog(5000);
        MenuDriver.ui(() -> { ProgramFixture.components(dialog, JButton.class).stream()
            .filter(b -> "OK".equals(b.getText())).findFirst().get().doClick(); return null; });
        boolean stored = false;
        for (Object o : Directory.getDeviceList()) // the dialog offers the panel device with the lowest load
            if (((Device) o).getUserData() != null)
                for (Object t : ((Device) o).getUserData().getTiles()) stored |= ((UserData.PanelTileD) t).getType() == 13;
        MenuDriver.directory(w);
        assertTrue(stored);
    }
}
