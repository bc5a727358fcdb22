package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DvgFbeDocument;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.GeneralLink;
import com.briririx.savvy.model.Parameter;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A click on a standalone controller opens its program's block explorer (no licence: no SFD editor);
 * Program > New function block adds the Autotune block, whose page edits its parameters and opens the Autotuner; the
 * program sheet block opens its page.
 */
class FbeExplorerTest {
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void explorerAddsTheAutotuneBlockWhosePageTunesIt() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.135");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        assertTrue(MenuDriver.ui(() -> w.getCurrentView() instanceof DvgFbeDocument), "block explorer");

        MenuDriver.clickLater(MenuDriver.item(w, x -> "add-fb".equals(x.getActionCommand())));
        JList<?> list = ProgramFixture.inDialog(JList.class, 10000);
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(list);
        MenuDriver.ui(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("Autotune".equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
            MenuDriver.button(dialog, "ok").doClick();
            return null;
        });
        FunctionBlock fb = (FunctionBlock) d.getProgram().getFunctionBlocks().get(1);
        assertEquals(686, fb.blockType.id);
        assertNotNull(MenuDriver.ui(() -> w.getMainPanel().getModel().findTargetFor(fb)), "shown in the explorer");

        PopupDriver.click(w, fb, new Point2D.Double(20, 20), MouseEvent.BUTTON1);
        Parameter gain = fb.loadParameterAt(3);
        PopupDriver.click(w, gain, new Point2D.Double(60, 20), MouseEvent.BUTTON1);
        ValueSpinnerPanel editor = MenuDriver.ui(() -> ProgramFixture.components(w.getRootPane(), ValueSpinnerPanel.class).get(0));
        JTextField field = MenuDriver.ui(() -> ProgramFixture.components(editor, JTextField.class).get(0));
        MenuDriver.ui(() -> { field.setText("2.25"); field.postActionEvent(); return null; });
        gain.refresh();
        assertEquals(2.25, gain.getValue(), "a typed fraction stays");

        Interactor link = MenuDriver.ui(() -> {
            for (Object o : w.getMainPanel().getModel().findTargets(new Rectangle2D.Double(-1e4, -1e4, 2e4, 2e4)))
                if (((DObject) o).getSource() instanceof GeneralLink) return ((DObject) o).getSource();
            return null;
        });
        PopupDriver.click(w, link, new Point2D.Double(20, 10), MouseEvent.BUTTON1);
        AutotuneDialog2 tuner = ProgramFixture.waitFor(AutotuneDialog2.class, 5000);
        assertNotNull(tuner, "Autotuner");
        SwingUtilities.invokeAndWait(tuner::dispose);

        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        PopupDriver.click(w, (FunctionBlock) d.getProgram().getFunctionBlocks().get(0), new Point2D.Double(20, 20), MouseEvent.BUTTON1);
        assertEquals("Program sheet", MenuDriver.ui(() -> w.getCurrentView().getTitle()), "the sheet block's page");
    }
}
