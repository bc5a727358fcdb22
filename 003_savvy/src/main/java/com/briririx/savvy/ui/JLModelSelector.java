/*
 * Device panel holding a single combo box of DeviceJL models that starts on the first entry.
 * getDeviceModel returns a new Model built from the selected item. setDeviceModel selects a
 * matching entry and leaves the selection as it was when the model is not in the list.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceJL;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class JLModelSelector extends DevicePanelBase
{
  private JComboBox modelBox = new JComboBox( DeviceJL.getModels());

  public JLModelSelector( JDialog jDialog )
  {
    super( jDialog );
    modelBox.setSelectedIndex( 0 );
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    add( modelBox, gridBagConstraints );
  }

  @Override
  public Device.Model getDeviceModel()
  {
    return new Device.Model((Device.Model) modelBox.getSelectedItem());
  }

  @Override
  public void setDeviceModel( Device.Model model )
  {
    modelBox.setSelectedItem( model );
  }
}
