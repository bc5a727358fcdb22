package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DvgFbeDocument;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * A click on a CAN master phantom opens its program's block explorer (its page is an FBE document); Program >
 * CAN master adds block 414, which the device then polls: its primary id is the block's base id (found by type id).
 */
class CanMasterDeviceTest {
    @Test
    void canMasterBlockAddedInTheExplorerIsTheDevicesPrimary() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.136", "canMaster", "dw249");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        assertTrue(MenuDriver.ui(() -> w.getCurrentView() instanceof DvgFbeDocument), "block explorer");
        assertEquals(-1, d.getPrimaryParamId(), "no CAN master block yet");

        MenuDriver.click(MenuDriver.item(w, x -> x instanceof AddFunctionBlockMenuItem && "CAN master".equals(x.getText())));
        FunctionBlock block = null;
        for (Object o : d.getProgram().getFunctionBlocks())
            if (((FunctionBlock) o).blockType.id == 414) block = (FunctionBlock) o;
        assertNotNull(block, "CAN master block added");
        assertEquals(block.baseId, d.getPrimaryParamId(), "the block the device polls");
        MenuDriver.directory(w);
    }
}
