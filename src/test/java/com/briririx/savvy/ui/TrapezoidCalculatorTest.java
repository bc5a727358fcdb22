package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DvgFbeDocument;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.GeneralLink;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * In a Smarty 3 phantom's block explorer, Program > Trapezoid adds block 300; its page's link opens the
 * trapezoid calculator on the block's nominal time, which it computes and sets on the phantom. The program sheet
 * block's page links to the hex converter.
 */
class TrapezoidCalculatorTest {
    /** Clicks the link of the page shown. */
    private static void clickLink(WindowFrame w) throws Exception {
        Interactor link = MenuDriver.ui(() -> {
            for (Object o : w.getMainPanel().getModel().findTargets(new Rectangle2D.Double(-1e4, -1e4, 2e4, 2e4)))
                if (((DObject) o).getSource() instanceof GeneralLink) return ((DObject) o).getSource();
            return null;
        });
        assertNotNull(link, "the page's link");
        PopupDriver.click(w, link, new Point2D.Double(20, 10), MouseEvent.BUTTON1);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void calculatorOpensFromTheTrapezoidPage() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.136");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        assertTrue(MenuDriver.ui(() -> w.getCurrentView() instanceof DvgFbeDocument), "block explorer");
        MenuDriver.click(MenuDriver.item(w, x -> x instanceof AddFunctionBlockMenuItem && "Trapezoid".equals(x.getText())));
        FunctionBlock fb = (FunctionBlock) d.getProgram().getFunctionBlocks().get(1);
        assertEquals(300, fb.blockType.id);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && MenuDriver.ui(() -> w.getMainPanel().getModel().findTargetFor(fb)) == null; ) Thread.sleep(100);

        PopupDriver.click(w, fb, new Point2D.Double(20, 20), MouseEvent.BUTTON1);
        assertEquals("Trapezoid", MenuDriver.ui(() -> w.getCurrentView().getTitle()), "the block's page");
        clickLink(w);
        TrapezoidCalculator calc = ProgramFixture.waitFor(TrapezoidCalculator.class, 5000);
        assertNotNull(calc, "trapezoid calculator");
        assertEquals(fb.baseId + " Nominal time", calc.parameter.id + " " + calc.parameter.getName(), "on the block's nominal time");
        List<JTextField> fields = MenuDriver.ui(() -> {
            List<JTextField> all = ProgramFixture.components(calc.getContentPane(), JTextField.class);
            all.removeIf(f -> SwingUtilities.getAncestorOfClass(JComboBox.class, f) != null);
            all.get(0).setText("120"); // speed
            all.get(1).setText("2");   // gearing
            all.get(2).setText("10");  // distance
            return all;
        });
        ProgramFixture.press(calc, Toolbox.getString("TITLE_COMPUTE"));
        assertEquals("10.0", MenuDriver.ui(() -> fields.get(3).getText()), "10 x 2 x 60 / 120 s");
        ProgramFixture.press(calc, Toolbox.getString("SET"));
        for (long end = System.currentTimeMillis() + 5000; calc.isDisplayable() && System.currentTimeMillis() < end; ) Thread.sleep(100);
        SwingUtilities.invokeAndWait(calc::dispose);
        calc.parameter.refresh();
        assertEquals(10.0, calc.parameter.getValue(), "Set writes the time to the phantom");

        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        PopupDriver.click(w, (FunctionBlock) d.getProgram().getFunctionBlocks().get(0), new Point2D.Double(20, 20), MouseEvent.BUTTON1);
        clickLink(w);
        HexConverterFrame hex = ProgramFixture.waitFor(HexConverterFrame.class, 5000);
        assertNotNull(hex, "hex converter from the sheet block's page");
        SwingUtilities.invokeAndWait(hex::dispose);
        MenuDriver.directory(w);
    }
}
