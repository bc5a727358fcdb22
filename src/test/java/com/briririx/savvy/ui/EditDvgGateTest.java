package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;

import org.junit.jupiter.api.Test;

/** Job 8: File > Edit DVG (raw editor, live HTML) stays behind the factory gate, which no licence opens here. */
class EditDvgGateTest {
    @Test
    void editorMenuIsNotOffered() throws Exception {
        WindowFrame w = ProgramFixture.window();
        assertFalse(Capabilities.canEditDvg());
        assertTrue(JobsA.ui(() -> ProgramFixture.menuItems(ProgramFixture.select(w.fileMenu),
            x -> "editor".equals(x.getActionCommand()) || x instanceof LiveHtmlEditorMenuItem).isEmpty()));
    }
}
