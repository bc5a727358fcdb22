package com.briririx.savvy.connections;

import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.DragController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Vertical list of DeviceEntry rows in the SFD editor's side panel. It passes mouse, hover and drag
 * gestures on to the entry under the pointer (from 003 canvas/DeviceListBase).
 */
public abstract class DeviceEntryList extends Box
  implements DragGestureListener, DragSourceListener, MouseListener, MouseMotionListener, Scrollable
{
    protected Device device;
    protected Interactor dragItem = null;

    private DeviceEntry hoveredEntry = null;
    private boolean popupPending = false;
    private boolean pressed = false;

    final SfdEditor owner;
    protected DeviceListsPanel listPanel;

    DeviceEntryList(SfdEditor owner, Device device, DeviceListsPanel panel)
    {
        super(BoxLayout.Y_AXIS);
        this.owner = owner;
        this.device = device;
        listPanel = panel;
        addMouseListener(this);
        addMouseMotionListener(this);
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public abstract void refresh();

    public SfdEditor getOwner()
    {
        return owner;
    }

    public AbstractFrame getWindow()
    {
        return owner.getFrame();
    }

    /**
     * Shows the text in the status line; an empty string clears it.
     */
    public void setFilter(String text)
    {
        listPanel.showStatus(text);
    }

    public UserData getUserData()
    {
        return device.getUserData();
    }

    /**
     * A block is accepted while it is shown on the diagram.
     */
    public boolean acceptsDevice(FunctionBlock fb)
    {
        return getUserData().isBlockVisible(fb);
    }

    public boolean acceptsConnection(Connection conn)
    {
        return getUserData().isConnectionVisible(conn);
    }

    public Interactor getDragItem()
    {
        return dragItem;
    }

    public void setDragItem(Interactor item)
    {
        dragItem = item;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return DeviceListsPanel.PREFERRED_SIZE;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL) {
            // Whole 25-pixel rows, at least one.
            int rows = visibleRect.height / 25;
            if (rows == 0)
                rows = 1;
            return rows * 25;
        }
        return 50;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL)
            return 25;
        return 10;
    }

    public void mouseEntered(MouseEvent ev)
    {
        mouseMoved(ev);
    }

    public void mouseExited(MouseEvent ev)
    {
        setHovered(null);
    }

    public void mouseClicked(MouseEvent ev)
    {
    }

    public void mousePressed(MouseEvent ev)
    {
        // A click counts only when press and release both land on entries.
        pressed = false;
        DeviceEntry entry = entryAt(ev.getPoint());
        if (entry != null) {
            entry.mousePressed(ev);
            if (ev.isPopupTrigger()) {
                // The matching release must not count as a click as well.
                popupPending = true;
                entry.onClick(ev);
            } else {
                pressed = true;
            }
        }
    }

    public void mouseReleased(MouseEvent ev)
    {
        DeviceEntry entry = entryAt(ev.getPoint());
        if (entry != null) {
            entry.mouseReleased(ev);
            // Some platforms trigger popups on release instead of press.
            if (ev.isPopupTrigger()) {
                entry.onClick(ev);
            } else if (!popupPending && pressed) {
                if (ev.getClickCount() == 2)
                    entry.onDoubleClick(ev);
                else
                    entry.onClick(ev);
                pressed = false;
            }
        }
        popupPending = false;
    }

    public void mouseMoved(MouseEvent ev)
    {
        setHovered(entryAt(ev.getPoint()));
    }

    public void mouseDragged(MouseEvent ev)
    {
    }

    private void setHovered(DeviceEntry entry)
    {
        // At most one entry is highlighted at a time.
        if (entry == hoveredEntry)
            return;
        if (hoveredEntry != null) {
            hoveredEntry.highlighted = false;
            hoveredEntry.updateAppearance();
        }
        if (entry != null && entry.isSelectable()) {
            entry.highlighted = true;
            entry.updateAppearance();
            hoveredEntry = entry;
        } else {
            hoveredEntry = null;
        }
    }

    /**
     * Returns the entry at a point in list coordinates, or null over glue and gaps.
     */
    protected DeviceEntry entryAt(Point p)
    {
        Component c = getComponentAt(p.x, p.y);
        if (c instanceof DeviceEntry)
            return (DeviceEntry)c;
        return null;
    }

    public void dragGestureRecognized(DragGestureEvent dge)
    {
        // A locked device never starts a drag.
        if (device.isLocked())
            return;
        DeviceEntry entry = entryAt(dge.getDragOrigin());
        if (entry != null && entry.isDraggable())
            entry.startDrag(dge);
    }

    public void dragEnter(DragSourceDragEvent dsde)
    {
    }

    public void dragExit(DragSourceEvent dse)
    {
    }

    public void dragOver(DragSourceDragEvent dsde)
    {
        DragController.setDragContext(dsde.getDragSourceContext());
    }

    public void dropActionChanged(DragSourceDragEvent dsde)
    {
    }

    public void dragDropEnd(DragSourceDropEvent dsde)
    {
        DragController.endDrag(dsde);
        // Cleared and rebuilt whether the drop succeeded or not.
        dragItem = null;
        refresh();
    }
}
