package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 Group operation for device info requests
 **/


public class GroupMenuItemA extends DMenuItem
{
    private AbstractFrame owner;

    public GroupMenuItemA(AbstractFrame owner, boolean enable) {
        super(Toolbox.getString("MENU_DEV_INFO_ALL"));
        setEnabled(enable);
	this.owner = owner;
   }

   @Override
   void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

      // This GroupOperation is built with no arguments, unlike the filtered variants. The user
      // picks devices in a 400 by 250 component.
      GroupOperation op = new GroupOperation();

      JComponent thePanel = op.createView(400, 250);

      JPanel dlogPanel = new JPanel(new BorderLayout());
      dlogPanel.add(thePanel, BorderLayout.CENTER);

      // Ask the user for confirmation ...
      int choice = JOptionPane.showConfirmDialog(
         null, dlogPanel, Toolbox.getString("MENU_DEV_INFO_ALL"),
         JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.QUESTION_MESSAGE,
         Toolbox.getIcon("wrenchQuery.jpg"));

      // Only OK acts. Each device's info text is followed by a dashed separator and a blank line.
      // An empty selection shows an empty dialog.
      if (choice == JOptionPane.OK_OPTION) {
         StringBuffer sb = new StringBuffer();

         List<Device> chosen = op.getSelectedDevices();
         for (Device d: chosen) {
            sb.append(d.getInfoText());
            sb.append("\n----------\n\n");
         }
         InfoWindow.show(Toolbox.getString("MENU_DEV_INFO_ALL"), sb.toString());
      }
   }
}
