package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper for jobs 16-30: the device popup as Device.onClick builds it (uses JobsA for menus and dialogs). */
final class JobsB {
    private JobsB() {}

    /** The item of a class in the device's popup menu, null if the popup has none. */
    static JMenuItem popupItem(WindowFrame w, Device d, Class<?> type) throws Exception {
        return popupItem(w, d, type::isInstance);
    }

    static JMenuItem popupItem(WindowFrame w, Device d, java.util.function.Predicate<JMenuItem> match) throws Exception {
        return JobsA.ui(() -> {
            JPopupMenu m = new JPopupMenu();
            d.fillPopupMenu(m, new Point2D.Double(), new MouseEvent(w.getMainPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return com.briririx.savvy.ProgramFixture.menuItems(m, match).stream().findFirst().orElse(null);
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
        JobsA.ui(() -> {
            for (JPasswordField f : com.briririx.savvy.ProgramFixture.components(SwingUtilities.getWindowAncestor(first), JPasswordField.class)) f.setText(text);
            return null;
        });
        JobsA.answer(javax.swing.JOptionPane.OK_OPTION);
    }

    /** Types text into the first field of the showing option pane and presses OK. */
    static void type(String text) throws Exception {
        JTextField f = com.briririx.savvy.ProgramFixture.inDialog(JTextField.class, 10000);
        JobsA.ui(() -> { f.setText(text); return null; });
        JobsA.answer(javax.swing.JOptionPane.OK_OPTION);
    }
}
