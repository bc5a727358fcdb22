/*
 * Builds the ODV2 setup form: a model selector, a firmware version list, a baud-rate list and a
 * MODBUS address field laid out in four grid rows. Each edit to the address field is passed to the
 * owning dialog as an "update" action, so it can recheck isInputValid. verifyDevice then turns the
 * current selections into a "$ODV2|phantom|…" address spec and registers a phantom device through
 * the factory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.OptionsPanel;
import com.briririx.savvy.ui.ODV2ModelSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Option panel for ODV2 setup.
 */
public class ODV2SetupPanel extends OptionsPanel
  implements DocumentListener
{ 
  /**
   * Model hardware version.
   */
  private ODV2ModelSelector modelSelector;
  /**
   * Firmware version.
   */
  private JComboBox versionBox;
  /**
   * MODBUS baud rate.
   */
  private JComboBox baudBox;
  /**
   * MODBUS address.
   */
  private JTextField addressField;
  /**
   * Reference to container.
   */
  private DeviceDialog dialog;

  /**
   * One-arg constructor.
   * @param dialog  parent, to which option changes will be passed for enabling
   * and disabling the OK button.
   */
  public ODV2SetupPanel(DeviceDialog dialog)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    this.dialog = dialog;
    
    // Create Swing components
    JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
    modelSelector = new ODV2ModelSelector(dialog);
    
    JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
    Device$SoftwareVersion[] versions = DeviceType.ODV2.getPhantomSoftwareVersions(256);
    versionBox = new JComboBox(versions);
    versionBox.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
    // Preselects the final entry of the version list.
    versionBox.setSelectedIndex(versionBox.getItemCount() - 1);

    baudBox = new JComboBox(ODV2SerialAddress.baudRates);
    baudBox.setSelectedItem(ODV2SerialAddress.defaultBaudRate);
    
    JLabel addressLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
    // Trailing spaces are harmless because both isInputValid and verifyDevice trim the text before
    // parsing.
    addressField = new JTextField("1   ");
    // Registering here routes every insert, remove or change in the field through notifyChanged.
    addressField.getDocument().addDocumentListener(this);
    
    // Add the Swing components into the panel.
    setLayout(new GridBagLayout());
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();
    // One constraints object is reused for all rows, so anchor and insets carry over from one row
    // to the next.
    gbc.insets = new Insets(2,5,2,5); 
    { // rank 0: model
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridx = 0;
      gbc.gridy = 0;
      add(modelLabel, gbc);
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      add(modelSelector, gbc);
    }
    { // rank 1: fw version
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridx = 0;
      gbc.gridy = 1;
      add(versionLabel, gbc);
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      add(versionBox, gbc);
    }
    { // rank 2: baud rate
      // Only the combo is placed in this row; its WEST anchor is left over from the version row.
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.gridx = 1;
      add(baudBox, gbc);
    }
    { // rank 3: address
      gbc.gridy = 3;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridx = 0;
      add(addressLabel, gbc);
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridx = 1;
      add(addressField, gbc);
    }
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * Create a phantom ODV2 device from the current selections.
   * @return  true
   */
  @Override
  protected boolean verifyDevice(Device device)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException,
           MalformedURLException
  {
    Device$Model model = modelSelector.getModel();
    Device$SoftwareVersion sw = (Device$SoftwareVersion)versionBox.getSelectedItem();
    // Sends the position within ODV2SerialAddress.baudRates, not a bit rate, matching the index
    // form that describe writes. For example, the default 115200 entry is at position 4.
    int bpsCode = baudBox.getSelectedIndex();
    // No range check here; the 1..63 rule lives in isInputValid, and text that is not a number
    // throws NumberFormatException.
    int address = Integer.parseInt(addressField.getText().trim());

    // With the defaults and address 1, this gives "$ODV2|phantom|4|1".
    String addrSpec = "$ODV2|phantom|" + bpsCode + "|" + address;
    StringDeviceAddress phantomAddress = new StringDeviceAddress(addrSpec);
    Device$Factory.addDevice(DeviceType.ODV2, phantomAddress, model, sw, 0);
    return true;
  }

  @Override
  public boolean isInputValid()
  {
    boolean selectionsOK;
    try {
      int mbAddr = Integer.parseInt(addressField.getText().trim());
      // For example, " 7 " passes, while "64" and "0" fail; empty or non-numeric text goes to the
      // catch and also fails.
      selectionsOK =(mbAddr >= 1 && mbAddr <= 63);
    } catch(NumberFormatException ignoreMe) {
      selectionsOK = false;
    } 
    return selectionsOK;
  }

  ///////////////////////////////////////////////////////////////////////////

  public void changedUpdate(DocumentEvent evt)
  {
    notifyChanged();
  }

  public void insertUpdate(DocumentEvent evt)
  {
    notifyChanged();
  }

  public void removeUpdate(DocumentEvent evt)
  {
    notifyChanged();
  }

  private void notifyChanged()
  {
    // The dialog receives an ActionEvent with command "update" whose source is this panel.
    dialog.actionPerformed
      (new ActionEvent(this, 0, "update"));
  }
}
