/*
 * Builds a panel with one combo box listing the ODE3 models and, to its right, a button that opens
 * Ode3ModelSelectorDialog with this panel and the owning dialog kept by DevicePanelBase.
 * getDeviceModel and setDeviceModel read and write the combo's current selection.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device.Model;
import com.briririx.savvy.model.DeviceODE3;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/* ODE3ModelSelector: UI component that selects models for ODE3 devices */
public class ODE3ModelSelector extends DevicePanelBase
									implements ActionListener
{
	
	private JButton modelButton =
		new JButton( Toolbox.getString( "DIALOG_MODEL_SELECTOR" ) );
	
	JComboBox modelCombo;
	
	boolean usModelsSelected;
	
	public ODE3ModelSelector( JDialog parentDialog )
	{
		super( parentDialog );
		
		// Set up event handling on the model selector button
		modelButton.addActionListener( this );
		
		modelCombo = new JComboBox<Model>( DeviceODE3.getModels() );
		
		// Take the US/international choice from the toolbox flag
		usModelsSelected = Toolbox.supplyFlag;
		
		// Lay out components
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		add( modelCombo, c );
		
		c.gridx = 1;
		c.gridy = 0;
		add( modelButton, c );
	}

	@Override
	public Model getDeviceModel()
	{
		// Returns a new Model built from the selected entry, not the list entry itself.
		return new Model( (Model) modelCombo.getSelectedItem() );
	}

	@Override
	public void setDeviceModel( Model deviceModel )
	{
		// Swing matches the given model against the list by equals; in a non-editable combo an
		// unmatched model leaves the current selection unchanged.
		modelCombo.setSelectedItem( deviceModel );
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		Object source = event.getSource();
		if ( source == modelButton )
		{
			new Ode3ModelSelectorDialog( this, dialog );
		}
	}

}
