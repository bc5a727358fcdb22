/*
 * Runs a modal editor for one step of a setpoint program. The static create picks a subclass by
 * the step's kind. The shared constructor then lays out a name field, a list of the step's
 * commands with add and delete buttons, the subclass's own editor panel, and Cancel and OK. Add
 * opens a popup whose items each build a SequenceItem, some after a small input dialog, and insert
 * it after the selected command. OK calls the subclass's isValidInput, and only when it passes are
 * the name saved, the dialog disposed and the owning program refreshed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class SetpointOperationEditorDialog extends JDialog implements ActionListener, ListSelectionListener
{
	private static final Dimension smallButtonSize = new Dimension(70,30);
	/**
	 * Shared fixed size for the value text fields in this class and in the subclass editor panels,
	 * so every such field is 80 by 30.
	 */
	static final Dimension fieldSize = new Dimension(80,30);
	
	/**
	 * The step being edited. Subclass panels read their starting values from it and write accepted
	 * values back to it in isValidInput.
	 */
	protected SequenceDescriptor operation;
	/**
	 * The owning program dialog. It is the parent of this modal dialog, supplies parameter labels
	 * and sequence names, and is refreshed after a successful commit.
	 */
	protected ParameterEditorDialog2 program;
	protected int stepIndex;
	
	/**
	 * Chooses the editor by the step's kind, checked in the order ramp-to, dwell, hold, goto, so a
	 * step that reports more than one kind gets the first match. A null step opens nothing, and a
	 * step of none of these kinds throws a RuntimeException. The new dialog shows itself from its
	 * constructor, so no reference is kept.
	 */
	public static void create(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{	
		if (operation != null)
		{
			if (operation.isRampTo()) new RampToStepEditorDialog(operation, program, stepIndex);
			else if (operation.isDwell()) new DwellStepEditorDialog(operation, program, stepIndex);
			else if (operation.isHold()) new HoldStepEditorDialog(operation, program, stepIndex);
			else if (operation.isGoto()) new GotoStepEditorDialog(operation, program, stepIndex);
			else throw new RuntimeException("unknown operation type in SetpointProgrammerOperationEditorDialog" + operation);
		}
	}
	
	/**
	 * Single-selection list over the step's own command model. Its selection decides where new
	 * commands are inserted and which one delete removes.
	 */
	private JList operationList;
	private JButton addButton, deleteButton;
	/**
	 * Built once in the constructor and shown by the add button. Each item's action is routed in
	 * actionPerformed by comparing the event source.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Kept as fields so that actionPerformed can tell the items apart by identity.
	 */
	private JMenuItem setRampTimeItem, setRampRateItem, setSp16Item, setSp17Item, setSp18Item,
		setSp19Item, decSp16Item, decSp17Item, decSp18Item, decSp19Item, incSp16Item, incSp17Item,
		incSp18Item, incSp19Item, clrSp16Item, clrSp17Item, clrSp18Item, clrSp19Item, preSp16Item,
		preSp17Item, preSp18Item, preSp19Item, setSp20Item, setSp21Item, setSp22Item, setSp23Item, setSp24Item,
		setSp25Item, setSp26Item, setSp27Item;
	private JTextField nameField;
	private JButton cancelButton, okButton;
	
	SetpointOperationEditorDialog(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{
		// Modal and owned by the program dialog, so the setVisible call at the end of this
		// constructor blocks until the dialog is closed.
		super(program, true);
		
		this.operation = operation;
		this.program = program;
		this.stepIndex = stepIndex;
		
		setTitle(Toolbox.getString("TITLE_SP_PROG_EDITOR_TITLE"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(Palette.DISABLED_BACKGROUND);
		// Caps the size at the program window less 20 by 40, and places the dialog 10 pixels right
		// and 30 down from the program's corner.
		setMaximumSize(new Dimension(program.getWidth() - 20, program.getHeight() - 40));
		setLocation(program.getX() + 10, program.getY() + 30);
		
		JLabel nameLabel = new JLabel(Toolbox.getString("STEP_NAME"));
		
		nameField = new JTextField(operation.getName());
		
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
	
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		
		addButton = new JButton();
		addButton.addActionListener(this);
		addButton.setMargin(Palette.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("SetpointProgrammerFB/Add.gif"));
		
		deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setMargin(Palette.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("SetpointProgrammerFB/Delete.gif"));
		
		operationList = new ReorderableList(null);
		// The list shows the step's own command model rather than a separate list model.
		operationList.setModel(operation.getOperationModel());
		operationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selection changes come back through valueChanged, which keeps the delete button's state
		// current.
		operationList.addListSelectionListener(this);
		
		JScrollPane sp = new JScrollPane(operationList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		setRampTimeItem = new JMenuItem(Toolbox.getString("MENU_ITEM_SET_RAMP_TIME"));
		setRampTimeItem.addActionListener(this);
		popupMenu.add(setRampTimeItem);
		
		setRampRateItem = new JMenuItem(Toolbox.getString("MENU_ITEM_SET_RAMP_RATE"));
		setRampRateItem.addActionListener(this);
		popupMenu.add(setRampRateItem);
		
		popupMenu.add(new JSeparator());
		
		// The items for parameter labels 16 to 19 form this set group and the decrement,
		// increment, clear and preset groups below. actionPerformed turns each label into an index
		// by subtracting 16, giving 0 to 3.
		setSp16Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(16) + " ...");
		setSp16Item.addActionListener(this);
		popupMenu.add(setSp16Item);
		
		setSp17Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(17) + " ...");
		setSp17Item.addActionListener(this);
		popupMenu.add(setSp17Item);
		
		setSp18Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(18) + " ...");
		setSp18Item.addActionListener(this);
		popupMenu.add(setSp18Item);
		
		setSp19Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(19) + " ...");
		setSp19Item.addActionListener(this);
		popupMenu.add(setSp19Item);
		
		popupMenu.add(new JSeparator());
		
		decSp16Item = new JMenuItem(Toolbox.getString("DEC_SP") + program.getParameterLabel(16));
		decSp16Item.addActionListener(this);
		popupMenu.add(decSp16Item);
		
		decSp17Item = new JMenuItem(Toolbox.getString("DEC_SP") + program.getParameterLabel(17));
		decSp17Item.addActionListener(this);
		popupMenu.add(decSp17Item);
		
		decSp18Item = new JMenuItem(Toolbox.getString("DEC_SP") + program.getParameterLabel(18));
		decSp18Item.addActionListener(this);
		popupMenu.add(decSp18Item);
		
		decSp19Item = new JMenuItem(Toolbox.getString("DEC_SP") + program.getParameterLabel(19));
		decSp19Item.addActionListener(this);
		popupMenu.add(decSp19Item);
		
		popupMenu.add(new JSeparator());
		
		incSp16Item = new JMenuItem(Toolbox.getString("INC_SP") + program.getParameterLabel(16));
		incSp16Item.addActionListener(this);
		popupMenu.add(incSp16Item);
		
		incSp17Item = new JMenuItem(Toolbox.getString("INC_SP") + program.getParameterLabel(17));
		incSp17Item.addActionListener(this);
		popupMenu.add(incSp17Item);
		
		incSp18Item = new JMenuItem(Toolbox.getString("INC_SP") + program.getParameterLabel(18));
		incSp18Item.addActionListener(this);
		popupMenu.add(incSp18Item);
		
		incSp19Item = new JMenuItem(Toolbox.getString("INC_SP") + program.getParameterLabel(19));
		incSp19Item.addActionListener(this);
		popupMenu.add(incSp19Item);
		
		popupMenu.add(new JSeparator());

		clrSp16Item = new JMenuItem(Toolbox.getString("CLR_SP") + program.getParameterLabel(16));
		clrSp16Item.addActionListener(this);
		popupMenu.add(clrSp16Item);
		
		clrSp17Item = new JMenuItem(Toolbox.getString("CLR_SP") + program.getParameterLabel(17));
		clrSp17Item.addActionListener(this);
		popupMenu.add(clrSp17Item);
		
		clrSp18Item = new JMenuItem(Toolbox.getString("CLR_SP") + program.getParameterLabel(18));
		clrSp18Item.addActionListener(this);
		popupMenu.add(clrSp18Item);
		
		clrSp19Item = new JMenuItem(Toolbox.getString("CLR_SP") + program.getParameterLabel(19));
		clrSp19Item.addActionListener(this);
		popupMenu.add(clrSp19Item);
		
		popupMenu.add(new JSeparator());
		
		preSp16Item = new JMenuItem(Toolbox.getString("PRE_SP") + program.getParameterLabel(16));
		preSp16Item.addActionListener(this);
		popupMenu.add(preSp16Item);
		
		preSp17Item = new JMenuItem(Toolbox.getString("PRE_SP") + program.getParameterLabel(17));
		preSp17Item.addActionListener(this);
		popupMenu.add(preSp17Item);
		
		preSp18Item = new JMenuItem(Toolbox.getString("PRE_SP") + program.getParameterLabel(18));
		preSp18Item.addActionListener(this);
		popupMenu.add(preSp18Item);
		
		preSp19Item = new JMenuItem(Toolbox.getString("PRE_SP") + program.getParameterLabel(19));
		preSp19Item.addActionListener(this);
		popupMenu.add(preSp19Item);
		
		popupMenu.add(new JSeparator());
		
		// The second set group covers labels 20 to 27, again passed as label minus 16, which gives
		// 4 to 11. Label 20 alone opens the 16-bit checkbox editor instead of a value prompt.
		setSp20Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(20) + " ...");
		setSp20Item.addActionListener(this);
		popupMenu.add(setSp20Item);
		
		setSp21Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(21) + " ...");
		setSp21Item.addActionListener(this);
		popupMenu.add(setSp21Item);
		
		setSp22Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(22) + " ...");
		setSp22Item.addActionListener(this);
		popupMenu.add(setSp22Item);
		
		setSp23Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(23) + " ...");
		setSp23Item.addActionListener(this);
		popupMenu.add(setSp23Item);
		
		setSp24Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(24) + " ...");
		setSp24Item.addActionListener(this);
		popupMenu.add(setSp24Item);
		
		setSp25Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(25) + " ...");
		setSp25Item.addActionListener(this);
		popupMenu.add(setSp25Item);
		
		setSp26Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(26) + " ...");
		setSp26Item.addActionListener(this);
		popupMenu.add(setSp26Item);
		
		setSp27Item = new JMenuItem(Toolbox.getString("SET_SP") + program.getParameterLabel(27) + " ...");
		setSp27Item.addActionListener(this);
		popupMenu.add(setSp27Item);
		
		// Called from this base constructor before any subclass constructor body or field
		// initializer runs. Subclass editor fields are assigned here, so they must not have
		// initializers, which would run afterwards and overwrite them. operation and program are
		// already set above, so the subclass may read them.
		Component editorPanel = createEditorPanel();
		
		Box namePanel = new Box(BoxLayout.X_AXIS);
		namePanel.add(nameLabel);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(nameField);
		namePanel.add(Box.createHorizontalGlue());
		namePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(Box.createHorizontalGlue());
		
		Box commandsPanel = new Box(BoxLayout.Y_AXIS);
		commandsPanel.add(sp);
		commandsPanel.add(Box.createVerticalStrut(5));
		commandsPanel.add(buttonPanel);
		commandsPanel.add(Box.createVerticalGlue());
		commandsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("COMMANDS")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
		
		Box messagePanel = new Box(BoxLayout.Y_AXIS);
		messagePanel.add(commandsPanel);
		messagePanel.add(Box.createVerticalStrut(5));
		messagePanel.add(editorPanel);
		messagePanel.add(Box.createVerticalGlue());
		messagePanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		
		Box controlPanel = new Box(BoxLayout.X_AXIS);
		controlPanel.add(Box.createHorizontalGlue());
		controlPanel.add(cancelButton);
		controlPanel.add(Box.createHorizontalStrut(5));
		controlPanel.add(okButton);
		controlPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		// Name row on top, the command list and editor panel in the center, and Cancel and OK at
		// the bottom.
		Container base = getContentPane();
		base.setLayout(new BorderLayout());
		base.add(namePanel, BorderLayout.NORTH);
		base.add(messagePanel, BorderLayout.CENTER);
		base.add(controlPanel, BorderLayout.SOUTH);
		
		// Enter triggers OK, which runs the same validation as a click.
		getRootPane().setDefaultButton(okButton);
		
		// The list starts with no selection, so this leaves delete disabled until a command is
		// picked.
		updateButtons();
		
		// pack runs before setVisible so the modal dialog opens at its laid-out size. setVisible
		// then blocks until dispose.
		pack();
		
		setVisible(true);
	}
	
	/**
	 * Returns the kind-specific controls shown below the command list. It runs during the base
	 * constructor.
	 */
	protected abstract Component createEditorPanel();
	
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// Dispatches by comparing the source with each button and menu item. Decrement, increment,
		// clear and preset become command codes 0, 1, 2 and 3, each paired with setpoint index 0
		// to 3; for example, increment for label 18 calls addIndexedOperation(1, 2). Set items
		// pass label minus 16 as the function, so label 23 gives addValueOperation(7). Commands
		// are added to and removed from the step at once, not at OK, so Cancel only drops the name
		// and editor-panel changes.
		if (source == cancelButton) dispose();
		else if (source == okButton) commit();
		else if (source == addButton) Palette.showPopup(popupMenu, e);
		else if (source == deleteButton) removeOperation();
		else if (source == setRampTimeItem) addRampTimeOperation();
		else if (source == setRampRateItem) addRampRateOperation();
		else if (source == setSp16Item) addValueOperation(0);
		else if (source == setSp17Item) addValueOperation(1);
		else if (source == setSp18Item) addValueOperation(2);
		else if (source == setSp19Item) addValueOperation(3);
		else if (source == decSp16Item) addIndexedOperation(0, 0);
		else if (source == decSp17Item) addIndexedOperation(0, 1);
		else if (source == decSp18Item) addIndexedOperation(0, 2);
		else if (source == decSp19Item) addIndexedOperation(0, 3);
		else if (source == incSp16Item) addIndexedOperation(1, 0);
		else if (source == incSp17Item) addIndexedOperation(1, 1);
		else if (source == incSp18Item) addIndexedOperation(1, 2);
		else if (source == incSp19Item) addIndexedOperation(1, 3);
		else if (source == clrSp16Item) addIndexedOperation(2, 0);
		else if (source == clrSp17Item) addIndexedOperation(2, 1);
		else if (source == clrSp18Item) addIndexedOperation(2, 2);
		else if (source == clrSp19Item) addIndexedOperation(2, 3);
		else if (source == preSp16Item) addIndexedOperation(3, 0);
		else if (source == preSp17Item) addIndexedOperation(3, 1);
		else if (source == preSp18Item) addIndexedOperation(3, 2);
		else if (source == preSp19Item) addIndexedOperation(3, 3);
		else if (source == setSp20Item) addBitsOperation(4);
		else if (source == setSp21Item) addValueOperation(5);
		else if (source == setSp22Item) addValueOperation(6);
		else if (source == setSp23Item) addValueOperation(7);
		else if (source == setSp24Item) addValueOperation(8);
		else if (source == setSp25Item) addValueOperation(9);
		else if (source == setSp26Item) addValueOperation(10);
		else if (source == setSp27Item) addValueOperation(11);
		else Toolbox.logFine("unhandled action in SetpointProgrammerOperationEditorDialog " + source);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		Object source = e.getSource();
		
		// Only the command list registers this listener, so each selection change rechecks whether
		// delete should be enabled.
		if (source == operationList) updateButtons();
	}
	
	// private methods
	
	private void addOperation(SequenceItem op)
	{
		// With a selection, the new command goes just after it; for example, a selection at row 2
		// inserts at position 3. With no selection it is appended at the end.
		if (operationList.getSelectedValue() != null)
		{
			int position = operationList.getSelectedIndex() + 1;
			operation.insertOperation(op, position);
		}
		else operation.appendOperation(op);
		// Selects and scrolls to the new command, so repeated adds from the menu line up one after
		// another.
		operationList.setSelectedValue(op, true);
		updateButtons();
	}
	
	private void removeOperation()
	{
		// The index is read before removal so that the row above can be reselected afterwards.
		int selectedIndex = operationList.getSelectedIndex();
		SequenceItem op = (SequenceItem) operationList.getSelectedValue();
		if (op != null)
		{
			operation.removeOperation(op);
			// Removing row 3 reselects row 2. Removing row 0 gives -1, and no reselection is made.
			selectedIndex--;
			if (selectedIndex >= 0) operationList.setSelectedIndex(selectedIndex);
		}
		updateButtons();
	}
	
	protected void commit()
	{
		// Validation runs first and may change the step's values. The name is written only when it
		// passes; otherwise the dialog stays open and beeps.
		if (isValidInput())
		{
			operation.setName(nameField.getText());
			dispose();
			// Refreshed after disposal so the program's display picks up the saved name and
			// values.
			this.program.refresh();
		}
		else Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * Returns false to keep the dialog open. Implementations write accepted values into operation
	 * themselves.
	 */
	protected abstract boolean isValidInput();
	
	private void updateButtons()
	{
		// Scrolls the selected command into view and enables delete only while a command is
		// selected.
		int selectedIndex = operationList.getSelectedIndex();
		operationList.ensureIndexIsVisible(selectedIndex);
		// This local named operation hides the step field inside this method and holds the
		// selected command.
		SequenceItem operation = (SequenceItem) operationList.getSelectedValue();
		deleteButton.setEnabled(operation != null);
	}
	
	// operation editor dialogs
	
	private void addRampTimeOperation()
	{
		// Asks for a ramp time, a time unit (index 0 to 3, seconds through days) and a setpoint in
		// a single confirm dialog. Cancel adds nothing.
		JPanel editor = new JPanel();
		editor.add(new JLabel(Toolbox.getString("RAMP_TIME")));
		JTextField valueField = new JTextField();
		valueField.setMaximumSize(fieldSize);
		valueField.setPreferredSize(fieldSize);
		valueField.setMinimumSize(fieldSize);
		editor.add(valueField);
		JComboBox unitsBox = new JComboBox(new String[]{Toolbox.getString("TIME_SECS"), Toolbox.getString("TIME_MINS"),
			Toolbox.getString("TIME_HOURS"), Toolbox.getString("TIME_DAYS")});
		editor.add(unitsBox);
		JComboBox spBox = new JComboBox(operation.getSetpointNames());
		editor.add(spBox);
		
		int result = JOptionPane.showConfirmDialog(this, editor, Toolbox.getString("TITLE_DATA_ENTRY"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
		
		if (result == JOptionPane.OK_OPTION)
		{
			SequenceItem op = SequenceItem.createRampTime(operation.getSequence(), valueField.getText(), unitsBox.getSelectedIndex(), spBox.getSelectedIndex());
			// createRampTime returns null for input it cannot use, which beeps and adds nothing.
			if (op == null)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			else addOperation(op);
		}
	}
	
	private void addRampRateOperation()
	{
		// Same flow as the ramp-time editor, but the unit index 0 to 3 follows the four rate
		// labels in the order listed.
		JPanel editor = new JPanel();
		editor.add(new JLabel(Toolbox.getString("RAMP_RATE")));
		JTextField valueField = new JTextField();
		valueField.setMaximumSize(fieldSize);
		valueField.setPreferredSize(fieldSize);
		valueField.setMinimumSize(fieldSize);
		editor.add(valueField);
		JComboBox unitsBox = new JComboBox(new String[]{Toolbox.getString("RATE_PER_SEC"), Toolbox.getString("RATE_PER_MIN"),
			Toolbox.getString("RATE_PCT_PER_SEC"), Toolbox.getString("RATE_PCT_PER_MIN")});
		editor.add(unitsBox);
		JComboBox spBox = new JComboBox(operation.getSetpointNames());
		editor.add(spBox);
		
		int result = JOptionPane.showConfirmDialog(this, editor, Toolbox.getString("TITLE_DATA_ENTRY"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
		
		if (result == JOptionPane.OK_OPTION)
		{
			SequenceItem op = SequenceItem.createRampRate(operation.getSequence(), valueField.getText(), unitsBox.getSelectedIndex(), spBox.getSelectedIndex());
			if (op == null)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			else addOperation(op);
		}
	}
	
	private void addIndexedOperation(int cmd, int sp)
	{
		// No prompt is shown: the menu item already fixes both the command code and the setpoint
		// index.
		SequenceItem op = SequenceItem.createIndexed(operation.getSequence(), cmd, sp);
		addOperation(op);
	}
	
	private void addValueOperation(int func)
	{
		// Free-text prompt. Cancel or closing it returns null and adds nothing, while text that
		// createWrite cannot use gives null and a beep.
		String inputValue = (String) JOptionPane.showInputDialog(this, Toolbox.getString("MSG_ENTER_VALUE"),
			Toolbox.getString("TITLE_DATA_ENTRY"), JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"),
			null, null);
			
		if (inputValue != null)
		{
			SequenceItem op = SequenceItem.createWrite(operation.getSequence(), func, inputValue);
			if (op == null)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			else addOperation(op);
		}
	}
	
	private void addBitsOperation(int func)
	{
		// Two rows of eight checkboxes, added from bit 15 down, so the top row shows bits 15 to 8
		// and the bottom row 7 to 0.
		final JPanel editor = new JPanel(new GridLayout(2, 8));
		JCheckBox[] bitBoxes = new JCheckBox[16];
		for (int i = 15; i >= 0; i--)
		{
			bitBoxes[i] = new JCheckBox("bit " + Integer.toString(i));
			editor.add(bitBoxes[i]);
		}
		
		int result = JOptionPane.showConfirmDialog(this, editor, Toolbox.getString("TITLE_DATA_ENTRY"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
		
		if (result == JOptionPane.OK_OPTION)
		{
			int value = 0;
			// Packs the checked boxes into the low 16 bits; for example, bits 0 and 3 checked give
			// 1 | 8 = 9, and all sixteen give 65535.
			for (int i = 0; i < 16; i++) if (bitBoxes[i].isSelected()) value = value | (1 << i);
			
			SequenceItem op = SequenceItem.createBitWrite(operation.getSequence(), func, value);
			// createBitWrite may still return null, which beeps and adds nothing.
			if (op == null)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			else addOperation(op);
		}
	}
}
