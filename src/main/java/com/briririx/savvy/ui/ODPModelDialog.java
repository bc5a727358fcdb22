/*
 * Shows a modal picker listing SeriesEModel entries from the DeviceODP US or international table,
 * picked by the owner's usSelected flag, keeping only standard models and narrowing them by a
 * phase pair and a voltage group. The constructor builds the widgets, fills the list and shows the
 * dialog, blocking until it is disposed. Radio clicks rebuild the list through populateModels,
 * valueChanged keeps selectedModel and OK in step with the list, and OK writes the pick into the
 * owner combo matching the table listed. ODPModelRenderer reads singlePhase back from this dialog
 * to word each row through describePower.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceODP;
import com.briririx.savvy.model.SeriesEModel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ODPModelDialog extends JDialog implements ActionListener, ListSelectionListener
{
	// A dialog used to choose from a list of model designations
	
	// constructor
	ODPModelDialog(ODPModelSelector owner, JDialog parent)
	{
		// Modal on the parent, so the setVisible(true) at the end of this constructor returns only
		// once the dialog is disposed.
		super(parent, true);  // modal dialog
		this.owner = owner;  // save reference to the host window
		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		//build button group for modes
		singlePhase = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		singlePhase.addActionListener(this);
		threePhase = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhase.addActionListener(this);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(singlePhase);
		modeGroup.add(threePhase);
				
		//build button group for volts
		volts230 = new JRadioButton(Toolbox.getString("DIALOG_230V"));
		volts230.addActionListener(this); 
		volts460 = new JRadioButton(Toolbox.getString("DIALOG_460V"));
		volts460.addActionListener(this);
		volts525 = new JRadioButton(Toolbox.getString("DIALOG_525V"));
		volts525.addActionListener(this);
		volts575 = new JRadioButton(Toolbox.getString("DIALOG_575V"));
		volts575.addActionListener(this);
		// 460 V is switched on below, so exactly one voltage filter applies from the first fill
		// onward.
		ButtonGroup voltageGroup = new ButtonGroup();
		voltageGroup.add(volts230);
		voltageGroup.add(volts460);
		voltageGroup.add(volts525);
		voltageGroup.add(volts575);

		//build model list
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.setModel(listModel);
		// The renderer reads singlePhase from this dialog and labels each row with describePower.
		modelList.setCellRenderer(new ODPModelRenderer(this));
		modelList.addListSelectionListener(this);
		JScrollPane listScroller = new JScrollPane(modelList);
		infoLabel = new JLabel();
		
		//build buttons and apply default selections
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		threePhase.setSelected(true);
		volts460.setSelected(true);
		
		//put the input choice widgets in a Box, pretty up
		Box inputPanel = new Box(BoxLayout.Y_AXIS);
		inputPanel.setBorder(ModelSelector.inputBorder);
		inputPanel.add(singlePhase);
		inputPanel.add(Box.createVerticalStrut(2));
		inputPanel.add(threePhase);
		inputPanel.add(Box.createVerticalStrut(10));
		inputPanel.add(volts230);
		inputPanel.add(Box.createVerticalStrut(2));
		inputPanel.add(volts460); 
		//525V is only offered when the US list is not selected
		if (!owner.usSelected) 
		{
			// Left out for the US table, volts525 still belongs to voltageGroup but cannot be
			// clicked, so the voltage filter there is 230, 460 or 575 V.
			inputPanel.add(Box.createVerticalStrut(2));
			inputPanel.add(volts525);  
		}
		inputPanel.add(Box.createVerticalStrut(2));
		inputPanel.add(volts575);  
		inputPanel.add(Box.createVerticalGlue());
			
		//put the motors into a box
		Box motorPanel = new Box(BoxLayout.Y_AXIS);
		motorPanel.setBorder(ModelSelector.motorBorder);
		motorPanel.add(listScroller);
		motorPanel.add(Box.createVerticalGlue());
		
		//create button panel
		Box bottomPanel = new Box(BoxLayout.X_AXIS);
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(cancelButton);  
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(okButton); 
		bottomPanel.add(Box.createHorizontalStrut(5)); 

		// add it all to the parent container!
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5,5,5,5);
		gridBagConstraints.gridx = 0; 
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		pane.add(inputPanel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The list panel alone occupies column 1 and fills its cell; the label and buttons go on
		// row 2, and row 1 holds nothing.
		pane.add(motorPanel, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		pane.add(infoLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets (2,2,10,2);
		pane.add(bottomPanel, gridBagConstraints);
		
		//show initial results
		populateModels();
		Rectangle parentBounds = parent.getBounds();
		setLocation(parentBounds.x+40, parentBounds.y+40);
		setVisible(true);  
	}

	// receives events from widgets
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource(); 
		if (source == cancelButton) 
		{
			dispose();
		} else if (source == okButton) 
		{
			// The same flag picks the table in populateModels, so the model goes to the combo of
			// the list it came from.
			if (owner.usSelected) 
			{
				owner.usModelCombo.setSelectedItem(selectedModel);
			} else 
			{
				owner.internationalModelCombo.setSelectedItem(selectedModel);
			}
			dispose();
		} else 
		{	// a radio button
			populateModels();
		}
	}

	// mouseclicks in list come here
	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		//rather than getting multiple events per selection, just listen to notice when operation is totally complete
		if (e.getValueIsAdjusting() == false) 
		{
			modelList.ensureIndexIsVisible(modelList.getSelectedIndex());
			// With nothing selected this is null, so the label empties and OK is disabled.
			selectedModel =	(SeriesEModel) modelList.getSelectedValue();
			infoLabel.setText(selectedModel==null ? "" : selectedModel.toString());
			okButton.setEnabled(selectedModel != null);
		}
	}
		
	private void populateModels() 
	{
		selectedModel = null;
		infoLabel.setText("");
		okButton.setEnabled(false);
		listModel.clear();
		// The table is chosen anew on every rebuild from owner.usSelected at that moment.
		SeriesEModel[] models = owner.usSelected ? DeviceODP.getUsModels() : DeviceODP.getInternationalModels();
		for (int i = 0; i < models.length; i++) 
		{
			// Unlisted models never appear, whatever the filters. SeriesEModel: isFiltered() = three phase
			// (phases flag other than 1), so single phase is !isFiltered().
			if (models[i].isStandard())
			{
				// Each clause passes when its button is off; with 3 phase and 460 V on, a standard
				// model stays only if isFiltered and is460V are true.
				if (     (!singlePhase.isSelected() || !models[i].isFiltered())
						&& (!threePhase.isSelected() || models[i].isFiltered())
						&& (!volts230.isSelected() || models[i].is230V())
						&& (!volts460.isSelected() || models[i].is460V())
						&& (!volts525.isSelected() || models[i].is525V())
						&& (!volts575.isSelected() || models[i].is575V()) ) 
				{
					listModel.addElement(models[i]);
				}	
			} 
		}
		// Invalidating before pack lets the dialog resize to the new row count.
		getContentPane().invalidate();  //so it will get right size after models
		pack();
		WindowManager.ensureOnScreen(this); 
	}
	
	// status
	private DefaultListModel listModel = new DefaultListModel();
	/**
	 * Package-private because ODPModelRenderer reads it to word each row.
	 */
	JRadioButton singlePhase;
	private JRadioButton threePhase;
	private JRadioButton volts230;
	private JRadioButton volts460;
	private JRadioButton volts525;
	private JRadioButton volts575;
	private JList modelList;
	private JLabel infoLabel;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Set by valueChanged, cleared by populateModels, and passed to the owner's combo on OK.
	 */
	private SeriesEModel selectedModel = null;
	
	//key collaborating objects
	final ODPModelSelector owner;
}
