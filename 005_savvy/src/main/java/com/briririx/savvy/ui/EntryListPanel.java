/*
 * Lays out one fixed-width row for each entry in the owning dialog's devices list, in list order,
 * plus a matching header that the dialog places above the scroll pane. Each row creates a new text
 * field and stores it in its DeviceEntry; the dialog later fills and reads new addresses through
 * that field. The Scrollable methods size the viewport and scroll steps in 28-pixel rows, up to
 * eight rows tall.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The panel containing the list of all found devices.
 */

class EntryListPanel extends JPanel
  implements Scrollable {
    // Each row shows serial number, device type,
    // current address and a new address entry.

    final NetworkSetupDialog owner;

    /**
     * The rows are built once, here, so the dialog must finish sorting and removing duplicates
     * before it creates this panel.
     */
    EntryListPanel(NetworkSetupDialog dialog) {
        super();
        owner = dialog;
        rebuildRows();
    }
	
    private void rebuildRows() {
        // Clearing first keeps a repeated build from adding rows twice.
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(UiColors.listBackground);
        Iterator i = owner.devices.iterator();
        while (i.hasNext()) {
            DeviceEntry de = (DeviceEntry)i.next();
            JPanel row = createRow(de);
            add(row);
            // A 25-pixel row plus this 3-pixel gap makes the 28-pixel step used by the scroll
            // methods.
            add(Box.createVerticalStrut(3));
        }
    }

    private JPanel createRow(DeviceEntry de) {
        JPanel row = new JPanel();

        // With a null layout only the setBounds calls below place the children, so the preferred
        // and minimum sizes fix the row at 645 by 25.
        row.setLayout(null);
        row.setPreferredSize(new Dimension(646-1, 25));
        row.setMinimumSize(new Dimension(646-1, 25));

        JLabel label1 = new JLabel(Device.serialToString(de.serial));
        row.add(label1);

        // The type column stays blank when no type reply arrived.
        JLabel label2 = new JLabel(de.deviceType==null ? "":de.deviceType.getName());
        row.add(label2);

        JLabel label3 = new JLabel(Device.addressToString(de.address));
        row.add(label3);

        // Replaces any earlier field on the entry; autoAddress and applyAddresses work only
        // through this field.
        de.addressField = new JTextField(15);
        row.add(de.addressField);

        // The columns start at x = 5, 160, 315 and 440. The field ends at 640, inside the
        // 645-pixel row.
        label1.setBounds(5,      2, 150,  22); 
        label2.setBounds(5+155, 2, 150,  22); 
        label3.setBounds(5+155*2,     2, 120, 22);
        de.addressField.setBounds(5+155*2+125,  2, 200,  22);
		
        return row;
    }

    /**
     * Uses the same column positions as createRow so the headings line up, except that the last
     * label sits 2 pixels further right, at 442.
     */
    final JPanel createHeader() {

        JPanel header = new JPanel();
        header.setLayout(null);
        header.setPreferredSize(new Dimension(646-1, 25));
        header.setMinimumSize(new Dimension(646-1, 25));

        JLabel label1 = new JLabel("Serial Number");
        header.add(label1);

        JLabel label2 = new JLabel("Device Type");
        header.add(label2);

        JLabel label3 = new JLabel("Current Address");
        header.add(label3);

        JLabel label4 = new JLabel("New Address");
        header.add(label4);

        label1.setBounds(5,  2, 150, 22); 
        label2.setBounds(5+155, 2, 150, 22); 
        label3.setBounds(5+155*2, 2, 120, 22);
        label4.setBounds(5+155*2+125+2, 2, 200, 22);

        return header;
    }

    // implement Scrollable interface

    public Dimension getPreferredScrollableViewportSize() {
        // Three devices give 84 pixels; ten would give 280, which is capped at 224, so at most
        // eight rows show before scrolling. The width is 30 pixels more than a row.
        int h = 28 * owner.devices.size();
        if (h > 224) h = 224;
        return new Dimension(645+30, h);
    }

    /**
     * Height is not tracked, so the list scrolls vertically. Width is tracked, which matches the
     * scroll pane's never-shown horizontal bar.
     */
    public boolean getScrollableTracksViewportHeight() { return false; }
    public boolean getScrollableTracksViewportWidth() { return true;  }
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block step is the full 224-pixel view; a unit step is one 28-pixel row.
        if (orientation==SwingConstants.VERTICAL) return 224;
        else return 50;
    }
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation==SwingConstants.VERTICAL) return 28;
        else return 10;
    }
}
