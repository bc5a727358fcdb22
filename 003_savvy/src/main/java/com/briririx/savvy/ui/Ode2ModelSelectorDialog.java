/*
 * Shows a modal dialog that filters the ODE2 models by supply phase, voltage and motor phase. On
 * OK it writes the chosen model into the owner's US or international combo box. Every radio
 * button, and OK and Cancel, goes to actionPerformed: Cancel disposes, OK copies selectedModel and
 * disposes, and any other source rebuilds the list through populateModels. valueChanged keeps
 * selectedModel, the info label and OK's enabled state in step with the list. The constructor lays
 * out the widgets, fills the list once, positions the window and then blocks in setVisible until
 * the dialog closes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceODE2;
import com.briririx.savvy.model.Ode2Model;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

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

class Ode2ModelSelectorDialog extends JDialog
	implements ActionListener, ListSelectionListener
{
	// MODELS
	private DefaultListModel modelListModel = new DefaultListModel();

	// ATTRIBUTES
	JRadioButton singlePhaseButton;
	private JRadioButton threePhaseButton;
	
	/**
	 * The second phase pair filters by motor phase through DeviceODE2.isSinglePhaseMotor,
	 * independently of the supply phase above.
	 */
	private JRadioButton singlePhaseButton2;
	private JRadioButton threePhaseButton2;
	
	/**
	 * Only one voltage can be selected at a time. volt115Button is shown only when the owner has
	 * US models selected.
	 */
	private JRadioButton volt115Button;
	private JRadioButton volt230Button;
	private JRadioButton volt460Button;

	// WIDGETS
	private JList modelList;
	private JLabel infoLabel;
	private JButton okButton;
	private JButton cancelButton;
		
	/**
	 * Set by valueChanged and cleared by populateModels; it is null while no row is selected.
	 */
	private Ode2Model selectedModel = null;
	
   /**
    * Provides usModelsSelected, which picks both the model catalogue and the combo box that OK
    * writes to.
    */
   final ODE2ModelSelector owner;


	Ode2ModelSelectorDialog(ODE2ModelSelector owner, JDialog parent)
	{
		// Modal, so setVisible at the end of this constructor does not return until the dialog is
		// disposed.
		super(parent, true);
		
      Objects.requireNonNull(owner);
      this.owner = owner;

		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// create widgets
		
		singlePhaseButton = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		singlePhaseButton.addActionListener(this);
		threePhaseButton = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhaseButton.addActionListener(this);
		ButtonGroup phaseButtonGroup = new ButtonGroup();
		phaseButtonGroup.add(singlePhaseButton);
		phaseButtonGroup.add(threePhaseButton);
		
		volt115Button = new JRadioButton(Toolbox.getString("DIALOG_115V"));
		volt115Button.addActionListener(this);
		volt230Button = new JRadioButton(Toolbox.getString("DIALOG_230V"));
		volt230Button.addActionListener(this);
		volt460Button = new JRadioButton(Toolbox.getString("DIALOG_460V"));
		volt460Button.addActionListener(this);
		ButtonGroup voltageButtonGroup = new ButtonGroup();
		voltageButtonGroup.add(volt115Button);
		voltageButtonGroup.add(volt230Button);
		voltageButtonGroup.add(volt460Button);
		
		singlePhaseButton2 = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		singlePhaseButton2.addActionListener(this);
		threePhaseButton2 = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhaseButton2.addActionListener(this);
		ButtonGroup phaseButtonGroup2 = new ButtonGroup();
		phaseButtonGroup2.add(singlePhaseButton2);
		phaseButtonGroup2.add(threePhaseButton2);
		
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.setModel(modelListModel);
		// The renderer reads singlePhaseButton, so that button must be assigned before any row is
		// painted.
		modelList.setCellRenderer(new Ode2ModelRenderer(this));
		modelList.addListSelectionListener(this);
		JScrollPane modelListScrollPane = new JScrollPane(modelList);

		infoLabel = new JLabel();
		
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		// Enter presses OK, which stays disabled until a row is selected.
		getRootPane().setDefaultButton(okButton);
      
      cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		

		// Defaults are three-phase supply, 460 V and a three-phase motor. They are set before the
		// first populateModels, so the initial list is already filtered.
		threePhaseButton.setSelected(true);
		volt460Button.setSelected(true);

		threePhaseButton2.setSelected(true);
		
	
		// place widgets
		
		// phase && voltage box
		Box phaseVoltageBox = new Box(BoxLayout.Y_AXIS);
		phaseVoltageBox.setBorder(DevicePanelBase.inputBorder);
		phaseVoltageBox.add(singlePhaseButton);
		phaseVoltageBox.add(Box.createVerticalStrut(2));
		phaseVoltageBox.add(threePhaseButton);
		
		phaseVoltageBox.add(Box.createVerticalStrut(10));
		
		// For non-US models volt115Button is created but never shown. Because volt460Button is
		// preselected it stays unselected, so its filter term never excludes a model.
		if(owner.usModelsSelected)
		{
			phaseVoltageBox.add(Box.createVerticalStrut(2));
			phaseVoltageBox.add(volt115Button);
		}		
		
		phaseVoltageBox.add(volt230Button);
		phaseVoltageBox.add(Box.createVerticalStrut(2));
		phaseVoltageBox.add(volt460Button);
		phaseVoltageBox.add(Box.createVerticalGlue());
		
		// phase2 && model box
		Box phase2ModelBox = new Box(BoxLayout.Y_AXIS);
		phase2ModelBox.setBorder(DevicePanelBase.motorBorder);
		phase2ModelBox.add(singlePhaseButton2);
		phase2ModelBox.add(Box.createVerticalStrut(2));
		phase2ModelBox.add(threePhaseButton2);
		
		phase2ModelBox.add(Box.createVerticalStrut(10));
		
		phase2ModelBox.add(modelListScrollPane);
		phase2ModelBox.add(Box.createVerticalGlue());
		
		// buttons box
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		
		// layout constraints to place widgets
		GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(5, 5, 5, 5);

		// place phase && voltage (top left)
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		contentPane.add(phaseVoltageBox, gbc);
		
		// place phase2 && model (top right)
		gbc.gridx = 1;
		gbc.gridy = 0;
		// Fill BOTH lets the model list stretch to its grid cell; the info label resets fill to
		// NONE.
		gbc.fill = GridBagConstraints.BOTH;
		contentPane.add(phase2ModelBox, gbc);
		
		// place info 
		gbc.gridx = 0;
		// Row 1 holds nothing in this dialog, so GridBagLayout collapses it and the info label
		// follows directly below the top row.
		gbc.gridy = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.NORTH;
		contentPane.add(infoLabel, gbc);
		
		// place buttons (bottom right)
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 10, 2);
		contentPane.add(buttonBox, gbc);

		// load model data
		populateModels();
		
		// position offset from the parent dialog
		Rectangle winBounds = parent.getBounds();
		// The dialog is offset 40 pixels right and down from the parent. For example, a parent at
		// (100, 50) places this dialog at (140, 90).
		setLocation(winBounds.x + 40, winBounds.y + 40);

		setVisible(true);
	}


	// IMPLEMENTS ActionListener

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		
		// Sources are compared by identity because this one listener serves every button.
		if(source == cancelButton)
		{
			dispose();
		}
		else if(source == okButton)
		{
			// The combo box chosen here uses the same flag that chose the catalogue in
			// populateModels.
			if(owner.usModelsSelected) 
			{
				owner.usModelsCombo.setSelectedItem(selectedModel);
			}
			else 
			{
				owner.internationalModelsCombo.setSelectedItem(selectedModel);
			}
			
			dispose();
		}
		else
		{
			// Any radio-button click comes here, even on a button that is already selected, and
			// rebuilds the whole list.
			populateModels();
		}
	}
	

	// IMPLEMENTS ListSelectionListener

	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		// Intermediate events during a drag are skipped, so the label updates once the selection
		// settles.
		if(!evt.getValueIsAdjusting())
		{
			modelList.ensureIndexIsVisible(modelList.getSelectedIndex());

			selectedModel = (Ode2Model) modelList.getSelectedValue();

			infoLabel.setText(selectedModel == null ? "" : selectedModel.toString());
			// Enabled only while a model is selected, so OK never hands on a null model.
			okButton.setEnabled(selectedModel != null);
		}
	}


	// PRIVATE OPS

	private void populateModels()
	{
		// Resets the selection state first, so OK stays disabled until the user picks from the new
		// list.
		selectedModel = null;
		
		infoLabel.setText("");
		okButton.setEnabled(false);
      
		modelListModel.clear();
      
		// Picks the US or international catalogue using the owner flag.
		Ode2Model[] models = owner.usModelsSelected ? DeviceODE2.getUsModels() : DeviceODE2.getInternationalModels();
        
		for(int i = 0; i < models.length; i++)
		{
			// Each term is true unless its button is selected and the model fails that button's
			// test, so only selected buttons filter. For example, with three-phase, 460 V and
			// three-phase motor selected, a model is kept only if isThreePhase and is460V hold and
			// isSinglePhaseMotor is false.
			if     (
					(!singlePhaseButton.isSelected()  || models[i].isSinglePhase()) && 
					(!threePhaseButton.isSelected()   || models[i].isThreePhase()) && 
					
					(!volt115Button.isSelected()	  || models[i].is115V()) && 
					(!volt230Button.isSelected()	  || models[i].is230V()) && 
					(!volt460Button.isSelected()      || models[i].is460V()) && 
					
					(!singlePhaseButton2.isSelected()  || DeviceODE2.isSinglePhaseMotor(models[i])) &&
					(!threePhaseButton2.isSelected()  || !DeviceODE2.isSinglePhaseMotor(models[i]))  
				)
            modelListModel.addElement(models[i]);
		}

		// Repacks so the dialog resizes to fit the new list, then keeps it on screen.
		getContentPane().invalidate();
		pack();
		WindowManager.ensureOnScreen(this);
	}	
}
