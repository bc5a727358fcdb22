/*
 * Modal dialog that filters DevicePL rating labels by the chosen supply voltage and regen option.
 * On OK it puts the chosen label into the owner selector's modelChoice combo. The constructor
 * builds every component, fills the list and then calls setVisible(true), which blocks until the
 * dialog is disposed. Voltage radios and the regen checkbox route to actionPerformed, which
 * rebuilds the list through refreshModels. List selection events update selectedModel, the info
 * text and whether OK is enabled. The cell renderer asks selectedVoltage for each row's text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DevicePL;
import com.briririx.savvy.model.RatingLabel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog for selecting a PL model rating by supply voltage and regen option
 */

class PLModelDialog extends JDialog
	implements java.awt.event.ActionListener, javax.swing.event.ListSelectionListener {

	// data members
	final PLModelSelector owner;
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

	// instance vars
	private RatingLabel selectedModel = null;		// model currently selected in the list

	/**
	 * Constructor: builds and shows the modal dialog
	 *
	 * @param 	selector  	the invoking PLModelSelector
	 * @param 	dialog  	the parent dialog
	 */
	PLModelDialog(final PLModelSelector selector, JDialog dialog) {
		// Modal on the parent dialog, so the parent takes no input while this dialog is open.
		super(dialog, true);
		owner = selector;

		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);
		// Cancel, OK and closing the window all end by disposing the dialog.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// top level layout
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());

		// voltage buttons
		volt240Button = new JRadioButton("240V");
		volt240Button.addActionListener(this);
		volt460Button = new JRadioButton("460V");
		volt460Button.addActionListener(this);
		volt500Button = new JRadioButton("500V");
		volt500Button.addActionListener(this);
		volt750Button = new JRadioButton("750V");
		volt750Button.addActionListener(this);
		ButtonGroup voltageGroup = new ButtonGroup();
		voltageGroup.add(volt240Button);
		voltageGroup.add(volt460Button);
		voltageGroup.add(volt500Button);
		voltageGroup.add(volt750Button);

		// reversible checkbox
		regenCheckBox = new JCheckBox(Toolbox.getString("STRING_REGEN"));
		regenCheckBox.addActionListener(this);

		// model list
		modelList = new JList();
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.setModel(listModel);
		// The renderer gets a back-reference so it can read the selected voltage when drawing
		// rows.
		PLModelCellRenderer modelCellRenderer = new PLModelCellRenderer(this);
		modelList.setCellRenderer(modelCellRenderer);
		modelList.addListSelectionListener(this);
		JScrollPane modelListScrollPane = new JScrollPane(modelList);

		// info label
		infoLabel = new JLabel();

		// OK button
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		// Enter triggers OK, but only while OK is enabled.
		this.getRootPane().setDefaultButton(okButton);
		
		// Cancel button
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

		// pre-set settable state
		if (PLModelSelector.default500V)
			volt500Button.setSelected(true);
		else
			volt460Button.setSelected(true);
		// One voltage is always preselected: 500V when PLModelSelector.default500V is set, else
		// 460V. Regen starts checked. setSelected fires no ActionEvent, so the later refreshModels
		// call builds the first list.
		regenCheckBox.setSelected(true);

		// voltage panel
		JComponent voltagePanel = new Box(BoxLayout.Y_AXIS);
		voltagePanel.setBorder(UIBorders.panelBorder);
		voltagePanel.add(volt240Button);
		voltagePanel.add(Box.createVerticalStrut(2));
		voltagePanel.add(volt460Button);
		voltagePanel.add(Box.createVerticalStrut(2));
		voltagePanel.add(volt500Button);
		voltagePanel.add(Box.createVerticalStrut(2));
		voltagePanel.add(volt750Button);
		voltagePanel.add(Box.createVerticalStrut(10));
		voltagePanel.add(Box.createVerticalGlue());
		voltagePanel.add(regenCheckBox);

		// model list panel
		JComponent listPanel = new Box(BoxLayout.Y_AXIS);
		listPanel.setBorder(UIBorders.listBorder);
		listPanel.add(modelListScrollPane);
		listPanel.add(Box.createVerticalGlue());

        // button panel
		JComponent buttonpanel = new Box(BoxLayout.X_AXIS);
        buttonpanel.add(Box.createHorizontalGlue());
        buttonpanel.add(cancelButton);
		buttonpanel.add(Box.createHorizontalStrut(5));
        buttonpanel.add(okButton);
		buttonpanel.add(Box.createHorizontalStrut(5));

		// place components
		GridBagConstraints c1 = new GridBagConstraints();
		c1.insets = new Insets(5,5,5,5);
		c1.gridx = 0;
		c1.gridy = 0;

		// voltage panel
        c1.anchor = GridBagConstraints.NORTH;
		c.add(voltagePanel, c1);

		// list panel
		c1.gridx++;
		// The list panel fills its grid cell in both directions.
		c1.fill = GridBagConstraints.BOTH;
		c.add(listPanel, c1);

		// info label
		c1.gridx = 0;
		// The info label and buttons go on grid row 2, beneath the voltage panel and the list.
		c1.gridy += 2;
		c1.fill = GridBagConstraints.NONE;
        c1.anchor = GridBagConstraints.NORTH;
		c.add(infoLabel, c1);

		// buttons
		c1.gridx = 1;
		c1.anchor = GridBagConstraints.CENTER;
		c1.fill = GridBagConstraints.HORIZONTAL;
		// Narrow side insets with a larger bottom gap for the button row.
		c1.insets = new Insets(2,2,10,2);
		c.add(buttonpanel, c1);

		// finish
		refreshModels();
        // The dialog is placed 40 px right of and below the parent's top-left corner. setVisible
        // on a modal dialog returns only after dispose, so it has to be the last step.
        Rectangle bounds = dialog.getBounds();
        setLocation(bounds.x+40, bounds.y+40);
		setVisible(true);
	}

	public void actionPerformed(final java.awt.event.ActionEvent event) {
		// The event source decides the action: Cancel, OK, or else a voltage radio or the regen
		// checkbox, which rebuilds the list.
		final Object source = event.getSource();

		if (source == cancelButton)
			dispose();

		else if (source == okButton) {
			// Writes the choice back to the owner's combo box; OK is enabled only while the list
			// has a selection.
			owner.modelChoice.setSelectedItem(selectedModel);
			dispose();
		}
		else
			refreshModels();
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent event) {
		// Intermediate events during a drag are ignored. When nothing is selected the index is -1,
		// and ensureIndexIsVisible then scrolls nowhere.
		if (!event.getValueIsAdjusting()) {
			modelList.ensureIndexIsVisible(modelList.getSelectedIndex());
			selectedModel = (RatingLabel)modelList.getSelectedValue();
			infoLabel.setText(selectedModel == null? "": selectedModel.toString());
			// Enabled on a settled event only when a model is actually selected.
			okButton.setEnabled(selectedModel != null);
		}
	}

	/**
	  * Refresh the model list, e. g., after voltage change.
	  */
	private void refreshModels()
	{
		// The selection is reset before the list is cleared, so OK stays disabled until the user
		// picks a model from the new list.
		selectedModel = null;
		infoLabel.setText(""); // the empty string
		okButton.setEnabled(false);

		listModel.clear();
		// Filter rules: skip unflagged labels, and keep only labels whose reversible flag matches
		// the regen box. 240V also needs an hp rating and 750V a kW rating, while 460V and 500V
		// add no test. Example: with regen checked and 750V selected, a flagged reversible label
		// without a kW rating is left out.
		RatingLabel[] models = DevicePL.getRatingLabels();
		for (int i = 0; i < models.length; i++) {
			if (!models[i].isFlagged())
				continue;
			if (regenCheckBox.isSelected() != models[i].isReversible())
				continue;
			if (volt240Button.isSelected() && !models[i].hasHpRating())
				continue;
			if (volt750Button.isSelected() && !models[i].hasKwRating())
				continue;
			listModel.addElement(models[i]);
		}
		// The list length changes, so the dialog is re-packed and then passed to
		// WindowManager.keepOnScreen.
		getContentPane().invalidate();
		pack();
		WindowManager.keepOnScreen(this);
	}

	/**
	 * Supplies the voltage used by the renderer. It throws only when no radio is selected, which
	 * the constructor prevents by preselecting one; the ButtonGroup never lets the user clear it.
	 */
	final int selectedVoltage()
	{
		if (volt240Button.isSelected()) 
			return 240;
		else if (volt460Button.isSelected()) 
			return 460;
		else if (volt500Button.isSelected() )
			return 500;
		else if (volt750Button.isSelected())
			return 750;
		throw new RuntimeException("invalid radio button state");
	}
}
