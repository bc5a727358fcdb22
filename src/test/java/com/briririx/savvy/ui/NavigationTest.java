package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;

import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** File > Connections / Directory, then the nav bar's back and forward arrows; a click on a device opens its page; a view left behind takes no more device events. */
class NavigationTest {
    @Test
    void backAndForwardWalkTheHistory() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.click(MenuDriver.item(w, x -> "open_conn".equals(x.getActionCommand())));
        String connections = w.getTitle();
        MenuDriver.click(MenuDriver.item(w, x -> "open_dir".equals(x.getActionCommand())));
        String directory = w.getTitle();
        MenuDriver.ui(() -> { MenuDriver.button(w.getNavBar(), "back").doClick(); return null; });
        assertEquals(connections, w.getTitle());
        MenuDriver.ui(() -> { MenuDriver.button(w.getNavBar(), "forward").doClick(); return null; });
        assertEquals(directory, w.getTitle());
    }

    @Test
    void clickOnDeviceOpensItsPage() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.4");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        String page = String.valueOf(w.getCurrentView().getUrl());
        assertTrue(page.endsWith("/images/" + d.getCommandName()), page);
    }

    @Test
    void panelLeftBehindKeepsOffTheTitle() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.33");
        MenuDriver.click(MenuDriver.item(w, x -> "open_panel".equals(x.getActionCommand())));
        MenuDriver.directory(w);
        String directory = w.getTitle();
        CountDownLatch renamed = new CountDownLatch(1);
        d.addListener(new Listener() {
            public boolean handleEvent(DeviceEvent e) { if (e.getType() == 9) renamed.countDown(); return false; }
            public EventType2 getEventType() { return DeviceEvent.dispatcher; }
        });
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, ChangeDeviceNameMenuItem.class));
        PopupDriver.type("Pump 33");
        assertTrue(renamed.await(10, TimeUnit.SECONDS), "the rename's event");
        MenuDriver.ui(() -> null);
        assertEquals(directory, w.getTitle());
    }
}
