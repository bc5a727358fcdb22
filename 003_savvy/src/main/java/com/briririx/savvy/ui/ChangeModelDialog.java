/*
 * A modal dialog that lets the user pick a new model for a device, then hands the change to a
 * background thread. The constructor builds a selector that matches the device's type and sets it
 * to the current model. It lays the selector out above a Cancel/OK bar, places the window and
 * shows it. Pressing OK closes the dialog and starts a ModelChangeTask, which reads device and
 * modelSelector back from the closed dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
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
import javax.swing.WindowConstants;

public class ChangeModelDialog extends JDialog implements ActionListener
{
  final Device device;
  final DevicePanelBase modelSelector;
  private JButton cancelButton;
  private JButton okButton;

  public ChangeModelDialog(Frame f, Device dev)
  {
    super(f, true);
    device = dev;
    setResizable(false);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(Toolbox.getString("DIALOG_CHANGE_MODEL"));
    // The device's type supplies the selector, and it is preset to the current model, so pressing
    // OK without touching it submits the model already in use.
    modelSelector = dev.getDeviceType().createModelSelector(this);
    Device$Model model = dev.getModel();
    modelSelector.setDeviceModel(model);
    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);
    Box controlBar = new Box(BoxLayout.X_AXIS);
    controlBar.add(Box.createHorizontalGlue());
    controlBar.add(cancelButton);
    controlBar.add(Box.createHorizontalStrut(5));
    controlBar.add(okButton);
    controlBar.add(Box.createHorizontalStrut(5));
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(20,10,10,10);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridx = 0;
    gbc.gridy = 0;
    cp.add(modelSelector, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(2,2,10,2);
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    cp.add(controlBar, gbc);
    packOnScreen();
    GraphicsEnvironment baseGE = GraphicsEnvironment.getLocalGraphicsEnvironment();
    Rectangle screenRect = baseGE.getMaximumWindowBounds();
    // The position centres an 800 by 400 area within the usable screen bounds rather than using
    // the packed size, with at least 10 and 20 pixels kept from the edge; a 1920 by 1040 area
    // gives 560, 320.
    int relX = (screenRect.width-800)/2;
    if (relX < 10)
      relX = 10;
    int relY = (screenRect.height-400)/2;
    if (relY < 20)
      relY = 20;
    setLocation(screenRect.x+relX, screenRect.y+relY);
    // Because the dialog is modal, this call does not return until the dialog is disposed.
    setVisible(true);
  }

  private void packOnScreen()
  {
    getContentPane().invalidate();
    pack();
    WindowManager.ensureOnScreen(this);
  }

  public void actionPerformed(final ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("ok"))
    {
      dispose();
      // The change runs on its own thread so the event thread stays free while the device is
      // changed.
      ModelChangeTask changer = new ModelChangeTask(this);
      Thread t = new Thread(changer);
      t.setName("modelChanger");
      t.start();
    }
    else if (cmd.equals("cancel"))
      dispose();
    else
      throw new RuntimeException("unexpected action command "+cmd);
  }
}
