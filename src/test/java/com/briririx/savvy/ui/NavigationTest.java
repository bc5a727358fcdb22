package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;

import org.junit.jupiter.api.Test;

/** Job 4: File > Connections / Directory, then the nav bar's back and forward arrows. */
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
}
