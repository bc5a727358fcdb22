/*
 * Menu action over one connection's graphic info, which is stored in the user data of the devices
 * at each end. The main action removes that info from the source and target user data and commits
 * each. The two alternate actions instead open an editor for the target's or the source's copy.
 * getUserData supplies the user data for an end, and every path skips an end for which it returns
 * null.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnKey;
import com.briririx.savvy.model.ConnectionInfo;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class EditGraphicInfoAction extends DMenuItem {
    private Connection connection;
    private Component component;

    /**
     * The label reuses the CLEAR_SFD_INFO text, and the visible argument only sets the enabled
     * state.
     */
    public EditGraphicInfoAction(Connection connection, Component component, boolean visible) {
        super(Toolbox.getString("CLEAR_SFD_INFO"), component);
            this.component = component;
            this.connection = connection;
            setEnabled(visible);
    }

    @Override
    void performAction() {
        UserData sourceUserData = getUserData(connection.getSource());
        UserData destUserData = getUserData(connection.getTarget());

        if (sourceUserData != null) {
            clearGraphicInfo(sourceUserData);
            sourceUserData.commit();
        }

        // When both ends share the same user data object, it was already cleared and committed
        // above, so this second pass is skipped.
        if (destUserData != null && destUserData != sourceUserData) {
            clearGraphicInfo(destUserData);
            destUserData.commit();
        }
    }

    /** Drops the stored info of the connection; its key is put back so the wire stays shown. */
    private void clearGraphicInfo(UserData userData) {
        // Nothing changes when the user data holds no info for this connection.
        if (userData.findConnectionInfo(connection) != null) {
            userData.removeConnection(connection);
            userData.addConnKey(new ConnKey(connection));
        }
    }

    private UserData getUserData(Parameter parameter) {
        UserData userData;
        // parameter.device is read only after the null check, so a connection with a missing end
        // yields null instead of failing.
        if (parameter != null && parameter.device.hasUserData()) {
            userData = parameter.device.getUserData();
        } else {
            userData = null;
        }
        return userData;
    }

    @Override
    void performAltAction() throws ParseException {
        // Edits the info held by the target end's user data; if the target has no user data,
        // nothing happens.
        UserData userData = getUserData(connection.getTarget());
        if (userData != null) {
            editGraphicInfo(userData);
        }
    }

    @Override
    void performAltShiftAction() throws ParseException {
        // Same as the alternate action, but for the source end.
        UserData userData = getUserData(connection.getSource());
        if (userData != null) {
            editGraphicInfo(userData);
        }
    }

    private void editGraphicInfo(UserData userData) throws ParseException {
        // Info is created and stored on demand; the change is announced and committed only when
        // the user presses OK (updateConnection below).
        ConnectionInfo ui = userData.getConnectionInfo(connection);
        // Each field opens with its current value formatted by Toolbox.numberFormat. Values 1 to 3
        // and 129 to 131 are read and written back by the same index, so each field must stay
        // paired with its index.
        JTextField field = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(1)));
        field.setColumns(7);
        Box row = new Box(BoxLayout.X_AXIS);
        row.add(new JLabel("first offset"));
        row.add(field);
        row.add(Box.createHorizontalGlue());

        JTextField field2 = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(2)));
        field2.setColumns(7);
        Box row2 = new Box(BoxLayout.X_AXIS);
        row2.add(new JLabel("second offset"));
        row2.add(field2);
        row2.add(Box.createHorizontalGlue());

        JTextField field3 = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(3)));
        field3.setColumns(7);
        Box row3 = new Box(BoxLayout.X_AXIS);
        row3.add(new JLabel("third offset"));
        row3.add(field3);
        row3.add(Box.createHorizontalGlue());

        // The source split fields are read from and written to the offset pair of the info, and
        // the destination split fields to the scale pair.
        JTextField sfdx = new JTextField(Toolbox.numberFormat.format(ui.getOffsetX()));
        sfdx.setColumns(7);
        Box sfdxBox = new Box(BoxLayout.X_AXIS);
        sfdxBox.add(new JLabel("source split X"));
        sfdxBox.add(sfdx);
        sfdxBox.add(Box.createHorizontalGlue());

        JTextField sfdy = new JTextField(Toolbox.numberFormat.format(ui.getOffsetY()));
        sfdy.setColumns(7);
        Box sfdyBox = new Box(BoxLayout.X_AXIS);
        sfdyBox.add(new JLabel("source split Y"));
        sfdyBox.add(sfdy);
        sfdyBox.add(Box.createHorizontalGlue());

        JTextField sddx = new JTextField(Toolbox.numberFormat.format(ui.getScaleX()));
        sddx.setColumns(7);
        Box sddxBox = new Box(BoxLayout.X_AXIS);
        sddxBox.add(new JLabel("destination split X"));
        sddxBox.add(sddx);
        sddxBox.add(Box.createHorizontalGlue());

        JTextField sddy = new JTextField(Toolbox.numberFormat.format(ui.getScaleY()));
        sddy.setColumns(7);
        Box sddyBox = new Box(BoxLayout.X_AXIS);
        sddyBox.add(new JLabel("destination split Y"));
        sddyBox.add(sddy);
        sddyBox.add(Box.createHorizontalGlue());

        JTextField field131 = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(129)));
        field131.setColumns(7);
        Box row131 = new Box(BoxLayout.X_AXIS);
        row131.add(new JLabel("aux first offset"));
        row131.add(field131);
        row131.add(Box.createHorizontalGlue());

        JTextField field132 = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(130)));
        field132.setColumns(7);
        Box row132 = new Box(BoxLayout.X_AXIS);
        row132.add(new JLabel("aux second offset"));
        row132.add(field132);
        row132.add(Box.createHorizontalGlue());

        JTextField field133 = new JTextField(Toolbox.numberFormat.format(ui.getValueAt(131)));
        field133.setColumns(7);
        Box row133 = new Box(BoxLayout.X_AXIS);
        row133.add(new JLabel("aux third offset"));
        row133.add(field133);
        row133.add(Box.createHorizontalGlue());

        // Rows are stacked in three groups, the three offsets, the split pairs and the three aux
        // offsets, with 20, 10 and 20 pixel gaps; the trailing glue takes up spare height.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(row);
        box.add(row2);
        box.add(row3);
        box.add(Box.createVerticalStrut(20));
        box.add(sfdxBox);
        box.add(sfdyBox);
        box.add(Box.createVerticalStrut(10));
        box.add(sddxBox);
        box.add(sddyBox);
        box.add(Box.createVerticalStrut(20));
        box.add(row131);
        box.add(row132);
        box.add(row133);
        box.add(Box.createVerticalGlue());

        // With null options and OK_CANCEL_OPTION, the dialog shows standard OK and Cancel buttons;
        // Cancel or closing the dialog leaves the info unedited and uncommitted.
        int ok = JOptionPane.showOptionDialog(component, box, "Set Graphic Info", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
        if (ok == JOptionPane.OK_OPTION) {
            // Parsing uses the default-locale number format; text that does not parse throws
            // ParseException before anything is committed, but offsets already set on ui stay
            // changed in memory.
            ui.setValueAt(1, NumberFormat.getNumberInstance().parse(field.getText().trim()).doubleValue());
            // NumberFormat.parse reads the number at the start of the text and ignores the rest,
            // so "12.5 px" gives 12.5 where '.' is the decimal sign, while an empty field throws.
            ui.setValueAt(2, NumberFormat.getNumberInstance().parse(field2.getText().trim()).doubleValue());
            ui.setValueAt(3, NumberFormat.getNumberInstance().parse(field3.getText().trim()).doubleValue());

            // Both texts of a pair are parsed before setOffset or setScale runs, so a bad second
            // value leaves that pair's first value unset as well.
            ui.setOffset(NumberFormat.getNumberInstance().parse(sfdx.getText().trim()).doubleValue(), NumberFormat.getNumberInstance().parse(sfdy.getText().trim()).doubleValue());
            ui.setScale(NumberFormat.getNumberInstance().parse(sddx.getText().trim()).doubleValue(), NumberFormat.getNumberInstance().parse(sddy.getText().trim()).doubleValue());

            ui.setValueAt(129, NumberFormat.getNumberInstance().parse(field131.getText().trim()).doubleValue());
            ui.setValueAt(130, NumberFormat.getNumberInstance().parse(field132.getText().trim()).doubleValue());
            ui.setValueAt(131, NumberFormat.getNumberInstance().parse(field133.getText().trim()).doubleValue());
            // The edited info goes to updateConnection before commit, the same update-then-commit
            // order the clear path follows.
            userData.updateConnection(ui);
            userData.commit();
        }
    }
}
