package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Parameter;

import java.awt.Frame;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import org.junit.jupiter.api.Test;

/** Job 38: a parameter dropped on a new viewer with no view opens the dock chart (images/dock.dvg), which traces it. */
class DockTraceTest {
    @Test
    void parameterDroppedOnAnEmptyViewerIsTraced() throws Exception {
        Parameter p = DrivePhantomTest.create("pl", "serial-pl", DeviceType.DRIVE_PL).getParameter(789);
        WindowFrame w = ProgramFixture.window();
        java.util.List<Frame> before = java.util.Arrays.asList(Frame.getFrames());
        JobsA.click(JobsA.item(w, x -> "viewer".equals(x.getActionCommand())));
        AbstractFrame viewer = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AbstractFrame && !before.contains(f) && f.isShowing()) viewer = (AbstractFrame) f;
        AutoscrollPanel panel = viewer.getMainPanel();
        JobsA.ui(() -> {
            DragController.setDragItem(p);
            panel.drop(new DropTargetDropEvent(panel.getDropTarget().getDropTargetContext(), new Point(20, 20),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
            return null;
        });
        AbstractFrame shown = viewer;
        assertTrue(JobsA.ui(shown::getCurrentView) instanceof TraceChart);
        assertEquals(1, ProgramFixture.components(shown, javax.swing.JPanel.class).stream()
            .filter(c -> c.getClass().getSimpleName().equals("SeriesPanel")).count());
    }
}
