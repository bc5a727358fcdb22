package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.RendererOption;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** Job 41: on a panel page, the grid popup > Create graphic tile lists the renderers the dialog admits; OK stores the chosen one as a tile. */
class GraphicTileTest {
    @Test
    void gridPopupStoresTheChosenRenderer() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = JobsA.phantom(w, "127.0.0.41");
        JobsA.click(JobsA.item(w, x -> "open_panel".equals(x.getActionCommand())));
        OperatorPanel panel = (OperatorPanel) w.getCurrentView();
        JobsA.ui(() -> {
            panel.openPanel(d.getFirmware2().getPanelName());
            panel.showPopupMenu(new Point2D.Double(2 * 192 - 1536 + 10, 3 * 240 - 1920 + 10),
                new MouseEvent(w.getContentPane(), MouseEvent.MOUSE_PRESSED, 0L, 0, 5, 5, 1, true));
            return null;
        });
        AddChartItem item = null;
        for (Window x : Window.getWindows())
            for (AddChartItem i : ProgramFixture.components(x, AddChartItem.class)) if (i.isShowing()) item = i;
        JobsA.clickLater(item);
        LinkRendererDialog dialog = (LinkRendererDialog) ProgramFixture.waitForDialog(5000);
        int type = JobsA.ui(() -> {
            JList list = ProgramFixture.components(dialog, JList.class).get(0);
            list.setSelectedIndex(list.getModel().getSize() - 1);
            int t = ((RendererOption) list.getSelectedValue()).getType();
            ProgramFixture.components(dialog, JButton.class).stream()
                .filter(b -> "ok".equals(b.getActionCommand())).findFirst().get().doClick();
            return t;
        });
        boolean stored = false;
        for (Object t : d.getUserData().getTiles()) stored |= ((UserData.PanelTileD) t).getRenderer() == type;
        JobsA.directory(w);
        assertTrue(stored, "renderer " + type);
    }
}
