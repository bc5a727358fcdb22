package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Job 4: File > Connections / Directory, then the nav bar's back and forward arrows; a click on a device opens its page. */
class NavigationTest {
    @Test
    void backAndForwardWalkTheHistory() throws Exception {
        WindowFrame w = ProgramFixture.window();
        JobsA.click(JobsA.item(w, x -> "open_conn".equals(x.getActionCommand())));
        String connections = w.getTitle();
        JobsA.click(JobsA.item(w, x -> "open_dir".equals(x.getActionCommand())));
        String directory = w.getTitle();
        JobsA.ui(() -> { JobsA.button(w.getNavBar(), "back").doClick(); return null; });
        assertEquals(connections, w.getTitle());
        JobsA.ui(() -> { JobsA.button(w.getNavBar(), "forward").doClick(); return null; });
        assertEquals(directory, w.getTitle());
    }

    @Test
    void clickOnDeviceOpensItsPage() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = JobsA.phantom(w, "127.0.0.4");
        JobsB.mouse(w, d, false, MouseEvent.BUTTON1);
        String page = String.valueOf(w.getCurrentView().getUrl());
        assertTrue(page.endsWith("/images/" + d.getCommandName()), page);
    }
}
