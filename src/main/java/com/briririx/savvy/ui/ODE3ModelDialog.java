/*
 * Shows a modal picker that lists DeviceODE3 model entries, narrowed by four radio groups (phase,
 * input voltage, a second phase pair that splits entries by DeviceODE3.is01Model, and hp or kW
 * rating), and copies the chosen entry into the owner's modelCombo. The constructor builds and
 * lays out the widgets, fills the list once and then shows the dialog, which being modal blocks
 * until it is disposed. Each radio click calls populateModels to rebuild the list and drop the
 * selection, valueChanged tracks the pick in selectedModel and gates OK, and ODE3ModelRenderer
 * reads singlePhase and hpUnits back from this dialog to word each row.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceODE3;
import com.briririx.savvy.model.ModelEntry;
import com.briririx.savvy.model.ODE3ModelComparator;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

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

class ODE3ModelDialog extends JDialog implements ActionListener, ListSelectionListener
{
	// A dialog used to choose from a list of model designations
	
	// constructor
	ODE3ModelDialog(ODE3ModelSelector owner, JDialog parent)
	{
		// Modal on the parent, so the setVisible(true) at the end of this constructor returns only
		// after Cancel, OK or the close box has disposed the dialog.
		super(parent, true);  // modal dialog
		this.owner = owner;  // save reference to the host window
		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		//build button group for modes
		singlePhase = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		// Every radio button reports to actionPerformed, whose final branch treats any source
		// other than OK and Cancel as a filter change.
		singlePhase.addActionListener(this);
		threePhase = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhase.addActionListener(this);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(singlePhase);
		modeGroup.add(threePhase);
				
		//build button group for volts
		volts115 = new JRadioButton(Toolbox.getString("DIALOG_115V"));
		volts115.addActionListener(this);
		volts230 = new JRadioButton(Toolbox.getString("DIALOG_230V"));
		volts230.addActionListener(this); 
		volts460 = new JRadioButton(Toolbox.getString("DIALOG_460V"));
		volts460.addActionListener(this);
		ButtonGroup voltageGroup = new ButtonGroup();
		voltageGroup.add(volts115);
		voltageGroup.add(volts230);
		voltageGroup.add(volts460);
		
		//build button group for 01 vs 02 models
		singlePhaseAlt = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		singlePhaseAlt.addActionListener(this);
		threePhaseAlt = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhaseAlt.addActionListener(this); 
		ButtonGroup phaseGroup_02 = new ButtonGroup();
		phaseGroup_02.add(singlePhaseAlt);
		phaseGroup_02.add(threePhaseAlt);
		
		//build button group for units (hp,kw)
		hpUnits = new JRadioButton(Toolbox.getString("DIALOG_UNITS_HP"));
		hpUnits.addActionListener(this);
		kwUnits = new JRadioButton(Toolbox.getString("DIALOG_UNITS_KW"));
		kwUnits.addActionListener(this);
		ButtonGroup unitsGroup = new ButtonGroup();
		unitsGroup.add(hpUnits);
		unitsGroup.add(kwUnits);
		
		//build model list
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// listModel comes from a field initializer, which has already run here because instance
		// initializers execute as soon as the super constructor returns.
		modelList.setModel(listModel);
		// The renderer keeps this dialog and reads singlePhase and hpUnits on every paint, which
		// is why those two fields are not private.
		modelList.setCellRenderer(new ODE3ModelRenderer(this));
		modelList.addListSelectionListener(this);
		JScrollPane listScroller = new JScrollPane(modelList);
		infoLabel = new JLabel();

		//build buttons and apply default selections
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		// Each group gets exactly one button on, and the units pair is set to opposite values of
		// the same flag, so every group constrains the first fill of the list.
		threePhase.setSelected(true);
		volts460.setSelected(true);
		threePhaseAlt.setSelected(true);
		// Units default from the static ODE3ModelSelector.isLocalCountry, while whether 115 V is
		// shown is decided below from the owner's localCountry field.
		hpUnits.setSelected(ODE3ModelSelector.isLocalCountry);  // HP by default in the local country
		kwUnits.setSelected(!ODE3ModelSelector.isLocalCountry); // KW by default elsewhere
		 
		//put the input widgets in a Box, pretty up, ready for insertion on pane
		Box inputPanel = new Box(BoxLayout.Y_AXIS);
		inputPanel.setBorder(ModelSelector.inputBorder);
		inputPanel.add(singlePhase);
		inputPanel.add(Box.createVerticalStrut(2));
		inputPanel.add(threePhase);
		inputPanel.add(Box.createVerticalStrut(10));
		// When skipped, volts115 stays in voltageGroup but is never on screen, so it cannot be
		// clicked and 460 V stays the starting voltage.
		if (owner.localCountry) 
		{
			inputPanel.add(Box.createVerticalStrut(2));
			inputPanel.add(volts115);  // only offered for the local country
		}
		inputPanel.add(volts230);
		inputPanel.add(Box.createVerticalStrut(2));
		inputPanel.add(volts460);  
		inputPanel.add(Box.createVerticalGlue());
		
		//put the units radio buttons a Box too
		Box unitsPanel = new Box(BoxLayout.Y_AXIS);
		unitsPanel.setBorder(ModelSelector.unitsBorder);
		unitsPanel.add(hpUnits);
		unitsPanel.add(Box.createVerticalStrut(2));
		unitsPanel.add(kwUnits);		
		unitsPanel.add(Box.createVerticalGlue());
		
		//put the second phase radio group into a box
		Box phasePanel_02 = new Box(BoxLayout.Y_AXIS);
		phasePanel_02.setBorder(ModelSelector.motorBorder);
		phasePanel_02.add(singlePhaseAlt);
		phasePanel_02.add(Box.createVerticalStrut(2));
		phasePanel_02.add(threePhaseAlt);
		phasePanel_02.add(Box.createVerticalStrut(10)); //give a little space to list
		phasePanel_02.add(listScroller);
		phasePanel_02.add(Box.createVerticalGlue());
		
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
		gridBagConstraints.gridy = 1;
		pane.add(unitsPanel, gridBagConstraints);		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// The phase-and-list panel spans rows 0 and 1 beside the input and units boxes and
		// stretches to fill both.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		pane.add(phasePanel_02, gridBagConstraints);
		// gridheight returns to 1 so the label and the button row on row 2 each take a single row.
		gridBagConstraints.gridheight = 1;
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
		// Offsets the dialog 40 pixels right and down from the parent's corner; a parent at (100,
		// 200) puts it at (140, 240).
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
			// OK is enabled only while selectedModel is non-null, so the combo always receives an
			// entry that is in the filtered list.
			owner.modelCombo.setSelectedItem(selectedModel);
			dispose();
		} else 
		{	// a radio button
			// Any radio click, even on the already selected button, rebuilds the list and clears
			// the current choice.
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
			// Handled once per finished change; when nothing is selected, selectedModel becomes
			// null, the label empties and OK is disabled.
			selectedModel =	(ModelEntry) modelList.getSelectedValue();
			infoLabel.setText(selectedModel==null ? "" : selectedModel.toString());
			okButton.setEnabled(selectedModel != null);
		}
	}
		
	private void populateModels() 
	{
		// The choice is reset first so OK and the label never point at an entry the new filters
		// might exclude.
		selectedModel = null;
		infoLabel.setText("");
		okButton.setEnabled(false);
		listModel.clear();
		ModelEntry[] models = DeviceODE3.getModelEntries();
		// Sorting is in place with ODE3ModelComparator, so rows follow the comparator whatever
		// order the entries arrive in.
		Arrays.sort(models, new ODE3ModelComparator());
		for (int i = 0; i < models.length; i++) 
		{
			// Each clause passes when its button is off, so only the selected button of each group
			// constrains an entry. Example: with 3 phase, 460 V, the second 3 phase and HP on, an
			// entry stays only if isThreePhase, is460V and isRatedInHp hold and is01Model is
			// false; if none match, the list is just empty.
			if ((!hpUnits.isSelected() || models[i].isRatedInHp())
				&& (!kwUnits.isSelected() || !models[i].isRatedInHp())
				&& (!singlePhase.isSelected() || models[i].isSinglePhase())
				&& (!threePhase.isSelected() || models[i].isThreePhase())
				&& (!volts115.isSelected() || models[i].is115V())
				&& (!volts230.isSelected() || models[i].is230V())
				&& (!volts460.isSelected() || models[i].is460V())
				&& (!singlePhaseAlt.isSelected() || DeviceODE3.is01Model(models[i]))
				&& (!threePhaseAlt.isSelected() || !DeviceODE3.is01Model(models[i])) ) 
			{
				listModel.addElement(models[i]);
			}
		}
		// Invalidating before pack makes the dialog recompute its size for the new number of rows.
		getContentPane().invalidate();  //so it will get right size after models
		pack();
		WindowManager.ensureOnScreen(this); 
	}
	
	// status
	private DefaultListModel listModel = new DefaultListModel();
	/**
	 * Package-private because ODE3ModelRenderer reads it to pick the display name, as it does
	 * hpUnits.
	 */
	JRadioButton singlePhase;
	private JRadioButton threePhase;
	private JRadioButton singlePhaseAlt;
	private JRadioButton threePhaseAlt;
	private JRadioButton volts115;
	private JRadioButton volts230;
	private JRadioButton volts460;
	JRadioButton hpUnits;
	private JRadioButton kwUnits;
	private JList modelList;
	private JLabel infoLabel;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Written only by valueChanged and cleared by populateModels; this is what OK hands to the
	 * owner.
	 */
	private ModelEntry selectedModel = null;
	
	//key collaborating objects
	final ODE3ModelSelector owner;
}
