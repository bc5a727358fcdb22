package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceLTPB;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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
 * Modal picker for LTPB models from the US or the international list; OK selects the chosen model
 * in the owner's combo of that list.
 */
class LTPBModelDialog extends JDialog implements ActionListener, ListSelectionListener
{
	LTPBModelDialog(LTPBModelSelector owner, JDialog parent)
	{
		super(parent, true);
		this.owner = owner;
		setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		usRadio = new JRadioButton(Toolbox.getString("DIALOG_US_MODELS"), owner.usSelected);
		usRadio.addActionListener(this);
		internationalRadio = new JRadioButton(Toolbox.getString("DIALOG_INTERNATIONAL_MODELS"), !owner.usSelected);
		internationalRadio.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(usRadio);
		group.add(internationalRadio);

		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.addListSelectionListener(this);
		okButton.addActionListener(this);
		okButton.setEnabled(false);
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		Box radios = new Box(BoxLayout.Y_AXIS);
		radios.setBorder(ModelSelector.inputBorder);
		radios.add(usRadio);
		radios.add(internationalRadio);
		Box buttons = new Box(BoxLayout.X_AXIS);
		buttons.add(infoLabel);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancelButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(okButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(radios, BorderLayout.WEST);
		getContentPane().add(new JScrollPane(modelList), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		populateModels();
		Rectangle parentBounds = parent.getBounds();
		setLocation(parentBounds.x + 40, parentBounds.y + 40);
		// modal: blocks until the dialog is closed
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			// OK is enabled only while a model is selected
			owner.setModel((com.briririx.savvy.model.Device$Model) modelList.getSelectedValue());
			dispose();
		} else {
			populateModels();
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting()) {
			Object model = modelList.getSelectedValue();
			infoLabel.setText(model == null ? "" : model.toString());
			okButton.setEnabled(model != null);
		}
	}

	// The list shows the models of the chosen region
	private void populateModels()
	{
		modelList.setListData(usRadio.isSelected() ? DeviceLTPB.get60HzModels() : DeviceLTPB.getStandardModels());
		okButton.setEnabled(false);
		infoLabel.setText("");
		pack();
		WindowManager.ensureOnScreen(this);
	}

	private final LTPBModelSelector owner;
	private final JRadioButton usRadio;
	private final JRadioButton internationalRadio;
	private final JList modelList = new JList();
	private final JLabel infoLabel = new JLabel();
	private final JButton okButton = new JButton(Toolbox.getString("BUTTON_OK"));
	private final JButton cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
}
