/*
 * A modal picker in two steps: choosing a device in the left list fills the right list with that
 * device's writable parameters, and choosing one of those parameters decides whether OK is enabled
 * and what the status label shows. Pressing OK links the source parameter to the chosen one and
 * closes the dialog. Both lists report to the single valueChanged method, which tells them apart
 * by the event source. Here the parameter list is shown unfiltered, without the removeHidden and
 * removeConnectTo steps used in ConnectToDialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterList;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/**
    Dialog to pick a device and one of its writable parameters to
    connect the given parameter to.
*/

class ParameterConnectDialog extends ParameterDialog {


    // our source parameter for which we're getting a connection
    private Parameter source;
    // our selected device for choice of parameter
    private Device selectedDevice = null;
    // our selected parameter, if any
    private Parameter selectedParameter = null;

    // component containing device list
    private JList deviceList;
    // component containing parameter list
    private JList parameterList;
    // component to cancel
    private JButton cancelButton;
    // component to let user confirm selection
    private JButton okButton;
    // label in the bottom of the dialog to tell about selected parameter
    private JLabel statusLabel;


    /**
     * Because the dialog is modal, setVisible(true) at the end of this constructor blocks until it
     * is disposed, so the caller's new returns only after the user has finished.
     */
    ParameterConnectDialog(Parameter startingPoint,
                           int x, int y, Frame parent) {
        super(parent);
        this.source = startingPoint;
        this.setTitle(Toolbox.getString("CONNECT_DIALOG_TITLE"));
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setBackground(Palette.PRESSED_BACKGROUND);

        // The string concatenation uses startingPoint's toString, not getName.
        String title = Toolbox.getString("CONNECT_DIALOG_FROM") +
            startingPoint +
            Toolbox.getString("CONNECT_DIALOG_TO");
        JLabel titleLabel = new JLabel(title);
        JLabel deviceLabel = new JLabel(Toolbox.getString("LABEL_DEVICES"));
        this.deviceList = new JList(Directory.getDeviceListModel());
        this.deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.deviceList.addListSelectionListener(this);
        JScrollPane deviceListScroller = new JScrollPane(deviceList);

        JLabel parameterLabel = new JLabel(Toolbox.getString("LABEL_PARAMETERS"));
        // Starts with no model data; it is filled only once a device is selected.
        this.parameterList = new JList();
        this.parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.parameterList.addListSelectionListener(this);
        this.parameterList.setCellRenderer(new ParameterCellRenderer());
        JScrollPane parameterListScroller = new JScrollPane(parameterList);

        this.statusLabel = new JLabel();
        this.cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        this.cancelButton.addActionListener(this);
        this.okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        this.okButton.addActionListener(this);
        // OK stays disabled until valueChanged sees a resolved parameter, which is what keeps
        // selectedParameter non-null when actionPerformed links it.
        this.okButton.setEnabled(false);
        // Enter triggers OK, but only while it is enabled.
        this.getRootPane().setDefaultButton(okButton);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(null);

        this.setSize(595, 320);
        this.setLocation(x, y);
        titleLabel.setBounds(5, 5, 590, 20);
        contentPane.add(titleLabel);
        deviceLabel.setBounds(5, 30, 230, 20);
        contentPane.add(deviceLabel);
        deviceListScroller.setBounds(5, 55, 230, 200);
        contentPane.add(deviceListScroller);
        parameterLabel.setBounds(240, 30, 350, 20);
        contentPane.add(parameterLabel);
        parameterListScroller.setBounds(240, 55, 350, 200);
        contentPane.add(parameterListScroller);
        statusLabel.setBounds(5, 268, 390, 20);
        contentPane.add(statusLabel);
        cancelButton.setBounds(380, 260, 100, 28);
        contentPane.add(cancelButton);
        okButton.setBounds(500, 260, 100, 28);
        contentPane.add(okButton);
        setVisible(true);
    }


    // ********************
    // * Action Listener *
    // ********************

    /**
       Process user-generated events on this dialog.
       @param e the event
    */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == cancelButton)
            this.dispose();
        else if(e.getSource() == okButton) {
            try {
                // If link throws, the error is shown over this dialog and the dialog is then
                // closed anyway, so the user has to reopen it to try again.
                source.link(selectedParameter);
            } catch (Exception ex) {
                Toolbox.showErrorDialog(ex, this);
            }
            this.dispose();
        }
    }


    // ************************
    // * List Selection Events *
    // ************************

    /**
     Called whenever the value of the selection changes.
     @param evt the event that characterizes the change.
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Events with getValueIsAdjusting set are skipped, so only the final selection of a mouse
        // drag is handled.
        if (!evt.getValueIsAdjusting() && evt.getSource() == deviceList) {
            this.selectedDevice = (Device) deviceList.getSelectedValue();
            if (selectedDevice == null) {
                // Replacing the model clears any parameter selection, which fires valueChanged for
                // parameterList with a null value and disables OK again.
                parameterList.setListData(new Object[0]);
                return;
            }
            // repopulate the parameter list to display only
            // parameters on this device.
            ParameterList pl = selectedDevice.getParameterMap()
                .getWritableParameters();
            // Picking a new device likewise drops the previous parameter selection, so a parameter
            // chosen on another device can never stay linked to OK.
            parameterList.setListData(pl);
            // Keyboard focus moves to the parameter list so the second choice can follow at once.
            parameterList.requestFocus();
        }

        else if (!evt.getValueIsAdjusting() && evt.getSource() == this.parameterList) {
            this.parameterList.ensureIndexIsVisible(parameterList.getSelectedIndex());
            this.selectedParameter = (Parameter) parameterList.getSelectedValue();
            // Three cases: no selection clears the status; a resolved parameter enables OK and
            // shows its toString; an unresolved one keeps OK disabled and shows the not-allowed
            // message.
            if(selectedParameter == null) {
                okButton.setEnabled(false);
                statusLabel.setText("");
            } else if(selectedParameter.isResolved()) {
                okButton.setEnabled(true);
                statusLabel.setText(selectedParameter.toString());
            } else {
                okButton.setEnabled(false);
                statusLabel.setText(Toolbox.getString("CONNECTION_NOT_ALLOWED"));
            }
        }
    }

}
