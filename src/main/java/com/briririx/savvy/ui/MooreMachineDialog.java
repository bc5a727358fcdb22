/*
 * Modal dialog that edits a Moore state machine kept as raw bytes in a device Parameter. The
 * constructor reads those bytes into a StateListModel, which feeds the state list on the left.
 * Selecting a state passes it to TransitionPanel, which edits that state's outputs and
 * transitions. OK runs commit, which warns about problems, writes the model's bytes back, and sets
 * the labels of the state parameter at id - 2. Input, output and state names come from parameters
 * at fixed id offsets from the edited one. The static describeMachine parses the same byte layout
 * into a text report without opening a dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MooreMachineDialog extends JDialog
		implements ActionListener, ListSelectionListener {

	/**
	 * Shared with TransitionPanel, which uses it as its own border.
	 */
	static LineBorder grayBorder = new LineBorder(Color.GRAY, 1); 

	/**
	 * Index is the edge code stored in the high nibble of a transition's input byte, and also the
	 * edge combo index in TransitionPanel.
	 */
	static final String edgeNames[] = {
		"(high)", "(low)", "(positive edge)", "(negative edge)"
	};

	private Parameter parameter;

	/**
	 * Input bit count, 8 or 16; it picks the id offset used to find input parameters.
	 */
	int inputCount;

	/**
	 * Output bit count; above 8, each state's outputs take two bytes, and the output id offset
	 * changes.
	 */
	int outputCount;

	/**
	 * Package-visible so TransitionPanel can offer its states as transition targets.
	 */
	StateListModel stateModel; 

	private JList stateList;

	private JButton addButton;

	private JButton deleteButton;

	private JButton editButton;

	private TransitionPanel transitionPanel; 

	private JButton cancelButton;

	private JButton okButton;

	public MooreMachineDialog(AbstractFrame owner, Parameter parameter, int inputWidth, int outputWidth)
			throws IOException {

		// Modal, so the setVisible(true) at the end blocks until the dialog is disposed.
		super(owner, true); 

		this.parameter = parameter;
		this.inputCount = inputWidth;
		this.outputCount = outputWidth;

		// These checks only run when assertions are enabled; otherwise other widths pass through.
		assert inputWidth == outputWidth;
		assert inputWidth == 8 || inputWidth == 16;

		assert outputWidth == 8 || outputWidth == 16;

		// Must be set before TransitionPanel is built and before the first valueChanged, both of
		// which read the model and the counts.
		stateModel = new StateListModel(this, parameter.readFromDevice()); 

		setTitle(Toolbox.getString("TITLE_MOORE_MACHINE"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBackground(ViewUtils.BG_DEFAULT_5);

		stateList = new ReorderableList(null); 

		stateList.setModel(stateModel); 

		stateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		stateList.addListSelectionListener(this);
		JScrollPane statePane = new JScrollPane(stateList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		statePane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		addButton = new JButton();
		addButton.addActionListener(this);
		addButton.setMargin(ViewUtils.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("stateMachine/Add.gif"));
		addButton.setToolTipText(Toolbox.getString("TTT_ADD_STATE"));

		deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setMargin(ViewUtils.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("stateMachine/Delete.gif"));
		deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE_STATE"));

		editButton = new JButton();
		editButton.addActionListener(this);
		editButton.setMargin(ViewUtils.NO_INSETS);
		editButton.setIcon(Toolbox.getIcon("stateMachine/Edit.gif"));
		editButton.setToolTipText(Toolbox.getString("TTT_EDIT_STATE"));

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);

		// TransitionPanel's constructor reads outputCount and calls pack on this dialog, so the
		// counts must already be set.
		transitionPanel = new TransitionPanel(this);
		transitionPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(Toolbox.getString("LABEL_STATE_INFO")),
			BorderFactory.createEmptyBorder(3, 3, 3, 3)));

		// Enter in the dialog presses OK and runs commit.
		getRootPane().setDefaultButton(okButton);

		Box stateControls = new Box(BoxLayout.X_AXIS);
		stateControls.add(addButton);
		stateControls.add(deleteButton);
		stateControls.add(editButton);
		stateControls.add(Box.createRigidArea(new Dimension(60, 0)));
		stateControls.add(Box.createHorizontalGlue());

		Box dialogControls = new Box(BoxLayout.X_AXIS);
		dialogControls.add(Box.createHorizontalGlue());
		dialogControls.add(cancelButton);
		dialogControls.add(Box.createRigidArea(new Dimension(10, 0)));
		dialogControls.add(okButton);
		dialogControls.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

		Box leftBox = new Box(BoxLayout.Y_AXIS);
		leftBox.add(statePane);
		leftBox.add(stateControls);
		leftBox.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(Toolbox.getString("LABEL_STATE_LIST")),
			BorderFactory.createEmptyBorder(3, 3, 3, 3)));

		Box rightBox = new Box(BoxLayout.Y_AXIS);
		rightBox.add(transitionPanel);
		rightBox.add(Box.createRigidArea(new Dimension(0, 10)));
		rightBox.add(dialogControls);

		Box mainBox = new Box(BoxLayout.X_AXIS);
		mainBox.add(leftBox);
		mainBox.add(Box.createRigidArea(new Dimension(10, 0)));
		mainBox.add(rightBox);
		mainBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		add(mainBox);
		// A synthetic non-adjusting event from stateList sets the button states and puts
		// TransitionPanel in its no-state mode before the first layout.
		valueChanged(new ListSelectionEvent(stateList, 0, 0, false));
		pack(); 
		ViewUtils.centerOn(this, owner);

		setVisible(true);
	}

	final String inputName(int index) {
		// Input parameters sit below this one: id - 36 + index for 16 inputs, id - 20 + index for
		// 8; e.g. id 100, 8 inputs, index 3 gives 83.
		Parameter inputParameter = parameter.device
				.getParameter(parameter.id + index + (inputCount > 8 ? -36 : -20));

		if (inputParameter != null) {
			return inputParameter.getFullName();
		} else {
			// Used when no parameter exists at that id.
			return "Input " + index;
		}
	}

	final String outputName(int index) {
		// Output parameters are at id - 19 + index for more than 8 outputs, otherwise id - 11 +
		// index; e.g. id 100, index 0, 8 outputs gives 89.
		Parameter outputParameter = parameter.device
				.getParameter(parameter.id + index + (outputCount > 8 ? -19 : -11));

		if (outputParameter != null) {
			return outputParameter.getFullName();
		} else {
			return "Output " + index;
		}
	}

	final String stateName(int number) {
		// While a model exists its names win, so renames not yet committed show at once; only with
		// a null model does it fall back to the stored enum labels.
		if (stateModel != null) {
			return stateModel.nameOfState(number);
		}

		Parameter stateEnum = parameter.device.getParameter(parameter.id - 2);

		if (stateEnum != null) {
			return stateEnum.labelFor(number);
		} else {
			return Integer.toString(number);
		}
	}

	public void actionPerformed(ActionEvent ev) {

		Object source = ev.getSource();

		if (source == addButton) {
			addState();
		}

		else if (source == deleteButton) {
			deleteState();
		}

		else if (source == editButton) {
			renameState();
		}

		else if (source == cancelButton) {
			dispose();
		}

		else if (source == okButton) {
			// The dialog stays open if commit fails or the user backs out of the problem warning.
			if (commit()) {
				dispose();
			}
		}
	}

	private void addState() {
		// A negative code means no free state code, and nothing is added.
		int stateIndex = stateModel.nextFreeCode();

		if (stateIndex >= 0) {
			String stateName = (String)JOptionPane.showInputDialog(
				this,
				Toolbox.getString("DIALOG_NEW_STATE_MSG"),
				Toolbox.getString("DIALOG_NEW_STATE_TITLE"),
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"),
				null,
				null);

			if (stateName != null) {
				// A new state goes just after the selected row, or first if nothing is selected.
				int insertIndex = 0;

				if (stateList.getSelectedValue() != null) {
					insertIndex = stateList.getSelectedIndex() + 1;
				}

				State state = stateModel.addState(stateIndex, stateName, insertIndex);

				// Selecting the new state fires valueChanged, which shows it in TransitionPanel.
				stateList.setSelectedValue(state, true);
			}
		}
	}

	private void deleteState() {
		// The index is taken before removal so the row above can be selected afterwards; deleting
		// row 0 leaves no selection.
		int index = stateList.getSelectedIndex();
		State state = (State)stateList.getSelectedValue();

		// This method does not itself protect code 0; valueChanged disables the button for that
		// state.
		if (state != null) {
			int confirm = JOptionPane.showConfirmDialog(
				this,
				Toolbox.getString("DIALOG_DELETE_STATE"),
				Toolbox.getString("DIALOG_DELETE_STATE_TITLE"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				Toolbox.getIcon("wrenchWarn.jpg"));

			if (confirm == JOptionPane.OK_OPTION) {
				stateModel.removeState(state);

				index--;
				if (index >= 0) {
					stateList.setSelectedIndex(index);
				}
			}
		}
	}

	private void renameState() {
		State state = (State)stateList.getSelectedValue();

		if (state != null) {
			String stateName = TextInputDialog.showInputDialog(
				this,
				Toolbox.getString("TITLE_CHANGE_STATE_NAME"),
				Toolbox.getString("LABEL_STATE_CHANGE_NAME"),
				state.name);

			// A null result leaves the name unchanged.
			if (stateName != null) {
				state.setName(stateName);
			}
		}
	}

	public void valueChanged(ListSelectionEvent ev) {

		// Adjusting events are ignored, so the panel updates once per finished selection change.
		if (!ev.getValueIsAdjusting() && ev.getSource() == stateList) {

			stateList.ensureIndexIsVisible(stateList.getSelectedIndex());

			State selectedState = (State)stateList.getSelectedValue();

			// State codes are one byte (0 to 255), so at most 256 states fit.
			addButton.setEnabled(stateModel.getSize() < 256);
			// The state with code 0 can't be deleted.
			deleteButton.setEnabled(selectedState != null && selectedState.code != 0);
			editButton.setEnabled(selectedState != null);

			transitionPanel.setState(selectedState);
		}
	}

	private boolean commit() {

		try {
			// A non-null result is problem text; the user may still choose OK and save anyway.
			String problems = stateModel.checkProblems();

			if (problems != null) {
				JTextArea textArea = new JTextArea();
				textArea.setText(problems);
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);

				JScrollPane scrollPane = new JScrollPane(textArea);
				scrollPane.setPreferredSize(new Dimension(500, 300));

				int confirm = JOptionPane.showConfirmDialog(
					this,
					new Object[] { scrollPane, Toolbox.getString("DIALOG_MOORE_MACHINE_PROBLEMS") },
					Toolbox.getString("DIALOG_MOORE_MACHINE_PROBLEMS_TITLE"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					Toolbox.getIcon("wrenchWarn.jpg"));

				// Cancel returns false, which keeps the dialog open for more edits.
				if (confirm != JOptionPane.OK_OPTION)
					return false;
			}

			// Written before the labels, so a write failure skips the label update and the catch
			// returns false.
			parameter.writeRaw(stateModel.toBytes());

			Parameter stateEnum = parameter.device.getParameter(parameter.id - 2);

			// A missing state parameter is only logged; the bytes are already written, so commit
			// still succeeds.
			if (stateEnum == null) {
				Toolbox.logError("MooreMachineDialog was unable to get the" + " state parameter for " + parameter);
			}

			else {
				// Puts the state names into the option labels of the parameter at id - 2, which
				// stateNameFor reads.
				stateEnum.device.getUserData().setOptions(stateEnum,
					stateModel.stateNames());
			}

			return true;
		}

		catch (Exception e) {
			Toolbox.reportException(e);
			return false;
		}
	}

	/**
	 * Static twin of inputName with the same id offsets, for use without a dialog.
	 */
	private static String inputNameFor(Parameter p, int inputCount, int index) {
		Parameter inputParameter = p.device.getParameter(p.id + index
				+ (inputCount > 8 ? -36 : -20));

		if (inputParameter != null) {
			return inputParameter.getFullName();
		} else {
			return "Input " + index;
		}
	}

	/**
	 * Static twin of outputName with the same id offsets.
	 */
	private static String outputNameFor(Parameter p, int outputCount, int index) {
		Parameter outputParameter = p.device.getParameter(p.id + index
				+ (outputCount > 8 ? -19 : -11));

		if (outputParameter != null) {
			return outputParameter.getFullName();
		} else {
			return "Output " + index;
		}
	}

	/**
	 * Reads names only from the stored enum labels, since there is no live model here.
	 */
	private static String stateNameFor(Parameter p, int number) {

		Parameter stateEnum = p.device.getParameter(p.id - 2);

		if (stateEnum != null) {
			return stateEnum.labelFor(number);
		} else {
			return Integer.toString(number);
		}
	}

	/**
	 * Layout per state: code byte, transition count byte, output byte (plus a high byte when
	 * outputCount is over 8), then one pair per transition of input byte and next-state code.
	 */
	public static String describeMachine(Parameter p, int inputCount, int outputCount)
			throws IOException {

		StringBuffer desc = new StringBuffer();

		desc.append("Inputs:\n");

		// Inputs and outputs are listed from the highest bit down.
		for (int i = inputCount - 1; i >= 0; i--) {
			desc.append("  [" + i + "] " + inputNameFor(p, inputCount, i) + "\n");
		}

		desc.append("-------\n");
		desc.append("\n");

		byte[] machine = p.readFromDevice();

		int pos = 0;

		// A truncated record makes a read past the array end, which throws
		// ArrayIndexOutOfBoundsException.
		while (pos < machine.length) {
			int stateCode = machine[pos++] & 0xff;
			int transitionCount = machine[pos++] & 0xff;
			int outputs = machine[pos++] & 0xff;

			if (outputCount > 8)
				outputs |= (machine[pos++] & 0xff) << 8;

			desc.append("State: [" + stateCode + "]"
					+ " " + stateNameFor(p, stateCode) + "\n");

			desc.append("-------\n");
			desc.append("\n");

			desc.append("Outputs:\n");

			for (int i = outputCount - 1; i >= 0; i--) {
				StringBuffer line = new StringBuffer();
				line.append("  [" + i + "] ");
				line.append(outputNameFor(p, outputCount, i));

				// Padding to 28 characters lines up the "= High/Low" column; longer names push it
				// right.
				while (line.length() < 28) {
					line.append(" ");
				}

				line.append(" = ");
				// The shift binds before the mask, so this tests bit i; outputs 0x05 marks bits 0
				// and 2 High.
				line.append((outputs & 1 << i) != 0 ? "High" : "Low");
				line.append("\n");

				desc.append(line);
			}

			desc.append("\n");
			desc.append("Transitions:\n");

			for (int i = 0; i < transitionCount; i++) {
				// Low nibble is the input index and high nibble the edge code; 0x25 means input 5,
				// "(positive edge)".
				int inPort = machine[pos++] & 0xff;
				int port = inPort & 0x0f;
				int edge = (inPort & 0xf0) >>> 4;

				int nextState = machine[pos++] & 0xff;

				StringBuffer t = new StringBuffer();
				t.append("  [" + (inPort & 0x0f) + "] ");
				t.append(inputNameFor(p, inputCount, inPort & 0x0f));
				t.append(" ");
				// An edge code above 3 indexes past edgeNames and throws
				// ArrayIndexOutOfBoundsException.
				t.append(edgeNames[(inPort & 0xf0) >>> 4]);

				// Padding to 36 characters lines up the "->" target column.
				while (t.length() < 36) {
					t.append(" ");
				}

				t.append(" -> ");
				t.append(stateNameFor(p, nextState));
				t.append("\n");

				desc.append(t);
			}

			desc.append("\n\n==============================================================\n\n");
		}

		return desc.toString();
	}

}
