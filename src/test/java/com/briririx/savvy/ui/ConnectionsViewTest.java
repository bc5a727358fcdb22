package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DConnections;
import com.briririx.savvy.model.Device;

import org.junit.jupiter.api.Test;

/** Device popup > Show connections opens connections.dvg (DConnections) for that device. */
class ConnectionsViewTest {
    @Test
    void popupOpensTheDevicesConnections() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.30");
        MenuDriver.click(PopupDriver.popupItem(w, d, ShowConnectionsMenuItem.class));
        for (long end = System.currentTimeMillis() + 10000; !(w.getCurrentView() instanceof DConnections) && System.currentTimeMillis() < end; ) Thread.sleep(100);
        assertTrue(w.getCurrentView() instanceof DConnections, String.valueOf(w.getCurrentView()));
        assertSame(d, w.getCurrentView().getContext().getDevice());
        MenuDriver.directory(w);
    }
}
