/*
 * Shows a modal list of ODV2 models filtered by phase and voltage radio buttons and, on OK, puts
 * the chosen model into one of the owner's combo boxes. Every radio button click rebuilds the list
 * through updateModelList, which clears the selection and disables OK until valueChanged records a
 * new pick in selectedModel. The owner's usSelected flag is read twice: once to choose the source
 * array of models, and again to choose which combo receives the result. The constructor builds,
 * lays out and fills the dialog before showing it, and because the dialog is modal the constructor
 * returns only after the window is disposed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceODV2;
import com.briririx.savvy.model.ODV2Model;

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

/**
 * <p>Title: ODV2ModelDialog</p>
 * Description: A model selection dialog for ODV2 devices.
 */

class ODV2ModelDialog extends JDialog implements ActionListener, ListSelectionListener {

	private DefaultListModel listModel = new DefaultListModel();

	/**
	 * Package-visible because ODV2ModelCellRenderer reads its state to choose each model's display
	 * name, so the list text follows the phase choice.
	 */
	JRadioButton phase1Button;
	private JRadioButton phase3Button;
	private JRadioButton volt230Button;
	private JRadioButton volt460Button;
	private JRadioButton volt525Button;
	private JRadioButton volt575Button;
	private JList modelList;
	private JLabel infoLabel;
	private JButton okButton;
	private JButton cancelButton;

	private ODV2Model selectedModel = null;
	final ODV2ModelSelector owner;

	ODV2ModelDialog(ODV2ModelSelector owner, JDialog modalDialog) {
		super(modalDialog, true);
		this.owner = owner;
		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);

	    // Closing the window disposes it without touching the owner, just as Cancel does.
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		// build the radio button controls
		phase1Button = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		phase1Button.addActionListener(this);
		phase3Button = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		phase3Button.addActionListener(this);
		ButtonGroup phaseGroup = new ButtonGroup();
		phaseGroup.add(phase1Button);
		phaseGroup.add(phase3Button);
		volt230Button = new JRadioButton(Toolbox.getString("DIALOG_230V"));
		volt230Button.addActionListener(this);
		volt460Button = new JRadioButton(Toolbox.getString("DIALOG_460V"));
		volt460Button.addActionListener(this);
		volt525Button = new JRadioButton(Toolbox.getString("DIALOG_525V"));
		volt525Button.addActionListener(this);
		volt575Button = new JRadioButton(Toolbox.getString("DIALOG_575V"));
		volt575Button.addActionListener(this);
		ButtonGroup voltGroup = new ButtonGroup();
		voltGroup.add(volt230Button);
		voltGroup.add(volt460Button);
		voltGroup.add(volt525Button);
		voltGroup.add(volt575Button);

		// build the model list
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.setModel(listModel);
		modelList.setCellRenderer(new ODV2ModelCellRenderer(this));
		modelList.addListSelectionListener(this);
		JScrollPane modelListScroller = new JScrollPane(modelList);

		// build the info label
		infoLabel = new JLabel();

		// build the OK button and the cancel button
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		this.getRootPane().setDefaultButton(okButton);
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

    // initialize the control settings
    phase3Button.setSelected(true);
    // Defaults are set before the first updateModelList, so the first list is already filtered.
    // setSelected fires no ActionEvent, so no rebuild happens at this point.
    volt460Button.setSelected(true);

		// assemble the upper-left box
		Box upperLeftBox = new Box(BoxLayout.Y_AXIS);
		upperLeftBox.setBorder(ModelSelector.inputBorder);
		upperLeftBox.add(phase1Button);
		upperLeftBox.add(Box.createVerticalStrut(2));
		upperLeftBox.add(phase3Button);
		upperLeftBox.add(Box.createVerticalStrut(10));
    upperLeftBox.add(volt230Button);
    upperLeftBox.add(Box.createVerticalStrut(2));
    upperLeftBox.add(volt460Button);
		if (!owner.usSelected) {
		}
		upperLeftBox.add(Box.createVerticalGlue());

		// assemble the model selection box
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		rightBox.setBorder(ModelSelector.motorBorder);
		rightBox.add(modelListScroller);
		rightBox.add(Box.createVerticalGlue());

		// assemble the lower-right button box
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(5));

		// assemble all the controls
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);

		// add the upper-left box
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTH;
		pane.add(upperLeftBox, c);

		// add the model list
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		pane.add(rightBox, c);

		// add the label
		c.gridx = 0;
		// The constraints object is reused for every cell, and the button box below never resets
		// gridy. The label and the buttons therefore share row 2, and the unused row 1 takes no
		// height.
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		pane.add(infoLabel, c);

		// add the buttons
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 10, 2);
		pane.add(buttonBox, c);

		// populate the list and display the dialog window
		updateModelList();
		Rectangle rect = modalDialog.getBounds();
		// Offsets the window from the parent dialog's top-left corner; a parent at (100, 200)
		// places this dialog at (140, 240).
		setLocation(rect.x + 40, rect.y + 40);
		// Shown last, after updateModelList has packed the window around the finished layout;
		// being modal, this call blocks until dispose().
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {

		Object src = evt.getSource();

		if (src == cancelButton) {
			dispose();

		} else if (src == okButton) {

			// inform the owner that it's time to update its components
			if (owner.usSelected) {
				// The combo is chosen by the same usSelected flag that chose getModels or
				// getSupportedModels in updateModelList.
				owner.usModelCombo.setSelectedItem(selectedModel);
			} else {
				owner.internationalModelCombo.setSelectedItem(selectedModel);
			}
			dispose();

		} else {
			// Only the six radio buttons, OK and Cancel register this listener, so any other
			// source is a radio button and the list is rebuilt for the new filter.
			updateModelList();
		}
	}

	public void valueChanged(ListSelectionEvent evt) {
		// Acts only on the settled selection, not on the intermediate events of a drag.
		if (!evt.getValueIsAdjusting()) {
			modelList.ensureIndexIsVisible(modelList.getSelectedIndex());

			selectedModel = (ODV2Model)modelList.getSelectedValue();
			infoLabel.setText((selectedModel == null) ? "" : selectedModel.toString());
			// OK stays off while the selection is cleared, so no null model reaches the owner's combo.
			okButton.setEnabled(selectedModel != null);
		}
	}

	private void updateModelList() {

		// The emptied list has no selection, so the model, the label and OK are reset to match
		// before refilling.
		selectedModel = null;
		infoLabel.setText("");
		okButton.setEnabled(false);
		listModel.clear();

		ODV2Model models[] = owner.usSelected
			? DeviceODV2.getModels()
			: DeviceODV2.getSupportedModels();
		for (int i = 0; i < models.length; i++) {
			// Each test skips a model lacking the property of a selected button. With the defaults
			// of 3-phase and 460V, a three-phase model whose is460V() is false is dropped at the
			// 460V test.
			if (phase1Button.isSelected() && !models[i].isSinglePhase())
				continue;
			if (phase3Button.isSelected() && !models[i].isThreePhase())
				continue;
			if (volt230Button.isSelected() && !models[i].is230V())
				continue;
			if (volt460Button.isSelected() && !models[i].is460V())
				continue;
			listModel.addElement(models[i]);
		}

		// ensure that the dialog has correct dimensions
		getContentPane().invalidate();
		// The list length changes with the filter, so the dialog is repacked to fit it before
		// being passed to WindowManager.ensureOnScreen.
		pack();
		WindowManager.ensureOnScreen(this);
	}
}
