package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DvgFbeDocument;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The FB library (data/FBs.txt, FBE.txt): an FBE phantom gets its sheet block with the capability words
 * (its page, the block explorer, lists it), and Help > FBE sizes (M7) lists the library's block types.
 */
class FbeBlockLibraryTest {
    @Test
    @Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void phantomHasItsSheetBlockInTheExplorer() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.61");
        BlockContainer program = d.getProgram();
        assertNotNull(program, "FBE program");
        Parameter caps = program.getParameter(0x1013);
        assertNotNull(caps, "sheet block parameter 0x1013");
        assertEquals("Function block capabilities", caps.getName());
        assertEquals("Function block owner", program.getParameter(0x1014).getName());
        PopupDriver.mouse(w, d, false, java.awt.event.MouseEvent.BUTTON1);
        assertTrue(MenuDriver.ui(() -> w.getCurrentView() instanceof DvgFbeDocument), "block explorer");
        assertNull(ProgramFixture.waitForDialog(1000), "no error");
        assertEquals(1, program.getFunctionBlocks().size());
        assertTrue(((FunctionBlock) program.getFunctionBlocks().get(0)).isSpecial(), "the sheet block");
        MenuDriver.directory(w);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void helpFbeSizesListsTheLibrary() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        MenuDriver.click(MenuDriver.item(w, FbeSizesM7MenuItem.class));
        InfoWindow info = ProgramFixture.waitFor(InfoWindow.class, 5000);
        assertNotNull(info, "sizes window");
        String text = MenuDriver.ui(() -> ProgramFixture.components(info, JEditorPane.class).get(0).getText());
        assertTrue(text.contains("Autotune") && text.contains(" 30 "), text);
        SwingUtilities.invokeAndWait(info::dispose);
    }
}
