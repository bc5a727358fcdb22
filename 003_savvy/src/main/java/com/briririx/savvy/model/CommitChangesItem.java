/*
 * A canvas button item tied to the device of the Link it was built from. Its label reflects that
 * device's state, releasing the mouse over it commits pending changes, and dragging over it shows
 * the label on a hover background.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.Link;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.Selection;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A button area that commits the device's pending changes.
 */
public class CommitChangesItem extends Item {
    private Device device;
    private BackgroundStyle style = null;

    public CommitChangesItem(Link link) {
        this.device = link.getDevice();
    }

    /**
     * Picks the label by first match: no device, then no pending changes, then locked, and
     * otherwise the plain commit label.
     */
    public String toString() {
        if (device == null)
            return Toolbox.getString("BUTTON_COMMIT_CHANGES_NO_DEV");
        else if (!device.hasChanges())
            return Toolbox.getString("BUTTON_COMMIT_CHANGES_NONE");
        else if (device.isLocked())
            return Toolbox.getString("BUTTON_COMMIT_CHANGES_LOCKED");
        else
            return Toolbox.getString("BUTTON_COMMIT_CHANGES");
    }

    public void onMouseRelease(Point2D p, MouseEvent me, Painter painter) {
        try {
            if (device == null) {
                return;
            } else if (!device.isLocked()) {
                device.commitChanges();
            }
        }
        catch (Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }

    public void onMouseDrag(Point2D p, MouseEvent m, Painter painter) {
        painter.setText(toString());
        painter.setBackground(styleFor(painter));
    }

    public void onSelect(Painter painter) {
        painter.setText("");
        painter.setSelection((Selection)null);
    }

    private BackgroundStyle styleFor(Painter painter) {
        // Built once from the first painter's graphics and reused for every later painter.
        if (style == null) style = new BackgroundStyle(painter.getGraphics(), PlotStyle.HOVER);
        return style;
    }

    public int getPriority() {
        return 800;
    }

}
