package com.briririx.savvy.connections;

import com.briririx.savvy.ui.ViewUtils;

import java.awt.Dimension;

/**
 * Thin row that shows where a dragged function block will be dropped in the entry list.
 */
class DropMarker extends DeviceEntry
{
    private static final Dimension SIZE = new Dimension(Short.MAX_VALUE, 4);

    DropMarker(DeviceEntryList owner)
    {
        super(owner);
    }

    public String toString()
    {
        return "DSFD.DropMarker";
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(10, SIZE.height);
    }

    public Dimension getMaximumSize()
    {
        return SIZE;
    }

    public boolean isSelectable()
    {
        return false;
    }

    protected void updateAppearance()
    {
        setBorder(null);
        setBackground(ViewUtils.GRAY_3);
    }
}
