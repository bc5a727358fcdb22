package com.briririx.savvy.connections;

import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * First row of a device's entry list: the device itself (from 003 canvas/DeviceEntry).
 */
class HeaderEntry extends DeviceEntry
{
    HeaderEntry(Device device, DeviceEntryList owner)
    {
        super(owner);
        assert device != null;
        this.device = device;
        JLabel header = new JLabel(device.getDisplayName(), device.getExecuteIcon(), SwingConstants.LEFT);
        add(header);
        add(Box.createHorizontalGlue());
    }

    public String toString()
    {
        return "DSFD.DeviceEntry: " + device;
    }

    public String getTooltipText(MouseEvent ev)
    {
        return device.getInfoText();
    }

    /**
     * A popup trigger opens the device's popup menu; a plain click goes to the device.
     */
    public void onClick(MouseEvent ev)
    {
        if (ev.isPopupTrigger())
            device.onClick(null, ev);
        else
            device.handleClick(ev);
    }

    //* Fields

    private Device device;
}
