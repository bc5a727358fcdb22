/*
 * Modal dialog for choosing a new model for a device, using a selector built by the device's type
 * and preset to the device's current model. OK closes the dialog and starts a ModelChangeTask on a
 * separate thread, which reads the selection from modelPanel after the dialog is gone. Cancel just
 * closes it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelChangeDialog extends JDialog implements ActionListener
{
   final Device device;
   /**
    * Package-visible so ModelChangeTask can read the chosen model.
    */
   final ModelSelector modelPanel;
   private JButton cancelButton;
   private JButton okButton;

   public ModelChangeDialog (Frame owner, Device device)
   {
      super(owner, true);

      this.device = device;

      setResizable(false);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle(Toolbox.getString("DIALOG_CHANGE_MODEL"));

      // The device type supplies the selector and is given this dialog as its parent.
      modelPanel = device.getType2().createModelSelector(this);
      modelPanel.setModel(device.getModel());

      cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
      cancelButton.setActionCommand("cancel");
      cancelButton.addActionListener(this);

      okButton = new JButton(Toolbox.getString("BUTTON_OK"));
      okButton.setActionCommand("ok");
      okButton.addActionListener(this);
      getRootPane().setDefaultButton(okButton);

      Box buttonPanel = new Box(BoxLayout.X_AXIS);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(okButton);
      buttonPanel.add(Box.createHorizontalStrut(5));

      Container cp = getContentPane();
      cp.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;

      gbc.insets = new Insets(20, 10, 10, 10);
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.gridx = 0;
      gbc.gridy = 0;
      cp.add(modelPanel, gbc);

      gbc.gridy = 1;
      gbc.insets = new Insets(2, 2, 10, 2);
      gbc.anchor = GridBagConstraints.SOUTHEAST;
      cp.add(buttonPanel, gbc);

      layoutDialog();

      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      // Places an 800 by 400 area centred in the usable screen, with offsets no smaller than 10
      // and 20; for 1920 by 1040 bounds that gives 560 and 320.
      int ox = (bounds.width - 800) / 2;
      if (ox < 10)
      {
         ox = 10;
      }
      int oy = (bounds.height - 400) / 2;
      if (oy < 20)
      {
         oy = 20;
      }
      setLocation(bounds.x + ox, bounds.y + oy);

      // Modal, so the constructor returns only after the dialog is disposed.
      setVisible(true);
   }


   private void layoutDialog ()
   {
      getContentPane().invalidate();
      pack();

      WindowManager.ensureOnScreen(this);
   }


   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      // Commands are matched by the strings set on the two buttons.
      if (cmd.equals("ok"))
      {
         dispose();
         ModelChangeTask task = new ModelChangeTask(this);
         Thread modelChanger = new Thread(task);
         modelChanger.setName("modelChanger");
         modelChanger.start();
      }
      else if (cmd.equals("cancel"))
      {
         dispose();
      }
      else
      {
         // Any other command is treated as a programming error.
         throw new RuntimeException("unexpected action command " + cmd);
      }
   }
}
