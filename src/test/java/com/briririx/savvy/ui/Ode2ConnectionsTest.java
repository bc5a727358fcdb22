package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DConnections;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Parameter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** An ODE2 phantom's popup > Device connections shows the drive's fixed pairs (1024>1025, 1026>1027, 1028>1029, 1030>1031). */
class Ode2ConnectionsTest {
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void connectionsViewShowsTheDrivesPairs() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = DrivePhantomTest.create("ode2", "serial-ode2", DeviceType.ODE2);
        MenuDriver.click(PopupDriver.popupItem(w, d, ShowConnectionsMenuItem.class));
        for (long end = System.currentTimeMillis() + 10000; !(w.getCurrentView() instanceof DConnections) && System.currentTimeMillis() < end; ) Thread.sleep(100);
        assertTrue(w.getCurrentView() instanceof DConnections, String.valueOf(w.getCurrentView()));
        // Each row: the source's icon at +40 in its 360-wide column, the target's at +220, on one line.
        List<String> rows = MenuDriver.ui(() -> {
            Map<String, String[]> byRow = new TreeMap<>();
            for (Object o : w.getMainPanel().getModel().findTargets(new Rectangle2D.Double(-1e4, -1e4, 2e4, 2e4)))
                if (((DObject) o).getSource() instanceof Parameter) {
                    DObject icon = (DObject) o;
                    Parameter p = (Parameter) icon.getSource();
                    String[] row = byRow.computeIfAbsent(Math.floor(icon.getX() / 360) + "/" + icon.getY(), k -> new String[2]);
                    row[icon.getX() % 360 < 180 ? 0 : 1] = p.id + " " + p.getName();
                }
            List<String> all = new ArrayList<>();
            for (String[] row : byRow.values()) all.add(row[0] + " > " + row[1]);
            Collections.sort(all);
            return all;
        });
        assertEquals(List.of("1024 Connection source 1 > 1025 Connection target 1", "1026 Connection source 2 > 1027 Connection target 2",
            "1028 Connection source 3 > 1029 Connection target 3", "1030 Connection source 4 > 1031 Connection target 4"), rows);
        MenuDriver.directory(w);
    }
}
