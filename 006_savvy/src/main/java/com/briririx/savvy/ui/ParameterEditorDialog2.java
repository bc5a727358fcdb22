package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor of a setpoint program parameter: the list of its sequence steps, each with the
 * commands issued before it. The parameters it names sit at fixed offsets from the program
 * parameter, where offset 36 is the program itself.
 */
public class ParameterEditorDialog2 extends JDialog implements ActionListener, ListSelectionListener {

    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    private static final DecimalFormat threeDecimalFormat = new DecimalFormat("#0.000");
    private static final DecimalFormat percentFormat = new DecimalFormat("#0.0");

    final Parameter parameter;
    private final StepListModel model;
    private final ReorderableList stepList;

    private JButton addButton, deleteButton, editButton, cancelButton, okButton;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem rampItem, dwellItem, holdItem, gotoItem;

    public ParameterEditorDialog2(AbstractFrame owner, Parameter parameter) {
        super(owner, true);
        this.parameter = parameter;
        model = new StepListModel(decodeSteps(parameter, parameter.getRawValue()));

        setTitle(Toolbox.getString("TITLE_SETPOINT_PROGRAMMER_FB"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setBackground(Palette.PANEL_BACKGROUND);

        stepList = new ReorderableList(new SequenceListCellRenderer(this));
        stepList.setModel(model);
        stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        stepList.addListSelectionListener(this);
        JScrollPane scroller = new JScrollPane(stepList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setPreferredSize(new Dimension(350, 650));
        scroller.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        addButton = iconButton("SetpointProgrammerFB/Add.gif", "TTT_ADD_STEP");
        deleteButton = iconButton("SetpointProgrammerFB/Delete.gif", "TTT_DELETE_STEP");
        editButton = iconButton("SetpointProgrammerFB/Edit.gif", "TTT_EDIT_STEP");
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        rampItem = menuItem("RAMP_STEP");
        dwellItem = menuItem("DWELL_STEP");
        holdItem = menuItem("HOLD_STEP");
        gotoItem = menuItem("GOTO_STEP");

        Box stepButtonPanel = new Box(BoxLayout.X_AXIS);
        stepButtonPanel.add(addButton);
        stepButtonPanel.add(deleteButton);
        stepButtonPanel.add(editButton);
        stepButtonPanel.add(Box.createRigidArea(new Dimension(100, 0)));
        stepButtonPanel.add(Box.createHorizontalGlue());

        Box controlButtonPanel = new Box(BoxLayout.X_AXIS);
        controlButtonPanel.add(Box.createHorizontalGlue());
        controlButtonPanel.add(cancelButton);
        controlButtonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        controlButtonPanel.add(okButton);
        controlButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

        Box stepBoxContainer = new Box(BoxLayout.Y_AXIS);
        stepBoxContainer.add(scroller);
        stepBoxContainer.add(stepButtonPanel);
        stepBoxContainer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Box container = new Box(BoxLayout.Y_AXIS);
        container.add(stepBoxContainer);
        container.add(Box.createRigidArea(new Dimension(0, 10)));
        container.add(controlButtonPanel);
        add(container);

        updateButtons();
        pack();
        Palette.centerBelow(this, owner);
        setVisible(true);
    }

    private JButton iconButton(String icon, String tip) {
        JButton button = new JButton();
        button.addActionListener(this);
        button.setMargin(Palette.NO_INSETS);
        button.setIcon(Toolbox.getIcon(icon));
        button.setToolTipText(Toolbox.getString(tip));
        return button;
    }

    private JMenuItem menuItem(String key) {
        JMenuItem item = new JMenuItem(Toolbox.getString(key));
        item.addActionListener(this);
        popupMenu.add(item);
        return item;
    }

    /** Name of the parameter at the given offset from the program parameter. */
    public String getParameterLabel(int offset) {
        return parameterText(parameter, offset);
    }

    /** One entry per step: its index and name, for choosing a goto target. */
    public String[] getSequenceNames() {
        ArrayList items = model.getItems();
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = i + " (" + ((SequenceDescriptor) items.get(i)).getName() + ")";
        return names;
    }

    /** Shows the steps again after one of them was edited. */
    public void refresh() {
        stepList.repaint();
        updateButtons();
    }

    /** The program as one line per step. */
    public static String listingFor(Parameter parameter) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = decodeSteps(parameter, parameter.getRawValue()).iterator(); i.hasNext();) {
            ((SequenceDescriptor) i.next()).describe(b, ", ");
            b.append("\n");
        }
        return b.toString();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == deleteButton)
            deleteSelectedStep();
        else if (source == editButton)
            editSelectedStep();
        else if (source == addButton)
            Palette.showPopup(popupMenu, e);
        else if (source == cancelButton)
            dispose();
        else if (source == okButton) {
            // The dialog stays open when the write fails, so the edits are not lost.
            if (applySteps())
                dispose();
        }
        else {
            // A new step is inserted and selected first, so the editor opens on it.
            if (source == rampItem)
                addStep(new byte[] { 0, 0, 0 });
            else if (source == dwellItem)
                addStep(new byte[] { 0x20, 0x32, 0, 0 });
            else if (source == holdItem)
                addStep(new byte[] { 0x40 });
            else if (source == gotoItem)
                addStep(new byte[] { 0x61, 0 });
            editSelectedStep();
        }
    }

