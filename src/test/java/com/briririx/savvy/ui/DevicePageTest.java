package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.RescalePanel;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A click on a phantom in the directory opens its page; a click on a parameter there opens its editor, where a value is set; its popup names a value, rescales and renames the parameter. */
class DevicePageTest {
    /** Opens the page of a phantom ODP2, clicks its parameter 109 and types the text into the editor's field (Enter). */
    private static Parameter type(String ip, String text) throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, ip, "odp2", "dw244");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        Parameter p = d.getParameter(109);
        PopupDriver.click(w, p, new Point2D.Double(60, 20), MouseEvent.BUTTON1);
        ValueSpinnerPanel editor = MenuDriver.ui(() -> ProgramFixture.components(w.getRootPane(), ValueSpinnerPanel.class).get(0));
        JTextField field = MenuDriver.ui(() -> ProgramFixture.components(editor, JTextField.class).get(0));
        MenuDriver.ui(() -> { field.setText(text); return null; });
        SwingUtilities.invokeLater(field::postActionEvent);
        return p;
    }

    @Test
    void valueSetInTheEditorIsKeptByThePhantom() throws Exception {
        Parameter p = type("127.0.0.28", "1234");
        Thread.sleep(300);
        p.refresh();
        assertEquals(1234, p.getValue());
        assertEquals(p.formatValue(1234, true, true), p.getValueText());
    }

    /**
     * The page polls what it shows: the phantom's value appears unset by the user, and follows a change made on the
     * phantom; the editor opens on that value.
     */
    @Test
    void pageShowsAndRefreshesThePhantomsValue() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.30", "odp2", "dw244");
        Parameter p = d.getParameter(109);
        d.writeValue(109, p.info.range, 321);
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        shown(w, p, 321);
        d.writeValue(109, p.info.range, 456);
        shown(w, p, 456);
        PopupDriver.click(w, p, new Point2D.Double(60, 20), MouseEvent.BUTTON1);
        assertEquals(p.formatValue(456, false, true), MenuDriver.ui(() -> ProgramFixture.components(ProgramFixture.components(
            w.getRootPane(), ValueSpinnerPanel.class).stream().filter(e -> e.parameter == p).findFirst().get(), JTextField.class).get(0).getText()));
    }

    /** Right-click on a parameter > Change value names: a name typed for its value shows on the page and in its editor. */
    @Test
    void valueNamedByTheUserShowsOnThePage() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.31", "odp2", "dw244");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        Parameter p = d.getParameter(109);
        shown(w, p, 0);
        choose(w, p, ChangeUserEnumMenuItem.class);
        ValueEditor names = (ValueEditor) ProgramFixture.waitForDialog(Toolbox.getString("TITLE_USER_ENUM"), 5000);
        MenuDriver.ui(() -> { names.newValueField.setText("0"); names.newTextField.setText("Stop"); return null; });
        ProgramFixture.press(names, Toolbox.getString("BUTTON_OK"));
        MenuDriver.answer(JOptionPane.YES_OPTION); // add the typed entry
        for (long end = System.currentTimeMillis() + 5000; names.isShowing() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertEquals("Stop", MenuDriver.ui(p::getValueText));
        shown(w, p, 0);
        PopupDriver.click(w, p, new Point2D.Double(60, 20), MouseEvent.BUTTON1);
        assertEquals("Stop", MenuDriver.ui(() -> ProgramFixture.components(ProgramFixture.components(
            w.getRootPane(), ValueSpinnerPanel.class).get(0), JTextField.class).get(0).getText()));
    }

    /**
     * Right-click on a parameter > Rescale: the page shows its value in the user's scale and units at once; > Change
     * parameter name: the page, opened again, shows the user's name (its name labels follow no event).
     */
    @Test
    void parameterRescaledAndRenamedByTheUserShowsOnThePage() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.37", "odp2", "dw244");
        Parameter p = d.getParameter(109);
        d.writeValue(109, p.info.range, 321);
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        shown(w, p, "321 ");
        choose(w, p, ParameterRescaleMenuItem.class);
        RescalePanel scale = ProgramFixture.inDialog(RescalePanel.class, 5000);
        MenuDriver.ui(() -> {
            List<JTextField> fields = ProgramFixture.components(scale, JTextField.class); // scaler, format, units
            fields.get(0).setText("2");
            fields.get(2).setText("rpm");
            return null;
        });
        MenuDriver.answer(JOptionPane.OK_OPTION);
        shown(w, p, "642 rpm");
        choose(w, p, ChangeParameterNameMenuItem.class);
        ParameterNamePanel name = ProgramFixture.inDialog(ParameterNamePanel.class, 5000);
        MenuDriver.ui(() -> { ProgramFixture.components(name, JTextField.class).get(0).setText("Speed"); return null; });
        MenuDriver.answer(JOptionPane.OK_OPTION);
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        shown(w, null, "Speed");
        shown(w, p, "642 rpm");
        choose(w, p, ChangeParameterNameMenuItem.class); // Clear: its own name again
        ParameterNamePanel cleared = ProgramFixture.inDialog(ParameterNamePanel.class, 5000);
        MenuDriver.ui(() -> {
            for (javax.swing.AbstractButton b : ProgramFixture.components(cleared, javax.swing.AbstractButton.class))
                if ("clear".equals(b.getActionCommand())) b.doClick();
            return null;
        });
        MenuDriver.answer(JOptionPane.OK_OPTION);
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        shown(w, null, "Parameter 109");
    }

    /** Right-clicks the parameter on the page and chooses the item of that class in its popup (later: it opens a dialog). */
    private static void choose(WindowFrame w, Parameter p, Class<?> item) throws Exception {
        PopupDriver.click(w, p, new Point2D.Double(60, 20), MouseEvent.BUTTON3);
        MenuDriver.clickLater(MenuDriver.ui(() -> {
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu m : ProgramFixture.components(win, JPopupMenu.class))
                    if (m.isShowing() && m.getInvoker() == w.getMainPanel())
                        return ProgramFixture.menuItems(m, item::isInstance).get(0);
            throw new AssertionError("no parameter popup");
        }));
    }

    private static void shown(WindowFrame w, Parameter p, double v) throws Exception {
        shown(w, p, p.formatValue(v, true, true));
    }

    /** The parameter's object on the page (the whole page where p is null) shows the text within 5 s. */
    private static void shown(WindowFrame w, Parameter p, String shown) throws Exception {
        String text = "DString: " + shown + "\n";
        StringBuffer page = new StringBuffer();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && page.indexOf(text) < 0; Thread.sleep(100))
            MenuDriver.ui(() -> {
                page.setLength(0);
                if (p == null) w.getMainPanel().getModel().dump(page, 0);
                else w.getMainPanel().getModel().findTargetFor(p).dump(page, 0);
                return null;
            });
        assertTrue(page.indexOf(text) >= 0, page.toString());
    }

    @Test
    void outOfRangeValueIsRefused() throws Exception {
        Parameter p = type("127.0.0.29", "70000");
        assertNotNull(MenuDriver.answer(JOptionPane.OK_OPTION), "error shown");
        p.refresh();
        assertEquals(0, p.getValue());
    }
}
