/*
 * Offers a menu command that opens a modal dialog with a horizontal radio group, a vertical radio
 * group and a snap-to-grid check box, then passes the choices to DeviceOps.alignOrDistribute for
 * the item's devices. The constructor enables the entry only when the caller allows it and
 * DeviceOps reports that the item can be aligned or distributed. perform builds the widgets, nests
 * them in Box layouts and shows the dialog over the main window. On OK it turns the selections
 * into two integer flags, moves the items, calls reset on the user data and stores the snap choice
 * as a preference.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.model.UserData;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class AlignDistributeMenuItem extends DMenuItem {
    /**
     * Item handed to DeviceOps; its device also supplies the UserData that perform passes along
     * and then resets.
     */
    private Item devices;
    /**
     * Owner of the dialog and source of the canvas that the operation acts on.
     */
    private MainWindow owner;

    public AlignDistributeMenuItem(Item devices, MainWindow owner, boolean enabled) {
        super(Toolbox.getString("MENU_ALIGN_OR_DISTRIBUTE"));
        this.devices = devices;
        this.owner = owner;
        // Both conditions must hold, so a caller passing true still gets a disabled entry when
        // DeviceOps says the item can't be aligned or distributed.
        setEnabled(enabled && DeviceOps.canAlignOrDistribute(devices));
    }

    @Override
    void perform() {
        // Put up modal dialog
        ButtonGroup bgHoriz = new ButtonGroup();
        JRadioButton rbNoHChange = new JRadioButton(Toolbox.getString("NO_CHANGE"));
        bgHoriz.add(rbNoHChange);
        JRadioButton rbAlignLeft = new JRadioButton(Toolbox.getString("ALIGN_LEFT"));
        bgHoriz.add(rbAlignLeft);
        JRadioButton rbAlignCenter = new JRadioButton(Toolbox.getString("ALIGN_CENTER"));
        bgHoriz.add(rbAlignCenter);
        JRadioButton rbAlignRight = new JRadioButton(Toolbox.getString("ALIGN_RIGHT"));
        bgHoriz.add(rbAlignRight);
        JRadioButton rbDistributeHoriz = new JRadioButton(Toolbox.getString("DISTRIBUTE"));
        bgHoriz.add(rbDistributeHoriz);
        // Selecting No change first means each group always has exactly one selected button,
        // because a ButtonGroup never lets the user clear its selection, so each flag below ends
        // up as exactly one of 0, 1, 17, 33 or 2.
        rbNoHChange.setSelected(true);

        // The initial state comes from the align-distribute-snap preference and defaults to
        // checked when that preference has never been stored; the new state is written back only
        // after OK.
        JCheckBox cbSnap = new JCheckBox(Toolbox.getString("SNAP_TO_GRID"),
                                         Toolbox.prefs.getBoolean("align-distribute-snap", true));

        ButtonGroup bgVert = new ButtonGroup();
        JRadioButton rbNoVChange = new JRadioButton(Toolbox.getString("NO_CHANGE"));
        bgVert.add(rbNoVChange);
        JRadioButton rbAlignTop = new JRadioButton(Toolbox.getString("ALIGN_TOP"));
        bgVert.add(rbAlignTop);
        // The vertical middle option reuses the ALIGN_CENTER label, but it is a separate button
        // that belongs to bgVert.
        JRadioButton rbAlignMiddle = new JRadioButton(Toolbox.getString("ALIGN_CENTER"));
        bgVert.add(rbAlignMiddle);
        JRadioButton rbAlignBottom = new JRadioButton(Toolbox.getString("ALIGN_BOTTOM"));
        bgVert.add(rbAlignBottom);
        JRadioButton rbDistributeVert = new JRadioButton(Toolbox.getString("DISTRIBUTE"));
        bgVert.add(rbDistributeVert);
        rbNoVChange.setSelected(true);

        // Each column stacks its five buttons with 5-pixel gaps inside a titled border that has 5
        // pixels of padding on every side.
        Box horizontal = new Box(BoxLayout.Y_AXIS);
        horizontal.add(rbNoHChange);
        horizontal.add(Box.createVerticalStrut(5));
        horizontal.add(rbAlignLeft);
        horizontal.add(Box.createVerticalStrut(5));
        horizontal.add(rbAlignCenter);
        horizontal.add(Box.createVerticalStrut(5));
        horizontal.add(rbAlignRight);
        horizontal.add(Box.createVerticalStrut(5));
        horizontal.add(rbDistributeHoriz);
        horizontal.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("HORIZONTAL")),
                                                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        Box vertical = new Box(BoxLayout.Y_AXIS);
        vertical.add(rbNoVChange);
        vertical.add(Box.createVerticalStrut(5));
        vertical.add(rbAlignTop);
        vertical.add(Box.createVerticalStrut(5));
        vertical.add(rbAlignMiddle);
        vertical.add(Box.createVerticalStrut(5));
        vertical.add(rbAlignBottom);
        vertical.add(Box.createVerticalStrut(5));
        vertical.add(rbDistributeVert);
        vertical.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("VERTICAL")),
                                                              BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // The two columns sit side by side, 5 pixels apart, and the snap row goes below them.
        Box middle = new Box(BoxLayout.X_AXIS);
        middle.add(horizontal);
        middle.add(Box.createHorizontalStrut(5));
        middle.add(vertical);

        Box snap = new Box(BoxLayout.X_AXIS);
        snap.add(cbSnap);
        // The glue takes up the spare width, so the check box stays at the left under the wider
        // columns.
        snap.add(Box.createHorizontalGlue());

        Box panel = new Box(BoxLayout.Y_AXIS);
        panel.add(middle);
        panel.add(Box.createVerticalStrut(5));
        panel.add(snap);

        // A result of 0 means OK; Cancel or closing the window returns another value and leaves
        // both the devices and the preference untouched.
        if (JOptionPane.showOptionDialog(owner,
                                         panel,
                                         Toolbox.getString("ALIGN_OR_DISTRIBUTE"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE,
                                         Toolbox.getIcon("wrenchQuery.jpg"),
                                         null,
                                         null) == 0) {
            // Interpret button states, set up flags for alignOrDistribute
            int hflag = 0;
            // Example: Align right with vertical Distribute gives hflag 33 and vflag 2, while No
            // change in both groups gives 0 and 0.
            if (rbAlignLeft.isSelected()) hflag += 1;
            if (rbAlignCenter.isSelected()) hflag += 17;
            if (rbAlignRight.isSelected()) hflag += 33;
            if (rbDistributeHoriz.isSelected()) hflag += 2;
            int vflag = 0;
            if (rbAlignTop.isSelected()) vflag += 1;
            if (rbAlignMiddle.isSelected()) vflag += 17;
            if (rbAlignBottom.isSelected()) vflag += 33;
            if (rbDistributeVert.isSelected()) vflag += 2;
            // The model comes from the item's device, so reset acts on the same UserData the
            // operation received.
            UserData model = devices.getDevice().getUserData();
            DeviceOps.alignOrDistribute(owner.getCanvas(), devices, model, hflag, vflag, cbSnap.isSelected());
            model.reset();
            Toolbox.prefs.putBoolean("align-distribute-snap", cbSnap.isSelected());
        }
    }
}
