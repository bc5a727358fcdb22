package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Side panel of the SFD editor: the filter combo, the scrolled entry list of the device's program
 * and the page spinner. It also fills the editor's fields for these controls (from 003
 * canvas/DeviceListPanel).
 */
class DeviceListsPanel extends JPanel
{
    static final Dimension MINIMUM_SIZE = new Dimension(150, 200);
    static final Dimension PREFERRED_SIZE = new Dimension(250, 400);

    private final SfdEditor owner;
    private final RenderContext controller;
    private EntryListPanel entryList = null;
    private JScrollPane listScroll = null;

    DeviceListsPanel(SfdEditor owner, RenderContext controller)
    {
        super(new BorderLayout());
        this.owner = owner;
        this.controller = controller;
        setOpaque(true);

        // combo box for selecting what to show
        owner.filterCombo = new JComboBox(owner.device.getActions());
        owner.filterCombo.setActionCommand("change-filter");
        owner.filterCombo.addActionListener(owner);
        // the list is rebuilt with the newly selected filter
        owner.filterCombo.addActionListener(e -> {
            if (entryList != null)
                entryList.refresh();
        });
        owner.filterCombo.setMaximumRowCount(20);
        add(owner.filterCombo, BorderLayout.NORTH);

        // the scrolled list of the device's program
        if (owner.device.hasProgram()) {
            entryList = new EntryListPanel(owner, owner.device, this);
            listScroll = new JScrollPane(entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            add(listScroll, BorderLayout.CENTER);
        }

        // paging controls
        owner.pageSpinnerModel = new SpinnerNumberModel(owner.pageIndex + 1, 1, 256, 1);
        owner.pageSpinnerModel.addChangeListener(owner);
        Box footer = Box.createHorizontalBox();
        footer.add(new JLabel(Toolbox.getString("LABEL_PAGE")));
        footer.add(Box.createHorizontalStrut(5));
        footer.add(new JSpinner(owner.pageSpinnerModel));
        footer.add(Box.createHorizontalGlue());
        add(footer, BorderLayout.SOUTH);
    }

    /**
     * The panel holds a single list, so there is no divider position to keep.
     */
    public void saveDividerLocation()
    {
    }

    public Dimension getMinimumSize()
    {
        return MINIMUM_SIZE;
    }

    public Dimension getPreferredSize()
    {
        return PREFERRED_SIZE;
    }

    /**
     * Shows a message in the status line of the editor's frame.
     */
    public void showStatus(String msg)
    {
        AbstractFrame f = controller.getFrame();
        StatusBar bar = (f == null) ? null : f.getNavBar();
        if (bar != null)
            bar.setMessage(msg);
    }

    /**
     * Stores the list's vertical scroll position.
     *
     * @return index of the next free element of settings
     */
    public int saveScrollPositions(Object[] settings, int index)
    {
        if (listScroll != null) {
            JScrollBar b = listScroll.getVerticalScrollBar();
            if (b != null)
                settings[index] = Integer.valueOf(b.getValue());
        }
        return index + 1;
    }

    /**
     * Reads the slot that saveScrollPositions wrote.
     */
    public int restoreScrollPositions(Object[] settings, int index)
    {
        if (listScroll != null && settings[index] != null) {
            JScrollBar b = listScroll.getVerticalScrollBar();
            if (b != null)
                b.setValue(((Integer)settings[index]).intValue());
        }
        return index + 1;
    }
}
