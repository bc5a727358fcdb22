package com.briririx.savvy.ui;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: drives menus and the dialogs they open the way a user does. */
final class MenuDriver {
    private MenuDriver() {}

    static <T> T ui(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(call.call()); } catch (Exception e) { failure.set(e); }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** The item of the window's menu bar (menus opened as a user opens them) that matches. */
    static JMenuItem item(WindowFrame w, Predicate<JMenuItem> match) throws Exception {
        return ui(() -> {
            for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
                JMenu m = ProgramFixture.select(w.getJMenuBar().getMenu(i));
                for (JMenuItem sub : ProgramFixture.menuItems(m, x -> x instanceof JMenu))
                    ProgramFixture.select((JMenu) sub);
                List<JMenuItem> found = ProgramFixture.menuItems(m, match);
                if (!found.isEmpty()) return found.get(0);
            }
            throw new AssertionError("no such menu item");
        });
    }

    static JMenuItem item(WindowFrame w, Class<?> type) throws Exception { return item(w, type::isInstance); }

    /** Chooses an item and waits for its action. */
    static void click(JMenuItem item) throws Exception { ui(() -> { item.doClick(); return null; }); }

    /** Chooses an item later (it may open a modal dialog). */
    static void clickLater(JMenuItem item) { SwingUtilities.invokeLater(item::doClick); }

    /** Puts the program's preferences back as they were when it closes (choosers remember their folders). */
    static AutoCloseable keepPrefs() throws Exception {
        java.util.Map<String, String> saved = new java.util.HashMap<>();
        for (String k : Toolbox.prefs.keys()) saved.put(k, Toolbox.prefs.get(k, null));
        return () -> {
            for (String k : Toolbox.prefs.keys()) if (!saved.containsKey(k)) Toolbox.prefs.remove(k);
            saved.forEach(Toolbox.prefs::put);
        };
    }

    /** Picks a file in the file chooser that is showing and approves it. */
    static void choose(File file) throws Exception {
        JFileChooser fc = ProgramFixture.inDialog(JFileChooser.class, 10000);
        if (fc == null) throw new AssertionError("no file chooser");
        ui(() -> { fc.setSelectedFile(file); fc.approveSelection(); return null; });
    }

    /** Answers the option pane that is showing (input text or a choice), returns its message. */
    static Object answer(Object value) throws Exception {
        JOptionPane p = ProgramFixture.inDialog(JOptionPane.class, 10000);
        if (p == null) throw new AssertionError("no option pane");
        Object result = ui(() -> {
            Object message = p.getMessage();
            if (p.getWantsInput()) p.setInputValue(value);
            p.setValue(p.getWantsInput() ? JOptionPane.OK_OPTION : value);
            return message;
        });
        for (long end = System.currentTimeMillis() + 5000; p.isShowing() && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        return result;
    }

    /** File > Directory: the directory view, whose menu holds the device jobs. */
    static void directory(WindowFrame w) throws Exception {
        click(item(w, x -> "open_dir".equals(x.getActionCommand())));
    }

    /** Creates a phantom smarty 3 at an address through Directory > System (CreatePhantomDialog). */
    static Device phantom(WindowFrame w, String ip) throws Exception { return phantom(w, ip, "standalone", "dw240"); }

    /** Creates a phantom of a family and model (their buttons' commands in CreatePhantomDialog) at an address. */
    static Device phantom(WindowFrame w, String ip, String family, String model) throws Exception {
        directory(w);
        clickLater(item(w, SystemMenuItem.class));
        CreatePhantomDialog d = (CreatePhantomDialog) SwingUtilities.getWindowAncestor(
            ProgramFixture.inDialog(TypeSelectorPanel.class, 10000));
        for (String command : new String[] {family, model})
            ui(() -> { button(d, command).doClick(); return null; });
        ui(() -> { ProgramFixture.components(d, JTextField.class).get(0).setText(ip); button(d, "ok").doClick(); return null; });
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Object o : Directory.getDeviceList())
                if (((Device) o).isPhantom() && ((Device) o).getAddress().toString().startsWith(ip)) return (Device) o;
        throw new AssertionError("no phantom at " + ip);
    }

    static AbstractButton button(java.awt.Container c, String command) {
        for (AbstractButton b : ProgramFixture.components(c, AbstractButton.class))
            if (command.equals(b.getActionCommand()) && b.isShowing()) return b;
        throw new AssertionError("no button " + command);
    }
}
