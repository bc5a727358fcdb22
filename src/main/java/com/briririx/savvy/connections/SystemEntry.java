/*
 * Shows a device's special function block as a draggable row with two labels: the timebase
 * parameter's value text and a colored status text. It listens to both parameters and to the
 * device, so changes update the labels in place; detach must be called to drop those three
 * listeners. The status uses the first check that fails, in this order: device unavailable, device
 * unreachable, secure-link check. If all pass, it shows the status parameter's value, and the
 * color follows the same order.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class SystemEntry extends DeviceEntry implements Listener
{
    SystemEntry(FunctionBlock item, DeviceEntryList owner)
    {
        super(owner);
        assert item != null;

        this.item = item;
        // The block must have parameters with both of these ids, since each is dereferenced right
        // away.
        timebaseParam = item.getParameterById(4097);
        statusParam = item.getParameterById(4101);

        nameLabel = new JLabel(timebaseParam.getValueText(),
                               Toolbox.getIcon("timebase.gif"), SwingConstants.LEFT);
        // The placeholder is replaced at once by refreshStatus, which also sets the color.
        statusLabel = new JLabel("-", SwingConstants.LEFT);
        refreshStatus();
        add(nameLabel);
        add(Box.createHorizontalStrut(10));
        add(statusLabel);
        add(Box.createHorizontalGlue());
        // Only detach undoes these registrations; EntryListPanel keeps one SystemEntry across
        // refreshes and detaches it in its own detach.
        timebaseParam.addListener(this);
        statusParam.addListener(this);
        item.getDevice().addListener(this);
    }

    public void detach()
    {
        timebaseParam.removeListener(this);
        statusParam.removeListener(this);
        item.getDevice().removeListener(this);
    }
    
    public String toString()
    {
        return "DSFD.SystemEntry";
    }

    public Interactor getItem()
    {
        return item;
    }


    public void onClick(MouseEvent ev)
    {
        item.onClick(null, ev);
    }

    /**
     * Doubleclick: pop open status page
     */
    public void onDoubleClick(MouseEvent ev)
    {
        Palette.openFromEvent(ev, item.getPrimaryItem());
    }

    public String getTooltipText(MouseEvent ev)
    {
        return getStatusText() +" ["+ item.getHoverString() +"]";
    }

    
    private Color colorFor(double errValue)
    {
        // The value is truncated to an int before matching, so 1.7 counts as 1 (green) and -1.5 as
        // -1 (olive). The default branch tests the untruncated value, so -2.3 gives light
        // blue-gray while 0.4 or 3 gives red.
        switch ((int)errValue) {
        case -1:
            return ViewUtils.COLOR_OLIVE;
        case 1:
            return ViewUtils.OK_GREEN;
        default:
            if (errValue < -1)
                return ViewUtils.LIGHT_BLUE_GRAY;
            else
                return ViewUtils.ERROR_RED;
        }
    }
    
    
    public boolean handleEvent(DeviceEvent ev)
    {
        switch (ev.getType()) {
        case 14:
        case 15:
        case 31:
            refreshStatus();
            return true;
        case 20:
            // Matches by source: a timebase change only retitles the name label, a status change
            // rewrites and recolors the status label, and any other source is left unhandled.
            if (timebaseParam.equals(ev.getSource())) {
                nameLabel.setText(timebaseParam.getValueText());
                return true;
            } else if (statusParam.equals(ev.getSource())) {
                refreshStatus();
                return true;
            } else return false;
        default:
            return false;
        }
    }

    private void refreshStatus()
    {
        Device device = item.getDevice();
        // These checks run in the same order as in getStatusText, so the color matches the text
        // shown.
        if (!device.isAvailable())
            statusLabel.setForeground(ViewUtils.ALERT_RED);
        else if (!device.isReachable())
            statusLabel.setForeground(ViewUtils.SOFT_BLUE);
        else if (!isSecureLink())
            statusLabel.setForeground(ViewUtils.SOFT_BLUE_ALT);
        else
            statusLabel.setForeground(colorFor(statusParam.getValue()));

        statusLabel.setText(getStatusText());

    }

    private String getStatusText()
    {
        Device device = item.getDevice();
        if (!device.isAvailable())
            return Toolbox.getString("ERR_COMMS_FAIL");
        else if (!device.isReachable())
            return Toolbox.getString("ERR_DEV_COMMS_FAIL");
        else if (!isSecureLink())
            return Toolbox.getString("ERR_ENC_COMMS_FAIL");
        else
            return statusParam.getValueText();
    }
    
    public EventType2 getEventType()
    {
        return DeviceEvent.dispatcher;
    }

    
    public boolean startDrag(DragGestureEvent dge)
    {
        return beginDragWithIcon(dge, "timebase.gif", new Point(0, 0), item);
    }


    public boolean isDraggable()
    {
        return true;
    }

    public boolean isAvailable()
    {
        return owner.acceptsBlock(item);
    }

    //* Fields

    private FunctionBlock item;

    private Parameter timebaseParam;
    private Parameter statusParam;
    private JLabel nameLabel, statusLabel;

    /**
     * Returns false only if the document is protected and has security flag 2 set.
     */
    private boolean isSecureLink()
    {
        Firmware doc = item.getDocument();
        // Example: a protected document with flags 3 fails, since 3 & 2 is 2, while flags 1
        // passes, as does an unprotected or absent document.
        return doc == null ||
                !doc.isProtected() ||
                (doc.getSecurityFlags() & 2) == 0;
    }

}
