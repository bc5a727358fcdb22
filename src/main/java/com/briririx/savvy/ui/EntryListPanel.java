/*
 * Builds one fixed-layout row for each device entry in the owning dialog's device list and stacks
 * the rows vertically with 3-pixel gaps. It also supplies the scroll pane with its viewport size
 * and scroll steps. Each row shows the serial number, device type and current address, plus a new
 * text field that is stored in the entry so the dialog can later read and fill new addresses. The
 * header row uses the same column positions, and the viewport shows at most eight rows.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Scrollable panel for the half of the SetupNetworkDialog
 * that is scrolled.
 */
class EntryListPanel
    extends JPanel
    implements Scrollable
{

final SetupNetworkDialog owner;

/**
 * Called in the constructor of SetupNetworkDialog (after devices filled up)
 */
EntryListPanel(final SetupNetworkDialog owner)
{
    super();
    this.owner = owner;
    populateRows();
}

private void populateRows()
{
    removeAll();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(Palette.ALT_PANEL_BACKGROUND);
    // owner.devices must already be filled, sorted and deduplicated, because rows are built once
    // in list order.
    for (DeviceEntry de : owner.devices)
    {
        add(createRow(de)); // also creates the entry's new address field
        add(Box.createVerticalStrut(3));
    }
}

private JPanel createRow(final DeviceEntry de)
{
    final JPanel row = new JPanel();
    row.setLayout(null);
    row.setPreferredSize(new Dimension(645, 25));
    row.setMinimumSize(new Dimension(645, 25));
    JLabel sn = new JLabel(Device.formatSerial(de.serial));
    row.add(sn);
    JLabel type = new JLabel(
        (de.deviceType == null) ? "" : de.deviceType.getShortName()
        );
    row.add(type);
    JLabel cur = new JLabel(Device.formatIpBigEndian((long)de.ip));
    row.add(cur);
    // Overwrites the entry's addressField, which getNewAddress and the dialog's auto-addressing
    // read and write, so the field must be the one shown in this row.
    de.addressField = new JTextField(15);
    row.add(de.addressField);
        // The row has a null layout, so absolute bounds are required; the columns start at x 5,
        // 160, 315 and 440 and fit within the 645-pixel width.
        sn.setBounds(5, 2, 150, 22);
        type.setBounds(160, 2, 150, 22);
        cur.setBounds(315, 2, 120, 22);
        de.addressField.setBounds(440, 2, 200, 22);
    return row;
}

final JPanel createHeaderRow()
{
    final JPanel row = new JPanel();
    row.setLayout(null);
    row.setPreferredSize(new Dimension(645, 25));
    row.setMinimumSize(new Dimension(645, 25));
    JLabel sn = new JLabel("Serial Number");
    row.add(sn);
    JLabel type = new JLabel("Device Type");
    row.add(type);
    JLabel cur = new JLabel("Current Address");
    row.add(cur);
    JLabel newlabel = new JLabel("New Address");
    row.add(newlabel);
        sn.setBounds(5, 2, 150, 22);
        type.setBounds(160, 2, 150, 22);
        cur.setBounds(315, 2, 120, 22);
        newlabel.setBounds(442, 2, 200, 22);
    return row;
}

final static int VISIBLE_ROWS = 8;

public Dimension getPreferredScrollableViewportSize()
{
    int numEntries = owner.devices.size();
    // Each row is 28 pixels: a 25-pixel row plus a 3-pixel strut. Three entries give 84 pixels,
    // and twenty entries are capped at 8 rows, giving 224.
    int rows = (numEntries > VISIBLE_ROWS) ? VISIBLE_ROWS : numEntries;

    return new Dimension(675, rows * (28));
}

public boolean getScrollableTracksViewportHeight()
{
    // False keeps the panel's own height, so a vertical scrollbar appears when there are more rows
    // than fit.
    return false;
}

public boolean getScrollableTracksViewportWidth()
{
    // True makes the width follow the viewport, which matches the scroll pane having no horizontal
    // scrollbar.
    return true;
}

public int getScrollableBlockIncrement(
    Rectangle visibleRect, int orientation, int direction)
{
    if (orientation == SwingConstants.VERTICAL)
    {
        // A block scroll moves one viewport page, or eight rows.
        return VISIBLE_ROWS * (28);
    } else
    {
        return 50;
    }
}

public int getScrollableUnitIncrement(
    Rectangle visibleRect, int orientation, int direction)
{
    // Increment by the row height.
    if (orientation == SwingConstants.VERTICAL)
    {
        return 28;
    } else
    {
        return 10;
    }
}

}
