/*
 * Panel inside MooreMachineDialog that edits one State at a time: a check box for each output bit
 * and a list of its transitions. setState makes the chosen State the list's model, or blanks and
 * disables everything for null. Check box clicks write directly into the State's outputs array,
 * and the add and delete buttons change its transitions. Names come from the owner's inputName and
 * outputName, and targets come from the owner's state model. Nothing reaches the device here; the
 * dialog's commit writes all states at once.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
	Edit the output levels and transitions for a single Moore machine state.
*/

class TransitionPanel
		extends JPanel
		implements ActionListener, ListSelectionListener {

	/**
	 * Null while no state is selected; the check boxes are disabled then, so actionPerformed never
	 * reaches it while null.
	 */
	private State currentState = null;

	/**
	 * Indexed by output bit number.
	 */
	private JCheckBox[] outputBoxes;

	private JList transitionList;

	private JButton addButton;

	private JButton deleteButton;
	final MooreMachineDialog owner;

	/**
	 * The owner's inputCount and outputCount must be set before this runs.
	 */
	TransitionPanel(MooreMachineDialog owner) {

		super();

		this.owner = owner;

		this.setOpaque(true);
		this.setBorder(MooreMachineDialog.grayBorder);

		outputBoxes = new JCheckBox[owner.outputCount];

		Box outputBox = new Box(BoxLayout.Y_AXIS);

		// Built from the highest bit down, so the top box is bit n-1; the action command carries
		// the bit index back to actionPerformed.
		for (int i = owner.outputCount - 1; i >= 0; i--) {
			outputBoxes[i] = new JCheckBox();
			outputBoxes[i].setActionCommand(Integer.toString(i));
			outputBoxes[i].addActionListener(this);
			outputBox.add(outputBoxes[i]);
		}

		outputBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		transitionList = new ReorderableList(null);
		transitionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		transitionList.addListSelectionListener(this);
		JScrollPane transitionPane = new JScrollPane(transitionList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		transitionPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(Toolbox.getString("LABEL_TRANSITIONS")),
			BorderFactory.createEmptyBorder(3, 3, 3, 3)));

		addButton = new JButton();
		addButton.addActionListener(this);
		addButton.setMargin(ViewUtils.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("stateMachine/Add.gif"));
		addButton.setToolTipText(Toolbox.getString("TTT_ADD_TRANSITION"));

		deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setMargin(ViewUtils.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("stateMachine/Delete.gif"));
		deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE_TRANSITION"));

		Box listButtonBox = new Box(BoxLayout.X_AXIS);
		listButtonBox.add(addButton);
		listButtonBox.add(deleteButton);
		listButtonBox.add(Box.createRigidArea(new Dimension(100, 0)));
		listButtonBox.add(Box.createHorizontalGlue());

		Box listBox = new Box(BoxLayout.Y_AXIS);
		listBox.add(transitionPane);
		listBox.add(Box.createRigidArea(new Dimension(0, 10)));
		listBox.add(listButtonBox);
		listBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(outputBox);
		this.add(listBox);

		// Starts in the disabled, empty state until the dialog reports a selection.
		setState(null);

		owner.pack();
	}

	public void setState(State state) {

		this.currentState = state;

		if (state != null) {

			for (int i = 0; i < owner.outputCount; i++) {
				// Labels are refreshed on every call, so they follow the current output parameter
				// names.
				outputBoxes[i].setText(owner.outputName(i));
				outputBoxes[i].setSelected(state.outputs[i]);
				outputBoxes[i].setEnabled(true);
			}

			// The State itself is the list model, so its add and remove calls show in the list
			// directly.
			transitionList.setModel(state);

			addButton.setEnabled(true);
			// A new model starts with no row selected, so delete stays off until a transition is
			// picked.
			deleteButton.setEnabled(false);
		}

		else {
			for (int i = 0; i < owner.outputCount; i++) {
				outputBoxes[i].setText(owner.outputName(i));
				outputBoxes[i].setSelected(false);
				outputBoxes[i].setEnabled(false);
			}

			// An empty model removes the previous state's transitions from view.
			transitionList.setModel(new DefaultListModel());

			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent ev) {

		Object source = ev.getSource();

		if (source == addButton) {
			addTransition();
		}

		else if (source == deleteButton) {
			deleteTransition();
		}

		else {
			// an output check box: its action command is the output number
			int output = Integer.parseInt(ev.getActionCommand());

			// Updates the State in place; it reaches the device only when the dialog commits.
			currentState.outputs[output] = outputBoxes[output].isSelected();
		}
	}

	private void addTransition() {
		String[] inputChoices = new String[owner.inputCount];

		for (int i = 0; i < owner.inputCount; i++) {
			inputChoices[i] = owner.inputName(i);
		}

		// A copy, so the combo box works on its own list rather than the model's.
		Vector stateChoices = new Vector(owner.stateModel.states);

		JComboBox inputBox = new JComboBox(inputChoices);
		JComboBox edgeBox = new JComboBox(MooreMachineDialog.edgeNames);
		JComboBox stateBox = new JComboBox(stateChoices);

		JPanel box = new JPanel();
		box.add(inputBox);
		box.add(edgeBox);
		box.add(new JLabel("->"));
		box.add(stateBox);

		int confirm = JOptionPane.showConfirmDialog(
			this,
			box,
			Toolbox.getString("DIALOG_ADD_TRANSITION_TITLE"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			Toolbox.getIcon("wrenchQuery.jpg"));

		if (confirm == JOptionPane.OK_OPTION) {
			int inputNumber = inputBox.getSelectedIndex();
			int transition = edgeBox.getSelectedIndex();
			State nextState = (State)stateBox.getSelectedItem();

			// Rejects a missing selection (-1), and an edge index outside the four edgeNames.
			if (inputNumber >= 0 && inputNumber < owner.inputCount
					&& transition >= 0
					&& transition < 4
					&& nextState != null) {

				// The target is stored by its state code, not as an object.
				PortEntry newEntry = currentState.addTransition(inputNumber, transition,
						nextState.code, insertionIndex());

				transitionList.setSelectedValue(newEntry, true);
			}
		}
	}

	private int insertionIndex() {
		// -1 is passed on when nothing is selected; otherwise the new entry goes just after the
		// selected row, so row 2 gives 3.
		if (transitionList.getSelectedValue() == null) {
			return -1;
		} else {
			return transitionList.getSelectedIndex() + 1;
		}
	}

	private void deleteTransition() {
		// Same pattern as deleteState: after removal the row above is selected, and deleting row 0
		// leaves no selection.
		int index = transitionList.getSelectedIndex();
		PortEntry entry = (PortEntry)transitionList.getSelectedValue();

		if (entry != null) {
			int confirm = JOptionPane.showConfirmDialog(
				this,
				Toolbox.getString("DIALOG_DELETE_TRANSITION"),
				Toolbox.getString("DIALOG_DELETE_TRANSITION_TITLE"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				Toolbox.getIcon("wrenchWarn.jpg"));

			if (confirm == JOptionPane.OK_OPTION) {
				currentState.removeTransition(entry);

				index--;
				if (index >= 0) {
					transitionList.setSelectedIndex(index);
				}
			}
		}
	}

	public void valueChanged(ListSelectionEvent ev) {

		// Delete is enabled only while a transition is selected.
		if (!ev.getValueIsAdjusting() && ev.getSource() == transitionList) {

			transitionList.ensureIndexIsVisible(transitionList.getSelectedIndex());

			PortEntry selectedEntry = (PortEntry)transitionList.getSelectedValue();

			deleteButton.setEnabled(selectedEntry != null);
		}
	}

}