    /** With a selection the new step goes directly after it; otherwise it is appended. */
    private void addStep(byte[] bytes) {
        SequenceDescriptor step = new SequenceDescriptor(parameter, bytes);
        if (stepList.getSelectedValue() != null)
            model.insertItem(step, stepList.getSelectedIndex() + 1);
        else
            model.addItem(step);
        stepList.setSelectedValue(step, true);
        updateButtons();
    }

    private void deleteSelectedStep() {
        int selectedIndex = stepList.getSelectedIndex();
        SequenceDescriptor step = (SequenceDescriptor) stepList.getSelectedValue();
        if (step != null) {
            model.removeItem(step);
            if (--selectedIndex >= 0)
                stepList.setSelectedIndex(selectedIndex);
        }
        updateButtons();
    }

    private void editSelectedStep() {
        SetpointOperationEditorDialog.create((SequenceDescriptor) stepList.getSelectedValue(), this,
            stepList.getSelectedIndex());
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == stepList)
            updateButtons();
    }

    private void updateButtons() {
        stepList.ensureIndexIsVisible(stepList.getSelectedIndex());
        boolean selected = stepList.getSelectedValue() != null;
        deleteButton.setEnabled(selected);
        editButton.setEnabled(selected);
    }

    /** Writes the steps to the program, then keeps the step names with the step parameter. */
    private boolean applySteps() {
        try {
            parameter.setRawValue(model.toBytes());
            Parameter stepParameter = parameter.device.getParameter(parameter.id + 28 - 36);
            if (stepParameter == null)
                Toolbox.logError("ParameterEditorDialog2 found no step parameter for " + parameter);
            else
                stepParameter.device.getUserData().setIndexNames(stepParameter, model.getNames());
            return true;
        }
        catch (Exception e) {
            Toolbox.logException(e);
            return false;
        }
    }

    // Helpers shared with SequenceDescriptor and SequenceItem.

    static String parameterText(Parameter parameter, int offset) {
        Parameter p = parameter.device.getParameter(parameter.id + offset - 36);
        return p != null ? p.getName() : "[UNKNOWN PARAMETER]";
    }

    /** Values are stored as 16 bits; a signed parameter reads those above 0x7FFF as negative. */
    static String formatParameterValue(Parameter parameter, int offset, int value) {
        Parameter p = parameter.device.getParameter(parameter.id + offset - 36);
        if (p == null)
            return "[UNKNOWN PARAMETER]";
        if (p.info.kind.isSigned() && value > 0x7FFF)
            value -= 0x10000;
        return p.formatValue(value);
    }

    static int parseParameterValue(Parameter parameter, int offset, String value) throws Exception {
        Parameter p = parameter.device.getParameter(parameter.id + offset - 36);
        if (p == null)
            throw new Exception("[UNKNOWN PARAMETER]");
        double v = p.parseValue(value);
        if (p.info.kind.isSigned() && v < 0)
            v += 0x10000;
        return (int) v;
    }

    /** The step's name, as the step parameter (offset 28) names that value; null without it. */
    static String stepText(Parameter parameter, int step) {
        Parameter p = parameter.device.getParameter(parameter.id + 28 - 36);
        return p != null ? p.labelFor(step) : null;
    }

    /** Codes 0 and 1 read differently as an "until" condition than as an "if" condition. */
    static void appendCondition(int condition, Parameter parameter, StringBuffer buffer, boolean until) {
        String prefix = until ? " until " : " if ";
        if (condition == 0)
            buffer.append(until ? " forever" : " never");
        else if (condition == 1)
            buffer.append(until ? " never" : " always");
        else if (condition == 2)
            buffer.append(prefix + parameterText(parameter, 30) + " at Setpoint");
        else if (condition == 3)
            buffer.append(prefix + parameterText(parameter, 34) + " at zero");
        else if (condition <= 10)
            buffer.append(prefix + parameterText(parameter, condition - 2) + " is true");
        else if (condition <= 17)
            buffer.append(prefix + parameterText(parameter, condition - 9) + " is false");
        else if (condition <= 21)
            buffer.append(prefix + parameterText(parameter, condition - 2) + " not at zero");
        else if (condition <= 25)
            buffer.append(prefix + parameterText(parameter, condition - 6) + " at zero");
        else
            buffer.append(" [UNKNOWN] " + condition);
    }

    /**
     * Splits the program bytes into steps. Command records (opcodes 4 to 7) attach to the next
     * step; commands after the last step are dropped.
     */
    static ArrayList decodeSteps(Parameter parameter, byte[] list) {
        ArrayList items = new ArrayList();
        SequenceListModel commands = new SequenceListModel();
        int i = 0;
        int stepCount = 0;
        while (i < list.length) {
            int opcode = (list[i] & 0xE0) >> 5;
            int length = new int[] { 3, 4, 1, 2, 4, 4, 3, 1 }[opcode];
            byte[] bytes = new byte[length];
            System.arraycopy(list, i, bytes, 0, length);
            i += length;
            if (opcode < 4) {
                items.add(new SequenceDescriptor(parameter, stepCount++, bytes, commands));
                commands = new SequenceListModel();
            }
            else
                commands.addItem(new SequenceItem(parameter, bytes));
        }
        return items;
    }

    static void appendDuration(StringBuffer buffer, boolean rate, byte[] opcode) {
        appendDurationWithUnit(buffer, rate, opcode, true);
    }

    /**
     * Bytes 1 to 3 hold a count of tenths of a second, low byte first; bits 3 and 4 of byte 0
     * select the unit. A rate is shown as the reciprocal of the time.
     */
    static void appendDurationWithUnit(StringBuffer buffer, boolean rate, byte[] opcode, boolean appendUnit) {
        double time = (0xFF & opcode[1] | (0xFF & opcode[2]) << 8 | (0xFF & opcode[3]) << 16) * 0.1;
        int units = (opcode[0] & 0x18) >> 3;
        if (rate) {
            double[] factor = { 1d, 60d, 100d, 6000d };
            String[] unit = { " per sec", " per min", " % per sec", " % per min" };
            buffer.append((units < 2 ? threeDecimalFormat : percentFormat).format(factor[units] / time));
            if (appendUnit)
                buffer.append(unit[units]);
        }
        else {
            double[] factor = { 1d, 60d, 3600d, 86400d };
            String[] unit = { " secs", " mins", " hours", " days" };
            buffer.append(oneDecimalFormat.format(time / factor[units]));
            if (appendUnit)
                buffer.append(unit[units]);
        }
    }

    /** Inverse of appendDurationWithUnit: tenths of a second, truncated toward zero. */
    static int parseDuration(String text, int units, boolean rate) throws ParseException {
        double time;
        if (rate)
            time = new double[] { 1d, 60d, 100d, 6000d }[units] / threeDecimalFormat.parse(text).doubleValue();
        else
            time = new double[] { 1d, 60d, 3600d, 86400d }[units] * oneDecimalFormat.parse(text).doubleValue();
        return (int) (time * 10);
    }

    /**
     * Bits 0 to 2 pick a multiplier parameter (offsets 9 to 15, 0 for none); in a ramp, bits 3
     * and 4 pick an addend parameter (offsets 9 to 11).
     */
    static void appendStepModifiers(StringBuffer buffer, boolean ramp, byte[] opcode, Parameter parameter) {
        int multiplier = opcode[0] & 7;
        if (multiplier != 0)
            buffer.append(" \u00d7 " + parameterText(parameter, 8 + multiplier));
        if (ramp) {
            int addend = (opcode[0] & 0x18) >> 3;
            if (addend != 0)
                buffer.append(" +  " + parameterText(parameter, 8 + addend));
        }
    }
}
