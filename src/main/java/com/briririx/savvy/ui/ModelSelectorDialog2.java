/*
 * Lets the user pick one model from the ODE2 catalog and writes the choice back into the owning
 * selector's combo box. Three radio groups (input phase, voltage, and compatible-model phase)
 * filter the catalog: each radio reports to actionPerformed, which rebuilds the list through
 * refreshList. Choosing a row sets selection and enables OK in valueChanged. OK copies selection
 * into the US or international combo, picked by owner.usSelected, then disposes. The dialog is
 * modal, so the constructor returns only after the dialog closes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceODE2;
import com.briririx.savvy.model.SeriesCModel;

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
 * This dialog is used to select an model from the ODE catalog
 */
class ModelSelectorDialog2 extends JDialog implements ActionListener, ListSelectionListener
{
	/**
	 * Backs modelList; refreshList clears and refills it after every filter change.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	/**
	 * Package-visible because ModelCellRenderer2 reads it to choose the power description for each
	 * row.
	 */
	JRadioButton singlePhaseRadio;
    private JRadioButton threePhaseRadio;
    private JRadioButton altSinglePhaseRadio;
    private JRadioButton altThreePhaseRadio;
	private JRadioButton volts115Radio;
	private JRadioButton volts230Radio;
	private JRadioButton volts460Radio;
	private JList modelList;
    private JLabel selectionLabel;
    private JButton okButton;
    private JButton cancelButton;
	/**
	 * The row chosen in modelList, or null when none is chosen; OK is enabled only while it is
	 * non-null.
	 */
	private Device$Model selection = null;

	final ODE2ModelSelector owner;

    ModelSelectorDialog2(ODE2ModelSelector owner, JDialog parent)
    {
		// Modal, so setVisible(true) at the end of this constructor blocks until the dialog is
		// disposed.
		super(parent, true);
		this.owner = owner;

        setTitle(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
        setResizable(false);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Container container = getContentPane();
        container.setLayout(new GridBagLayout());
        
        singlePhaseRadio = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
		singlePhaseRadio.addActionListener(this);
		threePhaseRadio = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
		threePhaseRadio.addActionListener(this);
		ButtonGroup phaseRadiosGroup = new ButtonGroup();
		phaseRadiosGroup.add(singlePhaseRadio);
		phaseRadiosGroup.add(threePhaseRadio);

		volts115Radio = new JRadioButton(Toolbox.getString("DIALOG_115V"));
		volts115Radio.addActionListener(this);
		volts230Radio = new JRadioButton(Toolbox.getString("DIALOG_230V"));
		volts230Radio.addActionListener(this);
		volts460Radio = new JRadioButton(Toolbox.getString("DIALOG_460V"));
		volts460Radio.addActionListener(this);
		ButtonGroup voltsRadiosGroup = new ButtonGroup();
		voltsRadiosGroup.add(volts115Radio);
		voltsRadiosGroup.add(volts230Radio);
		voltsRadiosGroup.add(volts460Radio);

        altSinglePhaseRadio = new JRadioButton(Toolbox.getString("DIALOG_1_PHASE"));
        altSinglePhaseRadio.addActionListener(this);
        altThreePhaseRadio = new JRadioButton(Toolbox.getString("DIALOG_3_PHASE"));
        altThreePhaseRadio.addActionListener(this);
        ButtonGroup altPhaseRadiosGroup = new ButtonGroup();
        altPhaseRadiosGroup.add(altSinglePhaseRadio);
        altPhaseRadiosGroup.add(altThreePhaseRadio);

        modelList = new JList();
        modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        modelList.setModel(listModel);
        modelList.setCellRenderer(new ModelCellRenderer2(this));
        modelList.addListSelectionListener(this);
        JScrollPane listScroller = new JScrollPane(modelList);
        selectionLabel = new JLabel();

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);

		// Defaults are three-phase, 460V and three-phase compatible models. setSelected fires no
		// ActionEvent, so the list is filled by the explicit refreshList call below.
		threePhaseRadio.setSelected(true);
		volts460Radio.setSelected(true);
        altThreePhaseRadio.setSelected(true);

		// one box contains both 'Input power' radios
		Box powerBox = new Box(BoxLayout.Y_AXIS);
        powerBox.setBorder(ModelSelector.inputBorder);
		powerBox.add(singlePhaseRadio);
		powerBox.add(Box.createVerticalStrut(2));
		powerBox.add(threePhaseRadio);
		powerBox.add(Box.createVerticalStrut(10));
		// The 115V choice is offered only for the US catalog; otherwise the radio stays unselected
		// and its filter term in refreshList lets every model through.
		if (owner.usSelected)        // 115V column
		{
			powerBox.add(Box.createVerticalStrut(2));
			powerBox.add(volts115Radio);
		}
		powerBox.add(volts230Radio);
		powerBox.add(Box.createVerticalStrut(2));
		powerBox.add(volts460Radio);
		powerBox.add(Box.createVerticalGlue());

        // 'Compatible Models' radios and list
        Box modelBox = new Box(BoxLayout.Y_AXIS);
        modelBox.setBorder(ModelSelector.motorBorder);
        modelBox.add(altSinglePhaseRadio);
        modelBox.add(Box.createVerticalStrut(2));
        modelBox.add(altThreePhaseRadio);
        modelBox.add(Box.createVerticalStrut(10));
        modelBox.add(listScroller);
        modelBox.add(Box.createVerticalGlue());

        // OK button box
        Box okcancelBox = new Box(BoxLayout.X_AXIS);
        okcancelBox.add(Box.createHorizontalGlue());
        okcancelBox.add(cancelButton);
        okcancelBox.add(Box.createHorizontalStrut(5));
        okcancelBox.add(okButton);
        okcancelBox.add(Box.createHorizontalStrut(5));

        // One constraints object is reused for every add, so fill, anchor and insets carry over
        // and are reset wherever a cell needs other values.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTH;
        container.add(powerBox, c);

        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        container.add(modelBox, c);

        // Row 1 holds no component, and GridBagLayout gives an empty row no height, so the label
        // sits directly under the boxes.
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        container.add(selectionLabel, c);

        c.gridx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 10, 2);
        container.add(okcancelBox, c);

