package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Entry list row for a connection; its icon shows error, placement and resolution state (from 003
 * canvas/ConnectionEntry).
 */
class ConnectionEntry extends DeviceEntry
{
    ConnectionEntry(Connection connection, DeviceEntryList owner, Device dev)
    {
        super(owner);
        assert connection != null;
        this.connection = connection;
        device = dev;
        JLabel label = new JLabel(connection.describeFor(dev), iconFor(), SwingConstants.LEFT);
        add(label);
        add(Box.createHorizontalGlue());
    }

    // an error takes precedence over the other states
    private ImageIcon iconFor()
    {
        if (hasConnError())
            return Toolbox.getIcon("connError.gif");
        if (isActive()) {
            if (isAvailable())
                return Toolbox.getIcon("connection.gif");
            return Toolbox.getIcon("connUnplaced.gif");
        }
        return Toolbox.getIcon("connUnresolved.gif");
    }

    public Interactor getItem()
    {
        return connection;
    }

    public String toString()
    {
        return "DSFD.ConnEntry: " + connection;
    }

    /**
     * Placed: the owner's user data shows this connection.
     */
    public boolean isAvailable()
    {
        return owner.acceptsConnection(connection);
    }

    public boolean isActive()
    {
        return connection.isResolved();
    }

    /**
     * A target fed by several connections is an error; no target means no error.
     */
    public boolean hasConnError()
    {
        Parameter p = connection.getTarget();
        return p != null && p.hasCollision();
    }

    public void onClick(MouseEvent ev)
    {
        ViewUtils.showPopup(connection.createPopupMenu(ev), ev);
    }

    public String getTooltipText(MouseEvent ev)
    {
        return connection.describeFor(device);
    }

    public boolean isDraggable()
    {
        return true;
    }

    public boolean startDrag(DragGestureEvent dge)
    {
        // The drag image hotspot is the icon's top-left corner.
        return beginDragWithIcon(dge, "connection.gif", new Point(0, 0), connection);
    }

    //* Fields

    private Connection connection;
    private Device device;
}
