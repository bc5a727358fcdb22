package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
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
    Dialog to pick a parameter of the same device to connect the
    given parameter to.
*/

class ConnectToDialog extends ParameterDialog {


    // our source parameter for which we're getting a connection
    private Parameter source;
    // our selected parameter, if any
    private Parameter selectedParameter = null;

    // component containing parameter list
    private JList parameterList;
    // component to cancel
    private JButton cancelButton;
    // component to let user confirm selection
    private JButton okButton;
    // label in the bottom of the dialog to tell about selected parameter
    private JLabel statusLabel;


    /**
     * Same flow as ParameterConnectDialog, but restricted to the source's own device, so there is
     * no device list.
     */
    ConnectToDialog(Parameter source,
                           int x, int y, Frame parent) {
        super(parent);
        this.source = source;
        this.setTitle(Toolbox.getString("CONNECT_DIALOG_TITLE"));
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setBackground(Palette.PRESSED_BACKGROUND);



        String title = Toolbox.getString("CONNECT_DIALOG_FROM") +
            source.getName() +
            Toolbox.getString("CONNECT_DIALOG_TO");
        JLabel titleLabel = new JLabel(title);
        JLabel parameterLabel = new JLabel(Toolbox.getString("LABEL_PARAMETERS"));
        // writable parameters of the same device, filtered
        ParameterList pl = source.device.getParameterMap().getWritableParameters();
        ParameterDialog.removeHidden(pl);
        ParameterDialog.removeConnectTo(pl);
        // setup parameter list
        this.parameterList = new JList(pl);
        this.parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.parameterList.addListSelectionListener(this);
        this.parameterList.setCellRenderer(new ParameterCellRenderer());
        JScrollPane parameterListScroller = new JScrollPane(parameterList);

        this.statusLabel = new JLabel();
        this.cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        this.cancelButton.addActionListener(this);
        this.okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        this.okButton.addActionListener(this);
        this.okButton.setEnabled(false);
        // The default button only acts while it is enabled, so Enter cannot link before a
        // connectable selection exists.
        this.getRootPane().setDefaultButton(okButton);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(null);

        // 20px taller than ConnectFromDialog, leaving a row for the status label above the
        // buttons.
        this.setSize(400, 340);
        this.setLocation(x, y);

        titleLabel.setBounds(5, 5, 390, 20);
        contentPane.add(titleLabel);
        parameterLabel.setBounds(5, 30, 390, 20);
        contentPane.add(parameterLabel);
        parameterListScroller.setBounds(5, 55, 390, 200);
        contentPane.add(parameterListScroller);

        statusLabel.setBounds(5, 260, 350, 20);
        contentPane.add(statusLabel);
        cancelButton.setBounds(180, 280, 100, 28);
        contentPane.add(cancelButton);
        okButton.setBounds(300, 280, 100, 28);
        contentPane.add(okButton);
        // Modal: blocks here until cancel, OK or the window close disposes the dialog.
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
                // selectedParameter is never null here, since OK is enabled only for a non-null
                // connectable selection.
                source.link(selectedParameter);
            } catch (Exception ex) {
                Toolbox.showErrorDialog(ex, this);
            }
            // Disposes even when link throws, after the error dialog has been shown.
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
        if (!evt.getValueIsAdjusting() && evt.getSource() == this.parameterList) {
            this.parameterList.ensureIndexIsVisible(parameterList.getSelectedIndex());
            this.selectedParameter = (Parameter) parameterList.getSelectedValue();
            if(selectedParameter == null) {
                okButton.setEnabled(false);
                statusLabel.setText("");
            }
            else if(selectedParameter.isResolved()) {
                okButton.setEnabled(true);
                statusLabel.setText(selectedParameter.toString());
            }
            else {
                okButton.setEnabled(false);
                statusLabel.setText(Toolbox.getString("CONNECTION_NOT_ALLOWED"));
            }
        }
    }

}
