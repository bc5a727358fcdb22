package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * A parameter dragged from a device page onto a new viewer with no view opens the dock chart (images/dock.dvg),
 * which traces it; another parameter dragged onto the dock is traced too.
 */
class DockTraceTest {
    @Test
    void parametersDraggedFromAPageAreTracedInTheDock() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.38", "odp2", "dw244");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        java.util.List<Parameter> shown = MenuDriver.ui(() -> {
            java.util.List<Parameter> found = new java.util.ArrayList<>();
            for (Object o : w.getMainPanel().getModel().findTargets(new Rectangle2D.Double(-1e4, -1e4, 2e4, 2e4)))
                if (((DObject) o).getSource() instanceof Parameter) found.add((Parameter) ((DObject) o).getSource());
            return found;
        });
        java.util.List<Frame> before = java.util.Arrays.asList(Frame.getFrames());
        MenuDriver.click(MenuDriver.item(w, x -> "viewer".equals(x.getActionCommand())));
        AbstractFrame viewer = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AbstractFrame && !before.contains(f) && f.isShowing()) viewer = (AbstractFrame) f;
        MenuDriver.click(MenuDriver.item(w, x -> "tile".equals(x.getActionCommand())));
        AbstractFrame dock = viewer;
        for (int n = 1; n <= 2; n++) {
            drag(w, shown.get(n), dock.getMainPanel());
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && series(dock) < n; )
                Thread.sleep(100);
            assertTrue(MenuDriver.ui(dock::getCurrentView) instanceof TraceChart);
            assertEquals(n, series(dock));
        }
    }

    private static long series(AbstractFrame f) throws Exception {
        return MenuDriver.ui(() -> ProgramFixture.components(f, javax.swing.JPanel.class).stream()
            .filter(c -> c.getClass().getSimpleName().equals("SeriesPanel")).count());
    }

    /** Presses the mouse on the parameter in the window's view, moves it onto the target's middle and releases it. */
    private static void drag(WindowFrame w, Parameter p, java.awt.Component target) throws Exception {
        Point[] ends = MenuDriver.ui(() -> {
            ZoomPanel z = w.getMainPanel();
            Point2D at = z.getModel().findTargetFor(p).getTransform().transform(new Point2D.Double(60, 20), null);
            Point from = z.toScreenRect(new java.awt.geom.Area(new Rectangle2D.Double(at.getX(), at.getY(), 1, 1))).getLocation();
            from.translate(z.getLocationOnScreen().x, z.getLocationOnScreen().y);
            Point to = target.getLocationOnScreen();
            to.translate(target.getWidth() / 2, target.getHeight() / 2);
            return new Point[] {from, to};
        });
        Robot r = new Robot();
        r.setAutoDelay(30);
        r.mouseMove(ends[0].x, ends[0].y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int k = 1; k <= 30; k++)
            r.mouseMove(ends[0].x + (ends[1].x - ends[0].x) * k / 30, ends[0].y + (ends[1].y - ends[0].y) * k / 30);
        r.delay(300);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        r.waitForIdle();
    }
}
