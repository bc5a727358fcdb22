package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.panel.PanelTile;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** File > Panel, a right-click on an empty cell that the view shows (as ZoomPanel receives it) and the grid popup's tiles, which then show on the panel. */
class PanelEditorTest {
    @Test
    void gridPopupTilesShowOnThePanel() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.43");
        MenuDriver.click(MenuDriver.item(w, x -> "open_panel".equals(x.getActionCommand())));
        OperatorPanel panel = (OperatorPanel) w.getCurrentView();

        // on the empty panel (no name yet) a background and a login tile: stored on the phantom, they show only
        // on a group-licensed device (PanelData.isVisible), which no phantom is
        ok(choose(w, 7, 7, CreateBackgroundMenuItem.class), "OK");
        ok(choose(w, 7, 7, CreateLoginTileMenuItem.class), "ok");
        assertNull(panel.getPanelName());
        assertEquals(Arrays.asList(11, 12), types(d));

        BufferedImage empty = screen(w, 8, 7);
        ok(pickRenderer(choose(w, 8, 7, AddChartItem.class)), "ok"); // a phantom (no parameters) is offered renderer 4, drawn for any device
        assertEquals(2, shown(panel, 8, 7).tileData.getType());
        assertTrue(differs(empty, w, 8, 7), "the new tile is drawn at once");
        assertTrue(MenuDriver.ui(() -> ProgramFixture.components(panel.getComponent(), JLabel.class).stream()
            .anyMatch(l -> "1 tile".equals(l.getText()))), "the page list counts it");
        assertEquals(d.getFirmware2().getPanelName(), panel.getPanelName());

        JDialog link = pickRenderer(choose(w, 7, 8, AddButtonItem.class)); // its destination starts at page 1
        MenuDriver.ui(() -> { ProgramFixture.components(link, JTextField.class).stream()
            .filter(f -> f.getClass() == JTextField.class).findFirst().get().setText("Second"); return null; });
        ok(link, "ok");
        assertEquals("Second", shown(panel, 7, 8).toString());
        mouse(w, 7, 8, MouseEvent.BUTTON1); // the link tile opens its page
        assertEquals(1, panel.getPageNumber());
        assertEquals("Second", panel.getTitle());
        MenuDriver.directory(w);
    }

    /** Presses and releases a mouse button on a cell of the panel's grid where the view shows it (nearest its middle), as ZoomPanel receives it. */
    private static void mouse(WindowFrame w, int col, int row, int button) throws Exception {
        MenuDriver.ui(() -> {
            ZoomPanel z = w.getMainPanel();
            java.awt.Point at = z.toScreenRect(new Area(new Rectangle2D.Double(
                col * 192 - 1536 + 96, row * 240 - 1920 + 120, 1, 1))).getLocation();
            at.x = Math.max(5, Math.min(z.getWidth() - 5, at.x));
            at.y = Math.max(5, Math.min(z.getHeight() - 5, at.y));
            int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
            long now = System.currentTimeMillis();
            z.dispatchEvent(new MouseEvent(z, MouseEvent.MOUSE_PRESSED, now, mask, at.x, at.y, 1, button == MouseEvent.BUTTON3, button));
            z.dispatchEvent(new MouseEvent(z, MouseEvent.MOUSE_RELEASED, now, 0, at.x, at.y, 1, false, button));
            return null;
        });
    }

    /** What the screen shows of a cell of the panel's grid (the part in the view). */
    private static BufferedImage screen(WindowFrame w, int col, int row) throws Exception {
        Rectangle r = MenuDriver.ui(() -> {
            ZoomPanel z = w.getMainPanel();
            Rectangle cell = z.toScreenRect(new Area(new Rectangle2D.Double(col * 192 - 1536, row * 240 - 1920, 192, 240)))
                .intersection(new Rectangle(z.getSize()));
            cell.translate(z.getLocationOnScreen().x, z.getLocationOnScreen().y);
            return cell;
        });
        return new Robot().createScreenCapture(r);
    }

    /** Whether the screen comes to show the cell otherwise than before, within two seconds. */
    private static boolean differs(BufferedImage before, WindowFrame w, int col, int row) throws Exception {
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            BufferedImage now = screen(w, col, row);
            for (int x = 0; x < now.getWidth(); x++)
                for (int y = 0; y < now.getHeight(); y++)
                    if (now.getRGB(x, y) != before.getRGB(x, y)) return true;
        }
        return false;
    }

    /** Right-clicks a cell of the panel's grid and chooses the popup's item of a class; the dialog it opens, if any. */
    private static JDialog choose(WindowFrame w, int col, int row, Class<?> type) throws Exception {
        JDialog before = ProgramFixture.waitForDialog(1);
        mouse(w, col, row, MouseEvent.BUTTON3);
        JMenuItem item = MenuDriver.ui(() -> {
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu m : ProgramFixture.components(win, JPopupMenu.class))
                    if (m.isShowing() && m.getInvoker() == w.getMainPanel()) {
                        m.setVisible(false);
                        return ProgramFixture.menuItems(m, type::isInstance).get(0);
                    }
            throw new AssertionError("no grid popup");
        });
        MenuDriver.clickLater(item);
        return ProgramFixture.nextDialog(before, 3000);
    }

    /** Picks the first renderer that the tile dialog lists. */
    private static JDialog pickRenderer(JDialog dialog) throws Exception {
        MenuDriver.ui(() -> { ProgramFixture.components(dialog, JList.class).get(0).setSelectedIndex(0); return null; });
        return dialog;
    }

    /** Presses the dialog's button, which closes it (an error message leaves it open). */
    private static void ok(JDialog dialog, String button) throws Exception {
        for (javax.swing.JButton b : ProgramFixture.components(dialog, javax.swing.JButton.class))
            if (button.equals(b.getActionCommand())) javax.swing.SwingUtilities.invokeLater(b::doClick);
        for (long end = System.currentTimeMillis() + 5000; dialog.isShowing(); Thread.sleep(50))
            if (System.currentTimeMillis() > end) throw new AssertionError(dialog.getTitle() + " stays open");
    }

    private static List<Integer> types(Device d) {
        List<Integer> types = new ArrayList<>();
        for (Object t : d.getUserData().getTiles()) types.add(((PanelTileD) t).getType());
        return types;
    }

    /** The tile that the panel shows at a cell (its view's object there). */
    private static PanelTile shown(OperatorPanel panel, int col, int row) throws Exception {
        return MenuDriver.ui(() -> {
            for (Object t : panel.findTargets(col * 192 - 1536 + 96, row * 240 - 1920 + 120))
                if (((DObject) t).getSource() instanceof PanelTile) return (PanelTile) ((DObject) t).getSource();
            throw new AssertionError("no tile shown at " + col + "," + row);
        });
    }
}
