/*
 * Shows a modal list of PL models filtered by a voltage radio group and a regenerative check box
 * and, on OK, puts the chosen model into the owner's modelCombo. Each control action rebuilds the
 * list through updateModelList, which clears the selection and disables OK until valueChanged
 * records a new pick. The cell renderer calls getSelectedVoltage for every cell to build the
 * display name, so one voltage button must be selected whenever the list paints. Being modal, the
 * dialog keeps its constructor from returning until the window is disposed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DevicePL;
import com.briririx.savvy.model.PLModel;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Title: PLModelDialog</p>
 * Description: A model selection dialog for PL devices.
 */

class PLModelDialog extends JDialog implements ActionListener, ListSelectionListener {

	private DefaultListModel listModel = new DefaultListModel();

	private JRadioButton volt240Button;
	private JRadioButton volt460Button;
	private JRadioButton volt500Button;
	private JRadioButton volt750Button;
	private JCheckBox regenCheckBox;
	private JList modelList;
	private JLabel infoLabel;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Null whenever the list has no selection; OK is enabled only while this is non-null.
	 */
	private PLModel selectedModel = null;
	final PLModelSelector owner;

	PLModelDialog(PLModelSelector owner, JDialog modalDialog) {
		// Modal to modalDialog, whose bounds also position this window.
		super(modalDialog, true);
		this.owner = owner;
		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);

	  setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		// getSelectedVoltage maps each of these buttons back to the number in its label.
		volt240Button = new JRadioButton("240V");
		volt240Button.addActionListener(this);
		volt460Button = new JRadioButton("460V");
		volt460Button.addActionListener(this);
		volt500Button = new JRadioButton("500V");
		volt500Button.addActionListener(this);
		volt750Button = new JRadioButton("750V");
		volt750Button.addActionListener(this);
		ButtonGroup voltGroup = new ButtonGroup();
		voltGroup.add(volt240Button);
		voltGroup.add(volt460Button);
		voltGroup.add(volt500Button);
		voltGroup.add(volt750Button);
		regenCheckBox = new JCheckBox(Toolbox.getString("STRING_REGEN"));
		regenCheckBox.addActionListener(this);

		// build the model list
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.setModel(listModel);
		modelList.setCellRenderer(new PLModelCellRenderer(this));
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
    if (PLModelSelector.isLocalCountry) {
      // A voltage button is selected before the first rebuild, as getSelectedVoltage requires:
      // 500V when PLModelSelector.isLocalCountry is set, and 460V otherwise.
      volt500Button.setSelected(true);
    } else {
      volt460Button.setSelected(true);
    }
    // Regenerative models are listed by default.
    regenCheckBox.setSelected(true);

		// assemble the upper-left box
		Box upperLeftBox = new Box(BoxLayout.Y_AXIS);
		upperLeftBox.setBorder(ModelSelector.armatureBorder);
    upperLeftBox.add(volt240Button);
    upperLeftBox.add(Box.createVerticalStrut(2));
    upperLeftBox.add(volt460Button);
    upperLeftBox.add(Box.createVerticalStrut(2));
    upperLeftBox.add(volt500Button);
    upperLeftBox.add(Box.createVerticalStrut(2));
    upperLeftBox.add(volt750Button);
		upperLeftBox.add(Box.createVerticalStrut(10));
		// The glue sits between the voltage buttons and the check box, pushing the check box to
		// the bottom when the box is taller than its contents.
		upperLeftBox.add(Box.createVerticalGlue());
		upperLeftBox.add(regenCheckBox);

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
		// The button box keeps this gridy of 2, so the label and the buttons share a row and the
		// empty row 1 takes no height.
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
		setLocation(rect.x + 40, rect.y + 40);
		// Shown only after updateModelList has packed the full layout; this call blocks until
		// dispose().
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {

		Object src = evt.getSource();

		if (src == cancelButton) {
			dispose();

		} else if (src == okButton) {

			// Reached only with a non-null selectedModel, because OK stays disabled otherwise.
			owner.modelCombo.setSelectedItem(selectedModel);
			dispose();

		} else {
			// Any other source is a voltage button or the regen check box, so the list is rebuilt.
			updateModelList();
		}
	}

	public void valueChanged(ListSelectionEvent evt) {
		if (!evt.getValueIsAdjusting()) {
			modelList.ensureIndexIsVisible(modelList.getSelectedIndex());

			selectedModel = (PLModel)modelList.getSelectedValue();
			infoLabel.setText((selectedModel == null) ? "" : selectedModel.toString());
			// OK stays off while the selection is cleared, so no null model reaches the owner's combo.
			okButton.setEnabled(selectedModel != null);
		}
	}

	private void updateModelList() {

		selectedModel = null;
		infoLabel.setText("");
		okButton.setEnabled(false);
		listModel.clear();

		PLModel models[] = (PLModel[]) DevicePL.getModels();
		for (int i = 0; i < models.length; i++) {
			// Inactive models are never listed.
			if (!models[i].isActive())
				continue;
			// Compares the two booleans for equality: a ticked box keeps only regenerative models,
			// and an unticked one keeps only non-regenerative models.
			if (regenCheckBox.isSelected() != models[i].isRegenerative())
				continue;
			// When 240V or 750V is selected, a model whose matching is240V() or is750V() is false
			// is skipped; for example, with 750V chosen, an active regenerative model without the
			// 750V rating is dropped.
			if (volt240Button.isSelected() && !models[i].is240V())
				continue;
			if (volt750Button.isSelected() && !models[i].is750V())
				continue;
			listModel.addElement(models[i]);
		}

		// ensure that the dialog has correct dimensions
		getContentPane().invalidate();
		// The list length changes with the filter, so the window is repacked before being passed
		// to WindowManager.ensureOnScreen.
		pack();
		WindowManager.ensureOnScreen(this);
	}

	/**
	 * Returns the chosen voltage as a number, for example 460 for the 460V button. The ButtonGroup
	 * never lets the user clear the initial selection, so the exception marks a state with no
	 * button selected.
	 */
	final int getSelectedVoltage() {
		if (volt240Button.isSelected()) return 240;
		if (volt460Button.isSelected()) return 460;
		if (volt500Button.isSelected()) return 500;
		if (volt750Button.isSelected()) return 750;
		throw new RuntimeException("invalid radio button state");
	}
}
