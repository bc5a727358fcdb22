package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.Border;

// A base class for dialogs, with shared borders
public abstract class DeviceDialog extends JDialog implements ActionListener {
    // Insets which slide group contents in from the left.
    public final static Border indentBorder =
        BorderFactory.createEmptyBorder(0, 15, 5, 5);

    // A defined border for phantom groups
    public final static Border phantomGroupBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString("LABEL_PHANTOM_GROUP")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // A defined border for phantom selectors
    public final static Border phantomSelectorBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString("LABEL_PHANTOM_SELECTOR")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // A defined border for window panels
    public final static Border etchedPanelBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // A defined border for compact boxes
    public final static Border compactEtchedBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));

    /**
     * Base dialog owned by host, using JDialog's modeless owner constructor. The borders are
     * static and shared by every dialog. The phantom titles are read from Toolbox strings once,
     * when this class loads.
     */
    DeviceDialog(JFrame host) {
        super(host);
    }
}
