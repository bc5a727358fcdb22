package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device.Model;
import com.briririx.savvy.model.DeviceODP;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/* ODPModelSelector: UI component that selects models for ODP
 * devices */
public class ODPModelSelector extends DevicePanelBase
									implements ActionListener
{
	
	private JButton modelButton =
		new JButton( Toolbox.getString( "DIALOG_MODEL_SELECTOR" ) );
	private JRadioButton usModelsRadio;
	private JRadioButton internationalModelsRadio;
	
	JComboBox usModelsCombo;
	JComboBox internationalModelsCombo;
	
	boolean usModelsSelected;
	
	public ODPModelSelector( JDialog parentDialog )
	{
		super( parentDialog );
		
		// Set up event handling on the model selector button
		modelButton.addActionListener( this );
		
		usModelsCombo = new JComboBox<Model>( DeviceODP.getModels() );
		internationalModelsCombo = new JComboBox<Model>( DeviceODP.getInternationalModels() );
		
		// Radio buttons that switch between US and international models
		usModelsRadio = new JRadioButton( Toolbox.getString( "DIALOG_US_MODELS" ) );
		usModelsRadio.addActionListener( this );
		internationalModelsRadio = new JRadioButton( Toolbox.getString( "DIALOG_INTERNATIONAL_MODELS" ) );
		internationalModelsRadio.addActionListener( this );
		
		// Put the two models radio buttons in a ButtonGroup so they
		// act as a set (only one can be active)
		ButtonGroup bg = new ButtonGroup();
		bg.add( usModelsRadio );
		bg.add( internationalModelsRadio );
		
		// Start with the US or international models according to the toolbox flag
		usModelsSelected = Toolbox.supplyFlag;
		usModelsCombo.setEnabled( usModelsSelected );
		internationalModelsCombo.setEnabled( !usModelsSelected );
		usModelsRadio.setSelected( usModelsSelected );
		internationalModelsRadio.setSelected( !usModelsSelected );
		
		// Lay out components
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		add( usModelsCombo, c );
		c.gridy = 1;
		add( internationalModelsCombo, c );
		
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		add( usModelsRadio, c );
		c.gridy = 1;
		add( internationalModelsRadio, c );
		
		c.gridx = 2;
		c.gridy = 0;
		// Spans both rows so the button sits beside the two combo and radio pairs.
		c.gridheight = 2;
		add( modelButton, c );
	}

	@Override
	public Model getDeviceModel()
	{
		// Returns a copy built from the selected item of whichever combo is enabled, so callers
		// never hold the combo's own entry. A null selection is passed straight to the Model
		// constructor.
		if ( usModelsSelected )
			return new Model( (Model) usModelsCombo.getSelectedItem() );
		else
			return new Model( (Model) internationalModelsCombo.getSelectedItem() );
	}

	@Override
	public void setDeviceModel( Model deviceModel )
	{
		// Both combos are given the model; JComboBox keeps its current selection when the item is
		// not in its list, so the check below decides which list actually holds it.
		usModelsCombo.setSelectedItem( deviceModel );
		internationalModelsCombo.setSelectedItem( deviceModel );
		
		// Set things up so the combo box for the appropriate model is active
		// and the radio button is set
		usModelsSelected = deviceModel.equals( usModelsCombo.getSelectedItem() );
		usModelsRadio.setSelected( usModelsSelected );
		internationalModelsRadio.setSelected( !usModelsSelected );
		usModelsCombo.setEnabled( usModelsSelected );
		internationalModelsCombo.setEnabled( !usModelsSelected );
		
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		// Both radio buttons and the dialog button share this listener, so the event source picks
		// the branch.
		Object source = event.getSource();
		if ( source == modelButton )
		{
			new ODPModelDialog( this, dialog );
		}
		else if ( (source == usModelsRadio) || (source == internationalModelsRadio) )
		{
			// Read from the US radio only; the ButtonGroup keeps exactly one selected once either
			// has been set, so the international state is its inverse.
			usModelsSelected = usModelsRadio.isSelected();
			usModelsCombo.setEnabled( usModelsSelected );
			internationalModelsCombo.setEnabled( !usModelsSelected );
		}
	}

}
