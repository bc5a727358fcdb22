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
 * Delete selected devices
 */

public class ViewMenuItem extends DMenuItem {

   public ViewMenuItem(boolean enabled) {
      super(Toolbox.getString("MENU_DIR_DELETE"));
      // The enabled state is set once here.
      setEnabled(enabled);
   }

   @Override
   void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
      // Devices are chosen from a GroupOperation built with GroupOperation$EntryAny.class, shown
      // in a 400 by 250 component.
      GroupOperation op = new GroupOperation(GroupOperation$EntryAny.class);

      JComponent thePanel = op.createView(400, 250);

      JPanel dlogPanel = new JPanel(new BorderLayout());
      dlogPanel.add(thePanel, BorderLayout.CENTER);

      // Ask the user for confirmation ...
      int choice = JOptionPane.showConfirmDialog(
         null, dlogPanel, Toolbox.getString("MENU_DIR_DELETE"),
         JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.QUESTION_MESSAGE,
         Toolbox.getIcon("wrenchQuery.jpg"));

      // Only OK acts. Each selected device is reconnected in list order, and an empty selection
      // does nothing.
      if (choice == JOptionPane.OK_OPTION) {
         List<Device> chosen = op.getSelectedDevices();
         for(Device d: chosen) {
            d.reconnect();
         }
      }
   }
}
