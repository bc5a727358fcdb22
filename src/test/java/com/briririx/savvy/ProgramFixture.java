package com.briririx.savvy;

import com.briririx.savvy.ui.WindowFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Test helper: starts the program once per test run through Toolbox.main and finds its windows and menu items. */
public final class ProgramFixture {
    private static WindowFrame window;

    private ProgramFixture() {}

    /** The main window of the running program, started on first use. */
    public static synchronized WindowFrame window() throws InterruptedException {
        if (window == null) {
            // No test asks the vendor's server for a newer version (VersionChecker's fixed address).
            String check = Toolbox.prefs.get("check-version", null);
            Toolbox.prefs.putBoolean("check-version", false);
            // The first-run setup is done as its accept with empty passwords leaves it.
            if (!Capabilities.isSetUp()) Capabilities.setPasswords("", "", "", "");
            try {
                Toolbox.main(new String[0]);
            } finally {
                if (check == null) Toolbox.prefs.remove("check-version");
                else Toolbox.prefs.put("check-version", check);
            }
            window = waitFor(WindowFrame.class, 30000);
        }
        return window;
    }

    /** Waits for a showing frame of a class; null if none comes. */
    public static <T extends Frame> T waitFor(Class<T> type, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Frame f : Frame.getFrames())
                if (type.isInstance(f) && f.isShowing()) return type.cast(f);
        return null;
    }

    /** Waits for a showing dialog whose title contains the text; null if none comes. */
    public static java.awt.Dialog waitForDialog(String title, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing() && String.valueOf(((java.awt.Dialog) w).getTitle()).contains(title))
                    return (java.awt.Dialog) w;
        return null;
    }

    /** The menu items under a menu element (menu bar, menu, popup) that match, depth first. */
    public static List<JMenuItem> menuItems(MenuElement root, Predicate<JMenuItem> match) {
        List<JMenuItem> found = new ArrayList<>();
        for (MenuElement e : root.getSubElements()) {
            if (e instanceof JMenu) ((JMenu) e).getPopupMenu();
            if (e instanceof JMenuItem && match.test((JMenuItem) e)) found.add((JMenuItem) e);
            found.addAll(menuItems(e, match));
        }
        return found;
    }

    /** Waits for a showing modal dialog (the newest); null if none comes. */
    public static javax.swing.JDialog waitForDialog(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            java.awt.Window[] all = java.awt.Window.getWindows();
            for (int i = all.length - 1; i >= 0; i--)
                if (all[i] instanceof javax.swing.JDialog && all[i].isShowing() && ((javax.swing.JDialog) all[i]).isModal())
                    return (javax.swing.JDialog) all[i];
        }
        return null;
    }

    /** Waits for a showing modal dialog other than the given one; null if none comes. */
    public static javax.swing.JDialog nextDialog(javax.swing.JDialog previous, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            javax.swing.JDialog d = waitForDialog(1);
            if (d != null && d != previous) return d;
        }
        return null;
    }

    /** Disposes the dialogs left showing (e.g. error messages of an earlier test), so that a test sees only its own. */
    public static void closeDialogs() throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing()) w.dispose();
        });
    }

    /** Presses the button with this text under a container (on the event thread, later). */
    public static void press(Container root, String text) {
        for (javax.swing.AbstractButton b : components(root, javax.swing.AbstractButton.class))
            if (text.equals(b.getText())) { javax.swing.SwingUtilities.invokeLater(b::doClick); return; }
        throw new AssertionError("no button " + text);
    }

    /** The components under a container that are of a class, depth first. */
    public static <T> List<T> components(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(components((Container) c, type));
        }
        return found;
    }

    /** Fires a menu's listeners as opening it does (menus that build their items when selected); call on the event thread. */
    public static JMenu select(JMenu menu) {
        for (MenuListener l : menu.getMenuListeners()) l.menuSelected(new MenuEvent(menu));
        return menu;
    }

    /** Waits for a showing dialog that holds a component of a class and returns that component; null if none comes. */
    public static <T> T inDialog(Class<T> type, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && !components(w, type).isEmpty()) return components(w, type).get(0);
        return null;
    }
}
