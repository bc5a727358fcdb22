/*
 * Device panel that splits DeviceLTPB models into a US list and an international list, with paired
 * radio buttons deciding which list is active and a button that opens a ModelBrowser on this
 * panel. The usSelected flag is the shared state: it starts from Toolbox.supplyFlag, is reset by
 * radio clicks and by setDeviceModel, and decides which list getDeviceModel reads.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceLTPB;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class LTPBModelSelector extends DevicePanelBase implements ActionListener
{

  private JButton modelButton = new JButton( Toolbox.getString( "DIALOG_MODEL_SELECTOR" ));
  private JRadioButton usRadio;
  private JRadioButton intlRadio;
  JComboBox usBox;
  JComboBox intlBox;
  boolean usSelected;

  public LTPBModelSelector( JDialog jDialog )
  {
    super( jDialog );
    modelButton.addActionListener( this );
    usBox = new JComboBox( DeviceLTPB.getUsModels());
    intlBox = new JComboBox( DeviceLTPB.getIntlModels());
    usRadio = new JRadioButton( Toolbox.getString( "DIALOG_US_MODELS" ));
    usRadio.addActionListener( this );
    intlRadio = new JRadioButton( Toolbox.getString( "DIALOG_INTERNATIONAL_MODELS" ));
    intlRadio.addActionListener( this );
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add( usRadio );
    buttonGroup.add( intlRadio );

    usSelected = Toolbox.supplyFlag;
    // Only the active list is enabled, and the radio buttons mirror the flag.
    usBox.setEnabled( usSelected );
    intlBox.setEnabled( ! usSelected );
    usRadio.setSelected( usSelected );
    intlRadio.setSelected( ! usSelected );
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // Config box
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    add( usBox, gridBagConstraints );
    // Lists sit in column 0, their radio buttons beside them in column 1, and the button in column
    // 2 spans both rows.
    gridBagConstraints.gridy = 1;
    add( intlBox, gridBagConstraints);

    // Config radios
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add( usRadio, gridBagConstraints);
    gridBagConstraints.gridy = 1;
    add( intlRadio, gridBagConstraints);

    // Config button
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    add( modelButton, gridBagConstraints );

  }

  @Override
  public Device.Model getDeviceModel()
  {
    if ( usSelected )
    {
      return new Device.Model((Device.Model) usBox.getSelectedItem());
    }
    else
    {
      return new Device.Model((Device.Model) intlBox.getSelectedItem());
    }
  }

  @Override
  public void setDeviceModel( Device.Model model )
  {
    // The model is offered to both lists, and a non-editable JComboBox keeps its old selection for
    // an item it does not hold, so equality with the US selection tells which list has it. E.g. an
    // international-only model leaves the US selection unequal, so usSelected becomes false.
    usBox.setSelectedItem( model );
    intlBox.setSelectedItem( model );
    usSelected = model.equals( usBox.getSelectedItem());
    usRadio.setSelected( usSelected );
    intlRadio.setSelected( ! usSelected );
    usBox.setEnabled( usSelected );
    intlBox.setEnabled( ! usSelected );
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    Object source = e.getSource();
    if ( source == modelButton )
    {
      new ModelBrowser( this, dialog );
    }
    else if (( source == usRadio ) || ( source == intlRadio ))
    {
      // Radio clicks only switch the active list; the selection inside each list is kept.
      usSelected = usRadio.isSelected();
      usBox.setEnabled( usSelected );
      intlBox.setEnabled( ! usSelected );
    }
  }

}
