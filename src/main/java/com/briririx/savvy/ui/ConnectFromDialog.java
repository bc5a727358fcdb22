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
    Dialog to pick a parameter of the same device to get values
    from.
*/

class ConnectFromDialog extends ParameterDialog {


    // the parameter that will receive the connection
    private Parameter destination;
    // our selected parameter, if any
    private Parameter selectedParameter = null;

    // component containing parameter list
    private JList parameterList;
    // component to cancel
    private JButton cancelButton;
    // component to let user confirm selection
    private JButton okButton;


    /**
     * The roles are reversed compared with ConnectToDialog: the chosen parameter feeds
     * destination.
     */
    ConnectFromDialog(Parameter destination,
                           int x, int y, Frame parent) {
        super(parent);
        this.destination = destination;
        this.setTitle(Toolbox.getString("CONNECT_DIALOG_TITLE"));
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setBackground(Palette.PRESSED_BACKGROUND);



        // The label uses destination.getName(), where ParameterConnectDialog uses the parameter's toString.
        String title = Toolbox.getString("CONNECT_DIALOG_GETFROM_TO") +
            destination.getName() +
            Toolbox.getString("CONNECT_DIALOG_GETFROM_FROM");
        JLabel titleLabel = new JLabel(title);
        JLabel parameterLabel = new JLabel(Toolbox.getString("LABEL_PARAMETERS"));
        // readable parameters of the same device, filtered
        ParameterList pl = destination.device.getParameterMap().getReadableParameters();
        ParameterDialog.removeHidden(pl);
        ParameterDialog.removeConnectFrom(pl);
        // setup parameter list
        this.parameterList = new JList(pl);
        this.parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.parameterList.addListSelectionListener(this);
        this.parameterList.setCellRenderer(new ParameterCellRenderer());
        JScrollPane parameterListScroller = new JScrollPane(parameterList);

        this.cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        this.cancelButton.addActionListener(this);
        this.okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        this.okButton.addActionListener(this);
        // Disabled until a selection exists; every non-null selection enables it, with no
        // connectability check here.
        this.okButton.setEnabled(false);
        this.getRootPane().setDefaultButton(okButton);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(null);

        this.setSize(400, 320);
        this.setLocation(x, y);

        titleLabel.setBounds(5, 5, 390, 20);
        contentPane.add(titleLabel);
        parameterLabel.setBounds(5, 30, 390, 20);
        contentPane.add(parameterLabel);
        parameterListScroller.setBounds(5, 55, 390, 200);
        contentPane.add(parameterListScroller);

        cancelButton.setBounds(180, 260, 100, 28);
        contentPane.add(cancelButton);
        okButton.setBounds(300, 260, 100, 28);
        contentPane.add(okButton);
        // Blocks until the modal dialog is disposed.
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
                // Reversed direction: the picked parameter is linked to the destination.
                selectedParameter.link(destination);
            } catch (Exception ex) {
                Toolbox.showErrorDialog(ex, this);
            }
            // Disposes whether or not the link succeeded.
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
            // Any non-null pick is accepted; a null value (selection cleared) disables OK again.
            okButton.setEnabled(selectedParameter != null);
        }
    }

}
