package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: the device popup as a user opens it in the directory view (uses MenuDriver for menus and dialogs). */
final class PopupDriver {
    private PopupDriver() {}

    /** The item of a class in the device's popup menu, null if the popup has none. */
    static JMenuItem popupItem(WindowFrame w, Device d, Class<?> type) throws Exception {
        return popupItem(w, d, type::isInstance);
    }

    static JMenuItem popupItem(WindowFrame w, Device d, java.util.function.Predicate<JMenuItem> match) throws Exception {
        JPopupMenu m = popup(w, d);
        return MenuDriver.ui(() -> com.briririx.savvy.ProgramFixture.menuItems(m, match).stream().findFirst().orElse(null));
    }

    /** The device's popup as a right-click on its menu circle in the directory view shows it (through ZoomPanel). */
    static JPopupMenu popup(WindowFrame w, Device d) throws Exception {
        mouse(w, d, true, MouseEvent.BUTTON3);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu m : com.briririx.savvy.ProgramFixture.components(win, JPopupMenu.class))
                    if (m.isShowing() && m.getInvoker() == w.getMainPanel()) return m;
        throw new AssertionError("no device popup");
    }

    /** Presses and releases a mouse button on the device's object in the directory view (its menu circle or its body). */
    static void mouse(WindowFrame w, Device d, boolean menuCircle, int button) throws Exception {
        MenuDriver.directory(w);
        java.awt.geom.Rectangle2D c = com.briririx.savvy.connections.DShape.CIRCLE_BIG_LEFT.getShape().getBounds2D();
        click(w, d, menuCircle ? new Point2D.Double(c.getCenterX(), c.getCenterY()) : new Point2D.Double(100, 100), button);
    }

    /** Presses and releases a mouse button on an item's object in the window's view (a point in the object's own space), as ZoomPanel receives it. */
    static void click(WindowFrame w, com.briririx.savvy.connections.Interactor item, Point2D local, int button) throws Exception {
        MenuDriver.ui(() -> {
            ZoomPanel z = w.getMainPanel();
            Point2D p = z.getModel().findTargetFor(item).getTransform().transform(local, null);
            java.awt.Point at = z.toScreenRect(new java.awt.geom.Area(new java.awt.geom.Rectangle2D.Double(p.getX(), p.getY(), 1, 1))).getLocation();
            int mask = button == MouseEvent.BUTTON3 ? java.awt.event.InputEvent.BUTTON3_DOWN_MASK : java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
            long now = System.currentTimeMillis();
            z.dispatchEvent(new MouseEvent(z, MouseEvent.MOUSE_PRESSED, now, mask, at.x, at.y, 1, button == MouseEvent.BUTTON3, button));
            z.dispatchEvent(new MouseEvent(z, MouseEvent.MOUSE_RELEASED, now, 0, at.x, at.y, 1, false, button));
            return null;
        });
    }

    /** Puts these preferences (window places, folders the program saves) back as they were when closed. */
    static AutoCloseable keepPrefs(String... keys) {
        java.util.Map<String, String> old = new java.util.HashMap<>();
        for (String k : keys) old.put(k, com.briririx.savvy.Toolbox.prefs.get(k, null));
        return () -> old.forEach((k, v) -> { if (v == null) com.briririx.savvy.Toolbox.prefs.remove(k); else com.briririx.savvy.Toolbox.prefs.put(k, v); });
    }

    /** Types text into every password field of the showing password dialog and presses OK. */
    static void password(String text) throws Exception {
        JPasswordField first = com.briririx.savvy.ProgramFixture.inDialog(JPasswordField.class, 10000);
        MenuDriver.ui(() -> {
            for (JPasswordField f : com.briririx.savvy.ProgramFixture.components(SwingUtilities.getWindowAncestor(first), JPasswordField.class)) f.setText(text);
            return null;
        });
        MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION);
    }

    /** Types text into the first field of the showing option pane and presses OK. */
    static void type(String text) throws Exception {
        JTextField f = com.briririx.savvy.ProgramFixture.inDialog(JTextField.class, 10000);
        MenuDriver.ui(() -> { f.setText(text); return null; });
        MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION);
    }
}