        refreshList();
		// Offsets the dialog 40 pixels right and 40 down from the parent's top-left corner.
		Rectangle pb = parent.getBounds();
		setLocation(pb.x + 40, pb.y + 40);
        setVisible(true);
    }

    /**
    * ActionListener for UI controls
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        // Any source other than the two buttons is one of the filter radios, so those events fall
        // through to refreshList.
        if (obj == cancelButton)
            dispose();
        else if (obj == okButton)
        {
			// Writes into the combo that matches the catalog refreshList read from.
			if (owner.usSelected)
				owner.usCombo.setSelectedItem(selection);
			else
				owner.internationalCombo.setSelectedItem(selection);
            dispose();
        }
        else
            refreshList();
    }

    /**
    * ListSelectionListener for 'Compatible Models' list
    */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Acts only on the final event of a selection gesture. Clearing the list can fire this
        // with a null selection, which leaves OK off.
        if (!e.getValueIsAdjusting())
        {
            // sel is -1 when no row is chosen, which is also when selection becomes null below.
            int sel = modelList.getSelectedIndex();
            modelList.ensureIndexIsVisible(sel);
            selection = (Device$Model) modelList.getSelectedValue();
            String text = selection == null ? "" : selection.toString();
            selectionLabel.setText(text);

            okButton.setEnabled(selection != null);
        }
    }

    /**
     * Rebuilds the list from the current radios. Selection is cleared first; listModel.clear() can
     * then fire valueChanged with no selected row, so OK stays disabled until the user picks
     * again.
     */
    private void refreshList()
    {
        selection = null;
        selectionLabel.setText("");
        okButton.setEnabled(false);

        listModel.clear();
		// usSelected picks the catalog here, matching the combo that OK later writes into.
		SeriesCModel[] models = owner.usSelected ? DeviceODE2.getHModels() : DeviceODE2.getInternationalModels();
		for (int i = 0; i < models.length; i++)
        {
            // Each nested test reads "radio not selected, or model matches it", so a model is
            // added only when it satisfies every selected radio. With the defaults (three-phase,
            // 460V, three-phase compatible) a model is kept only if isThreePhase and isVoltage460
            // are true and is01Model is false; choosing single-phase instead requires isThreePhase
            // to be false.
            if (!singlePhaseRadio.isSelected() || !models[i].isThreePhase())
                if (!threePhaseRadio.isSelected() || models[i].isThreePhase())
                    if (!volts115Radio.isSelected() || models[i].isVoltage115())
                        if (!volts230Radio.isSelected() || models[i].isVoltage230())
                            if (!volts460Radio.isSelected() || models[i].isVoltage460())
                                if (!altSinglePhaseRadio.isSelected() ||
                                    DeviceODE2.is01Model(models[i]))
                                    if (!altThreePhaseRadio.isSelected() ||
                                        !DeviceODE2.is01Model(models[i]))
                                        listModel.addElement(models[i]);
        }
        // Compute minimum dialog size, and pack
        getContentPane().invalidate();
        // pack recomputes the dialog size for the new list contents before ensureOnScreen is
        // applied to the resized dialog.
        pack();

        WindowManager.ensureOnScreen(this);
    }



}
