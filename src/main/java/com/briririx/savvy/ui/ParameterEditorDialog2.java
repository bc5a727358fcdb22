package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	This class serves as the main UI for the drive's Setpoint
 *	Programmer Function Block.
 */
public class ParameterEditorDialog2 extends JDialog implements ActionListener, ListSelectionListener {

	private static final Dimension buttonSize = new Dimension(140,30);
	private static LineBorder grayBorder = new LineBorder(Color.GRAY, 1);
	Parameter parameter;

	// List of steps
	private OperationListModel model;
	private JList stepList;

	// UI components

    private JButton addButton;
    private JButton deleteButton;
    private JButton cancelButton;
    private JButton editButton;
    private JButton okButton;

    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem rampItem;
    private JMenuItem dwellItem;
    private JMenuItem holdItem;
    private JMenuItem gotoItem;

    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    private static final DecimalFormat threeDecimalFormat = new DecimalFormat("#0.000");
    private static final DecimalFormat percentFormat = new DecimalFormat("#0.0");

	public ParameterEditorDialog2(AbstractFrame owner, Parameter parameter) throws IOException {
		super(owner, true);

		this.parameter = parameter;

		model = new OperationListModel(this);

		// Dialog main
        setTitle(Toolbox.getString("TITLE_SETPOINT_PROGRAMMER_FB"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setBackground(ViewUtils.BG_DEFAULT_5);

		// Step list box
        stepList = new ReorderableList(new SequenceListCellRenderer(this));
	    stepList.setModel(model);
	    stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		stepList.addListSelectionListener(this);
		JScrollPane scroller = new JScrollPane(stepList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setPreferredSize(new Dimension(350, 650));
		scroller.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// Add step button
        addButton = new JButton();
        addButton.addActionListener(this);
        addButton.setMargin(ViewUtils.NO_INSETS);
        addButton.setIcon(Toolbox.getIcon("SetpointProgrammerFB/Add.gif"));
        addButton.setToolTipText(Toolbox.getString("TTT_ADD_STEP"));

        // Delete button
        deleteButton = new JButton();
        deleteButton.addActionListener(this);
        deleteButton.setMargin(ViewUtils.NO_INSETS);
        deleteButton.setIcon(Toolbox.getIcon("SetpointProgrammerFB/Delete.gif"));
        deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE_STEP"));

        // Edit button
        editButton = new JButton();
        editButton.addActionListener(this);
        editButton.setMargin(ViewUtils.NO_INSETS);
        editButton.setIcon(Toolbox.getIcon("SetpointProgrammerFB/Edit.gif"));
        editButton.setToolTipText(Toolbox.getString("TTT_EDIT_STEP"));

		// Cancel button
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

		// OK Button
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		// Step menu
		rampItem = new JMenuItem (Toolbox.getString("RAMP_STEP"));
        rampItem.addActionListener(this);
        popupMenu.add(rampItem);

        dwellItem = new JMenuItem(Toolbox.getString("DWELL_STEP"));
        dwellItem.addActionListener(this);
        popupMenu.add(dwellItem);

        holdItem = new JMenuItem(Toolbox.getString("HOLD_STEP"));
        holdItem.addActionListener(this);
        popupMenu.add(holdItem);

        gotoItem = new JMenuItem(Toolbox.getString("GOTO_STEP"));
        gotoItem.addActionListener(this);
        popupMenu.add(gotoItem);

		// Left button panel
		Box stepButtonPanel = new Box(BoxLayout.X_AXIS);
        stepButtonPanel.add(addButton);
        stepButtonPanel.add(deleteButton);
        stepButtonPanel.add(editButton);
        stepButtonPanel.add(Box.createRigidArea(new Dimension(100,0)));
        stepButtonPanel.add(Box.createHorizontalGlue());

		// Right button panel
		Box controlButtonPanel = new Box(BoxLayout.X_AXIS);
		controlButtonPanel.add(Box.createHorizontalGlue());
        controlButtonPanel.add(cancelButton);
        controlButtonPanel.add(Box.createRigidArea(new Dimension(10,0)));
        controlButtonPanel.add(okButton);
        controlButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

        // Set up step box container panel
        Box stepBoxContainer = new Box(BoxLayout.Y_AXIS);
        stepBoxContainer.add(scroller);
        stepBoxContainer.add(stepButtonPanel);
        stepBoxContainer.setBorder(grayBorder);
        stepBoxContainer.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Set up dialog container panel
        Box container = new Box(BoxLayout.Y_AXIS);
        container.add(stepBoxContainer);
        container.add(Box.createRigidArea(new Dimension(0,10)));
        container.add(controlButtonPanel);

		add(container);

		refresh();
	    pack();
	    ViewUtils.centerOn(this, owner);
	    setVisible(true);
	}

	public String getParameterLabel(int i)  {
		return(parameterText(parameter, i));
	}

	// Name of the parameter at the given offset from this block's parameter
	static String parameterText(Parameter parameter, int i)  {
		// Offsets are counted so that 36 lands on this block's own parameter; an offset of 28
		// gives parameter.id - 8, the step parameter.
		Parameter p = parameter.device.getParameter(parameter.id + i - 36);
		return((p!=null)? p.getFullName(): "[UNKNOWN PARAMETER]");
	}

	static String formatParameterValue(Parameter parameter, int i, int value)  {
		Parameter p = parameter.device.getParameter(parameter.id + i - 36);
		if (p != null)  {
			// Translate from signed value as necessary
			if (p.info.range.isSigned() && value > 0x7FFF)
				value -= 0x10000;
			return(p.formatValue(value));
		}
		else
			return("[UNKNOWN PARAMETER]");
	}

	static int parseParameterValue(Parameter parameter, int i, String value) throws Exception  {

		Parameter p = parameter.device.getParameter(parameter.id + i - 36);
		if (p != null)  {
			// Parse errors from the target parameter propagate to the caller as exceptions.
			double v = p.parseValue(value);
			// Translate to unsigned value
			if (p.info.range.isSigned() && v < 0)
				v += 0x10000;
			return((int)v);
		}
		else
			throw new Exception("[UNKNOWN PARAMETER]");
	}

	static String stepText(Parameter parameter, int i)  {
		// Step numbers are shown through the step parameter's own value-to-text mapping; returns
		// null when the device has no such parameter.
		Parameter p = parameter.device.getParameter(parameter.id + 28 - 36);
		return((p!=null)? p.labelFor((double) i): null);
	}

	public String[] getSequenceNames()  {
		String[] labels = new String[model.getSize()];
		int i=0;
		// Each label is the step's list position, so the labels must be rebuilt after any insert,
		// delete or reorder.
		for (SequenceDescriptor operation: (ArrayList<SequenceDescriptor>) model.items)  {
			labels[i] = Integer.toString(i) + " (" + operation.getName() + ")";
			i++;
		}
		return(labels);
	}

	// ActionListener
	@Override
    public void actionPerformed(ActionEvent e) {
    	Object source = e.getSource();
    	if (source == deleteButton)
    		deleteSelectedStep();
    	else if (source == editButton)
    		editSelectedStep();
    	else if (source == addButton)
    		ViewUtils.showPopup(popupMenu, e);
    	else if (source == rampItem)  {
    		// Each new step is inserted and selected first, so editSelectedStep opens the editor
    		// on it.
    		addStep(rampStepBytes());
    		editSelectedStep();
    	}
    	else if (source == dwellItem)  {
    		addStep(dwellStepBytes());
    		editSelectedStep();
    	}
    	else if (source == holdItem)  {
    		addStep(holdStepBytes());
    		editSelectedStep();
    	}
    	else if (source == gotoItem)  {
    		addStep(gotoStepBytes());
    		editSelectedStep();
    	}
    	else if (source == cancelButton)
    		dispose();
    	else if (source == okButton)  {

			// The dialog stays open when the write fails, so the user's edits are not lost.
			if (applySteps())
    	    	dispose();
    	}
     }

    private void addStep(byte[] operationBytes)  {

    	SequenceDescriptor operation = new SequenceDescriptor(parameter, operationBytes);
    	// With a selection the new step goes directly after it; otherwise it is appended at the
    	// end.
    	if (stepList.getSelectedValue() != null)  {
    		int newStepIndex = stepList.getSelectedIndex()+1;
    		model.insertItem(operation, newStepIndex);
    	}
    	else
    		model.addItem(operation);
    	// Selecting the new step also scrolls to it and feeds the edit call that follows.
    	stepList.setSelectedValue(operation, true);
    	refresh();
    }

    private void deleteSelectedStep()  {

    	int selectedIndex = stepList.getSelectedIndex();
    	SequenceDescriptor stepToDelete = (SequenceDescriptor)stepList.getSelectedValue();
    	if (stepToDelete != null)  {
    		model.removeItem(stepToDelete);

    		// Select the next lower index after deletion
    		selectedIndex--;
    		if (selectedIndex >= 0)
    			stepList.setSelectedIndex(selectedIndex);
    	}
    	refresh();
    }

    private void editSelectedStep()  {

    	SequenceDescriptor operationToEdit = (SequenceDescriptor)stepList.getSelectedValue();
    	// The operation may be null when nothing is selected; the edit button is disabled in that
    	// case, but the menu items always add and select a step first.
    	SetpointOperationEditorDialog.create(operationToEdit, this, stepList.getSelectedIndex());
    }

    // Selection event
    @Override
    public void valueChanged(ListSelectionEvent e)  {
		if (e.getSource() == stepList)
			refresh();
	}

	// Enable/disable the buttons as appropriate
    public void refresh()  {

		// Scroll to show the selected value
        int selectedIndex = stepList.getSelectedIndex();
	    // Runs for every selection change; with no selection the index is -1.
	    stepList.ensureIndexIsVisible(selectedIndex);

		SequenceDescriptor selectedOperation = (SequenceDescriptor)stepList.getSelectedValue();
		deleteButton.setEnabled(selectedOperation != null);
		editButton.setEnabled(selectedOperation != null);
	}

	// Write the modified setpoint steps to the drive and store the step labels
	// with the step parameter's device.
	private boolean applySteps()  {

		try  {
			// Steps are written before the labels, so if the write throws the stored labels are
			// left unchanged.
			parameter.writeRaw(model.toBytes());
			// Labels are stored against the step parameter (offset 28), not the program parameter,
			// which keys them to step numbers.
			Parameter step_step = parameter.device.getParameter(parameter.id + 28 - 36);
			if (step_step == null)
				Toolbox.logError("SetpointProgrammerFBDialog was unable to get the step parameter for " + parameter);
			else
				step_step.device.getUserData().setIndexNames(step_step, model.getLabels());
			return(true);
		}
		catch (Exception e)  {
			Toolbox.logException(e);
			return(false);
		}
	}

    // Initial bytes for newly added steps
    private static byte[] rampStepBytes()  {
		byte[] operationBytes = new byte[3];
		operationBytes[0] = 0;
		return(operationBytes);
	}

	private static byte[] dwellStepBytes()  {
		byte[] operationBytes = new byte[4];
		operationBytes[0] = 0x20;
		operationBytes[1] = 0x32;
		return(operationBytes);
	}

	private static byte[] holdStepBytes()  {
		byte[] operationBytes = new byte[1];
		operationBytes[0] = 0x40;
		return(operationBytes);
	}

	private static byte[] gotoStepBytes()  {
		byte[] operationBytes = new byte[2];
		operationBytes[0] = 0x61;
		return(operationBytes);
	}

	/**
	 * Maps a condition code to text; codes 0 and 1 read differently as an "until" (end) condition
	 * than as an "if" (guard) condition.
	 */
	static void appendCondition(int condition, Parameter parameter, StringBuffer buffer, boolean until)  {

		String prefix = until? " until ": " if ";
		switch (condition)  {
			case 0:
				buffer.append(until? " forever": " never");
				break;
			case 1:
				buffer.append(until? " never": " always");
				break;
			case 2:
				buffer.append(prefix + parameterText(parameter, 30) + " at Setpoint");
				break;
			case 3:
				buffer.append(prefix + parameterText(parameter, 34) + " at zero");
				break;
			case 4:
				buffer.append(prefix + parameterText(parameter, 2) + " is true");
				break;
			case 5:
				buffer.append(prefix + parameterText(parameter, 3) + " is true");
				break;
			case 6:
				buffer.append(prefix + parameterText(parameter, 4) + " is true");
				break;
			case 7:
				buffer.append(prefix + parameterText(parameter, 5) + " is true");
				break;
			case 8:
				buffer.append(prefix + parameterText(parameter, 6) + " is true");
				break;
			case 9:
				buffer.append(prefix + parameterText(parameter, 7) + " is true");
				break;
			case 10:
				buffer.append(prefix + parameterText(parameter, 8) + " is true");
				break;
			case 11:
				buffer.append(prefix + parameterText(parameter, 2) + " is false");
				break;
			case 12:
				buffer.append(prefix + parameterText(parameter, 3) + " is false");
				break;
			case 13:
				buffer.append(prefix + parameterText(parameter, 4) + " is false");
				break;
			case 14:
				buffer.append(prefix + parameterText(parameter, 5) + " is false");
				break;
			case 15:
				buffer.append(prefix + parameterText(parameter, 6) + " is false");
				break;
			case 16:
				buffer.append(prefix + parameterText(parameter, 7) + " is false");
				break;
			case 17:
				buffer.append(prefix + parameterText(parameter, 8) + " is false");
				break;
			case 18:
				buffer.append(prefix + parameterText(parameter, 16) + " not at zero");
				break;
			case 19:
				buffer.append(prefix + parameterText(parameter, 17) + " not at zero");
				break;
			case 20:
				buffer.append(prefix + parameterText(parameter, 18) + " not at zero");
				break;
			case 21:
				buffer.append(prefix + parameterText(parameter, 19) + " not at zero");
				break;
			case 22:
				buffer.append(prefix + parameterText(parameter, 16) + " at zero");
				break;
			case 23:
				buffer.append(prefix + parameterText(parameter, 17) + " at zero");
				break;
			case 24:
				buffer.append(prefix + parameterText(parameter, 18) + " at zero");
				break;
			case 25:
				buffer.append(prefix + parameterText(parameter, 19) + " at zero");
				break;
			default:
				buffer.append(" [UNKNOWN] " + condition);
				break;
			}
	}

	/**
	 * Reads the device's raw step bytes and returns them as SequenceDescriptor items.
	 */
	static ArrayList readSteps(Parameter parameter) throws IOException  {

		byte[] list = parameter.readFromDevice();
		return(decodeSteps(parameter, list));
	}

	// Turn an array of bytes into a list of instructions
	private static ArrayList decodeSteps(Parameter parameter, byte[] list)  {

		ArrayList items = new ArrayList();
        int i=0;
        int stepCount=0;
		SequenceListModel incomingCommands = new SequenceListModel();
		int opcode = 0;
		// The opcode in the top three bits fixes how many bytes each record takes. Opcodes 4 to 7
		// are commands that attach to the next step, and any commands after the last step are
		// dropped. A record cut short at the end of the array throws
		// ArrayIndexOutOfBoundsException.
		while (i < list.length)  {

			opcode = (list[i] & 0xE0) >> 5;
			switch(opcode)  {
				case 0:  // Ramp
		    		byte[] rampBytes = new byte[3];
		    		rampBytes[0] = list[i++];
		    		rampBytes[1] = list[i++];
		    		rampBytes[2] = list[i++];
		    		// Step numbers count steps only, not command records.
		    		items.add(new SequenceDescriptor(parameter, stepCount++, rampBytes, incomingCommands));
		    		incomingCommands = new SequenceListModel();
		    		break;
				case 1:  // Dwell
		    		byte[] dwellBytes = new byte[4];
		    		dwellBytes[0] = list[i++];
		    		dwellBytes[1] = list[i++];
		    		dwellBytes[2] = list[i++];
		    		dwellBytes[3] = list[i++];
		    		items.add(new SequenceDescriptor(parameter, stepCount++, dwellBytes, incomingCommands));
		    		incomingCommands = new SequenceListModel();
		    		break;
				case 2:  // Hold
		    		byte[] holdBytes = new byte[1];
		    		holdBytes[0] = list[i++];
		    		items.add(new SequenceDescriptor(parameter, stepCount++, holdBytes, incomingCommands));
		    		incomingCommands = new SequenceListModel();
		    		break;
				case 3:  // Goto
		    		byte[] gotoBytes = new byte[2];
		    		gotoBytes[0] = list[i++];
		    		gotoBytes[1] = list[i++];
		    		items.add(new SequenceDescriptor(parameter, stepCount++, gotoBytes, incomingCommands));
		    		incomingCommands = new SequenceListModel();
		    		break;
				case 4:
		    		byte[] timerBytes = new byte[4];
		    		timerBytes[0] = list[i++];
		    		timerBytes[1] = list[i++];
		    		timerBytes[2] = list[i++];
		    		timerBytes[3] = list[i++];
		    		incomingCommands.addItem(new SequenceItem(parameter, timerBytes));
		    		break;
				case 5:
		    		byte[] clearBytes = new byte[4];
		    		clearBytes[0] = list[i++];
		    		clearBytes[1] = list[i++];
		    		clearBytes[2] = list[i++];
		    		clearBytes[3] = list[i++];
		    		incomingCommands.addItem(new SequenceItem(parameter, clearBytes));
		    		break;
				case 6:
		    		byte[] logicBytes = new byte[3];
		    		logicBytes[0] = list[i++];
		    		logicBytes[1] = list[i++];
		    		logicBytes[2] = list[i++];
		    		incomingCommands.addItem(new SequenceItem(parameter, logicBytes));
		    		break;
				case 7:
		    		byte[] debugBytes = new byte[1];
		    		debugBytes[0] = list[i++];
		    		incomingCommands.addItem(new SequenceItem(parameter, debugBytes));
		    		break;
				default:
					break;
			}
		}
	return(items);
	}

	static void appendDuration(StringBuffer buffer, boolean modal, byte[]opcode)  {
		appendDurationWithUnit(buffer, modal, opcode, true);
	}

	/**
	 * Bytes 1 to 3 hold a little-endian count in tenths of a second, e.g. 0x32,0,0 gives 50 × 0.1
	 * = 5.0 s. Bits 3 and 4 of byte 0 select the unit. Modal values are rates shown as the
	 * reciprocal: 5 s gives 0.200 per sec, or 20.0 % per sec.
	 */
	static void appendDurationWithUnit(StringBuffer buffer, boolean modal, byte[]opcode, boolean appendUnit)  {

		// Compute number of seconds
		double time = (double)(0xFF & opcode[1] | (0xFF & opcode[2]) << 8 | (0xFF & opcode[3]) << 16) * 0.1;
		// A count of zero makes the modal rate divide by zero, and Java formats the result as
		// infinity instead of throwing.
		int units = (opcode[0] & 0x18) >> 3;
		if (modal)  {
			switch (units)  {
				case 0:
					buffer.append(threeDecimalFormat.format(1d / time));
					if (appendUnit)
						buffer.append(" per sec");
					break;
				case 1:
					buffer.append(threeDecimalFormat.format(60d / time));
					if (appendUnit)
						buffer.append(" per min");
					break;
				case 2:
					buffer.append(percentFormat.format(100d / time));
					if (appendUnit)
						buffer.append(" % per sec");
					break;
				case 3:
					buffer.append(percentFormat.format(6000d / time));
					if (appendUnit)
						buffer.append(" % per min");
					break;
				default:
					break;
				}
		  }
		else  {
			switch (units)  {
				case 0:
					buffer.append(oneDecimalFormat.format(time));
					if (appendUnit)
						buffer.append(" secs");
					break;
				case 1:
					buffer.append(oneDecimalFormat.format(time/60d));
					if (appendUnit)
						buffer.append(" mins");
					break;
				case 2:
					buffer.append(oneDecimalFormat.format(time/3600));
					if (appendUnit)
						buffer.append(" hours");
					break;
				case 3:
					buffer.append(oneDecimalFormat.format(time/86400));
					if (appendUnit)
						buffer.append(" days");
					break;
				default:
					break;
				}
		  }
	}

	/**
	 * Inverse of appendDurationWithUnit. It returns tenths of a second truncated toward zero, e.g.
	 * "2.5" in minutes gives 150 s, stored as 1500. An unknown unit gives 0.
	 */
	static int parseDuration(String durationString, int units, boolean modal) throws ParseException  {

		double time = 0;
		if (modal)  {
			switch (units)  {
				case 0:
					time = 1/threeDecimalFormat.parse(durationString).doubleValue();
					break;
				case 1:
					time = 60/threeDecimalFormat.parse(durationString).doubleValue();
					break;
				case 2:
					time = 100/threeDecimalFormat.parse(durationString).doubleValue();
					break;
				case 3:
					time = 6000/threeDecimalFormat.parse(durationString).doubleValue();
					break;
				default:
					break;
			}
		}
		else  {
			switch (units)  {
				case 0:
					time = oneDecimalFormat.parse(durationString).doubleValue();
					break;
				case 1:
					time = 60 * oneDecimalFormat.parse(durationString).doubleValue();
					break;
				case 2:
					time = 3600 * oneDecimalFormat.parse(durationString).doubleValue();
					break;
				case 3:
					time = 86400 * oneDecimalFormat.parse(durationString).doubleValue();
					break;
				default:
					break;
	    	}
		}
		return((int)(time * 10));
	}

	static void appendStepModifiers(StringBuffer buffer, boolean modal, byte[]opcode, Parameter parameter)  {
    	// The low three bits of byte 0 pick the multiplier parameter at offsets 9 to 15, and 0
    	// means none.
    	int multiplier = opcode[0] & 7;
    	if (multiplier != 0)  {

    		// Multiplier
    		buffer.append(" \u00d7 " + parameterText(parameter, 8+multiplier));
    	}

    	if (modal)  {

    		// In modal steps, bits 3 and 4 pick an addend parameter at offsets 9 to 11. These are
    		// the same bits appendDurationWithUnit reads as the unit.
    		int addend = (opcode[0] & 0x18) >> 3;
    		if (addend != 0)  {

				// Addend
				buffer.append(" +  " + parameterText(parameter, 8+addend));
			}
		}
	}

	/**
	 * Reads the device on every call and returns one line per step.
	 */
	public static String listingFor(Parameter parameter) throws IOException {
		StringBuffer b = new StringBuffer();
		for (SequenceDescriptor op: (ArrayList<SequenceDescriptor>) readSteps(parameter))  {
			op.describe(b, parameter);
			b.append("\n");
		}
		return(b.toString());
	}

}
