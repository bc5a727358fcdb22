package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.FbeParameters;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterInfo;
import com.briririx.savvy.model.UnknownParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Editor for a sequence list program: a list of states, each a table of entries with one
 * value per input parameter. Program bytes: the input count, two bytes per input id (id less
 * 0x1000, low byte first), then each state as written by SequenceTransfer.writeBytes.
 */
public class ParamAccessFilter extends JDialog implements ActionListener, ListSelectionListener {

    public static final DataFlavor sequenceFlavor = new DataFlavor(SequenceTransfer.class, null);
    public static final DataFlavor[] flavors = { sequenceFlavor, DataFlavor.stringFlavor };

    private final Parameter parameter;
    private final ArrayList inputs = new ArrayList();
    private final ArrayList ids = new ArrayList();
    private final DefaultListModel states = new DefaultListModel();
    private final JList stateList = new JList(states);
    private final EntryTableModel tableModel = new EntryTableModel();
    private final JTable table = new JTable(tableModel);
    private final int currentState;
    private JButton addStateButton, deleteStateButton, addEntryButton, deleteEntryButton,
                    exportCsvButton, importCsvButton, okButton, cancelButton;

    /** Opens the modal editor for the program held in the parameter. */
    public static void edit(MouseEvent event, Parameter parameter) {
        try {
            new ParamAccessFilter(Palette.getHostWindow((ComponentEvent) event), parameter);
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }

    /**
     * Reads the input ids (Integer) at the head of the program and, when inputs is given, their
     * parameters; ids that the device lacks become UnknownParameters. Returns the offset past them.
     */
    static int readInputs(Parameter parameter, byte[] data, ArrayList inputs, ArrayList ids) {
        if (data == null || data.length == 0)
            return 0;
        int count = data[0] & 0xff;
        for (int i = 0; i < count; i++) {
            int id = 0x1000 + ((data[2*i+1] & 0xff) | ((data[2*i+2] & 0xff) << 8));
            ids.add(Integer.valueOf(id));
            if (inputs != null) {
                Parameter p = parameter.device.getParameter(id);
                inputs.add(p != null ? p : new UnknownParameter(parameter.device.address, id));
            }
        }
        return 2*count + 1;
    }

    /** Decodes the inputs and the states, named "State n", of the program bytes. */
    static void decode(Parameter parameter, byte[] data, ArrayList inputs, ArrayList ids, ArrayList states) {
        int index = readInputs(parameter, data, inputs, ids);
        while (index > 0 && index < data.length) {
            SequenceTransfer s = new SequenceTransfer(data, index, inputs, "State " + states.size());
            states.add(s);
            index += 1 + 2 * inputs.size() * s.getRowCount();
        }
    }

    /** The inverse of decode. */
    static byte[] encode(ArrayList inputs, ArrayList ids, ArrayList states) {
        int length = 1 + 2 * inputs.size();
        int[] visible = new int[inputs.size()];
        for (int c = 0; c < visible.length; c++)
            visible[c] = c;
        for (int i = 0; i < states.size(); i++)
            length += 1 + 2 * inputs.size() * ((SequenceTransfer) states.get(i)).getRowCount();
        byte[] data = new byte[length];
        data[0] = (byte) inputs.size();
        for (int i = 0; i < inputs.size(); i++) {
            int id = ((Integer) ids.get(i)).intValue() - 0x1000;
            data[2*i+1] = (byte) id;
            data[2*i+2] = (byte) (id >> 8);
        }
        int index = 1 + 2 * inputs.size();
        for (int i = 0; i < states.size(); i++)
            index = ((SequenceTransfer) states.get(i)).writeBytes(data, index, inputs, visible);
        return data;
    }

    /** Text listing of every state and its entries. */
    public static String listingFor(Parameter parameter) {
        ArrayList inputs = new ArrayList();
        ArrayList states = new ArrayList();
        decode(parameter, parameter.getRawValue(), inputs, new ArrayList(), states);
        StringBuffer text = new StringBuffer();
        for (int s = 0; s < states.size(); s++) {
            SequenceTransfer state = (SequenceTransfer) states.get(s);
            text.append(state).append("\n");
            for (int r = 0; r < state.getRowCount(); r++) {
                text.append("\t").append(r).append(")");
                for (int c = 0; c < inputs.size(); c++) {
                    Parameter p = (Parameter) inputs.get(c);
                    text.append(c == 0 ? " " : ", ").append(p).append(" = ")
                        .append(p.formatValue(state.getValue(r, c)));
                }
                text.append("\n");
            }
            text.append("\n");
        }
        return text.toString();
    }

    /** Whether the program of the block (its configuration parameter) has the parameter among its inputs. */
    public static boolean usesParameter(Parameter parameter, BlockContainer container, FunctionBlock fb) {
        ParameterInfo info = FbeParameters.getParameterInfo(fb.blockType.id, fb.blockType.instanceLimit, container);
        byte[] program = container.getDevice().getParameterMap()
            .addParameter(fb.getBaseId() + fb.blockType.instanceLimit, fb, info).getRawValue();
        ArrayList ids = new ArrayList();
        readInputs(null, program, null, ids);
        return ids.contains(Integer.valueOf(parameter.id));
    }

    /** Ids (Integer) of the program's input parameters. */
    public static ArrayList getAffectedParameters(Parameter parameter) {
        ArrayList ids = new ArrayList();
        readInputs(null, parameter.getRawValue(), null, ids);
        return ids;
    }

    /**
     * After blocks are copied (map of old block to new block), points the inputs in copied blocks
     * at their copies, and stores the program in the copy of this parameter's block if there is one.
     */
    public static void applyBlockMap(Parameter parameter, HashMap map) {
        byte[] data = parameter.getRawValue().clone();
        int count = data.length == 0 ? 0 : data[0] & 0xff;
        for (int i = 0; i < count; i++) {
            int id = 0x1000 + ((data[2*i+1] & 0xff) | ((data[2*i+2] & 0xff) << 8));
            Parameter p = parameter.device.getParameter(id);
            if (p == null || p.group == null || !map.containsKey(p.group))
                continue;
            Parameter q = p.group.mapParameter(p, (FunctionBlock) map.get(p.group));
            if (q != null) {
                data[2*i+1] = (byte) (q.id - 0x1000);
                data[2*i+2] = (byte) ((q.id - 0x1000) >> 8);
            }
        }
        Parameter dest = parameter.group == null ? null
            : parameter.group.mapParameter(parameter, (FunctionBlock) map.get(parameter.group));
        (dest != null ? dest : parameter).setRawValue(data);
    }

    // ************************************************************************
    // * Dialog                                                               *
    // ************************************************************************
    ParamAccessFilter(AbstractFrame owner, Parameter parameter) {
        super(owner, true);
        this.parameter = parameter;
        setTitle(parameter.getFullName());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        ArrayList decoded = new ArrayList();
        decode(parameter, parameter.getRawValue(), inputs, ids, decoded);
        for (int i = 0; i < decoded.size(); i++)
            states.addElement(decoded.get(i));
        Parameter state = parameter.device.getParameter(parameter.id - 6);
        currentState = state == null ? -1 : (int) state.getValue();

        stateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        stateList.setCellRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                return new TitledRowBox((SequenceTransfer) value, index == currentState, isSelected);
            }
        });
        stateList.addListSelectionListener(this);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        addStateButton = button("BUTTON_ADD");
        deleteStateButton = button("BUTTON_REMOVE");
        addEntryButton = button("BUTTON_ADD");
        deleteEntryButton = button("BUTTON_REMOVE");
        exportCsvButton = button("BUTTON_EXPORT_TO_CSV");
        importCsvButton = button("BUTTON_IMPORT_FROM_CSV");
        cancelButton = button("BUTTON_CANCEL");
        okButton = button("BUTTON_OK");
        getRootPane().setDefaultButton(okButton);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          column(new JScrollPane(stateList), addStateButton, deleteStateButton),
                                          column(new JScrollPane(table), addEntryButton, deleteEntryButton));
        split.setDividerLocation(180);

        Box buttons = new Box(BoxLayout.X_AXIS);
        buttons.add(exportCsvButton);
        buttons.add(importCsvButton);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(cancelButton);
        buttons.add(okButton);
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        ((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (states.size() > 0)
            stateList.setSelectedIndex(0);
        refreshButtons();
        setSize(new Dimension(800, 500));
        ViewUtils.centerOn(this, owner);
        setVisible(true);
    }

    /** A scrolled view with its add and remove buttons below it. */
    private static Component column(Component view, JButton add, JButton remove) {
        Box buttons = new Box(BoxLayout.X_AXIS);
        buttons.add(add);
        buttons.add(remove);
        buttons.add(Box.createHorizontalGlue());
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(view);
        box.add(buttons);
        return box;
    }

    private JButton button(String key) {
        JButton b = new JButton(Toolbox.getString(key));
        b.addActionListener(this);
        return b;
    }

    private SequenceTransfer selectedState() {
        return (SequenceTransfer) stateList.getSelectedValue();
    }

    private void refreshButtons() {
        boolean hasState = selectedState() != null;
        deleteStateButton.setEnabled(hasState);
        addEntryButton.setEnabled(hasState && selectedState().getRowCount() < 255);
        deleteEntryButton.setEnabled(hasState && table.getSelectedRow() >= 0);
        exportCsvButton.setEnabled(hasState);
        importCsvButton.setEnabled(hasState);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == stateList.getSelectionModel() || e.getSource() == stateList)
            tableModel.fireTableDataChanged();
        refreshButtons();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        SequenceTransfer state = selectedState();
        try {
            if (source == cancelButton) {
                dispose();
            } else if (source == okButton) {
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();
                ArrayList list = new ArrayList();
                for (int i = 0; i < states.size(); i++)
                    list.add(states.get(i));
                parameter.setRawValue(encode(inputs, ids, list));
                dispose();
            } else if (source == addStateButton) {
                states.addElement(new SequenceTransfer("State " + states.size()));
                stateList.setSelectedIndex(states.size() - 1);
            } else if (source == deleteStateButton) {
                states.removeElement(state);
                for (int i = 0; i < states.size(); i++)
                    ((SequenceTransfer) states.get(i)).setName("State " + i);
            } else if (source == addEntryButton) {
                state.insertEntry(table.getSelectedRow() < 0 ? -1 : table.getSelectedRow() + 1, inputs);
                tableModel.fireTableDataChanged();
            } else if (source == deleteEntryButton) {
                state.removeEntry(table.getSelectedRow());
                tableModel.fireTableDataChanged();
            } else if (source == exportCsvButton) {
                JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
                fc.setFileFilter(new CsvFileFilter());
                if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath());
                    PrintWriter out = new PrintWriter(new FileWriter(Toolbox.getChosenFile(fc)));
                    state.writeCsv(out, inputs);
                    out.close();
                }
            } else if (source == importCsvButton) {
                JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
                fc.setFileFilter(new CsvFileFilter());
                if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath());
                    ArrayList lines = new ArrayList();
                    BufferedReader in = new BufferedReader(new FileReader(fc.getSelectedFile()));
                    for (String line; (line = in.readLine()) != null;)
                        if (line.trim().length() > 0)
                            lines.add(line.split(","));
                    in.close();
                    state.readCsv(lines, inputs);
                    tableModel.fireTableDataChanged();
                }
            }
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
        stateList.repaint();
        refreshButtons();
    }

    /** The entries of the selected state, one column per input. */
    private class EntryTableModel extends AbstractTableModel {
        public int getRowCount() {
            SequenceTransfer s = selectedState();
            return s == null ? 0 : s.getRowCount();
        }
        public int getColumnCount() { return inputs.size(); }
        public String getColumnName(int column) { return inputs.get(column).toString(); }
        public boolean isCellEditable(int row, int column) { return true; }
        public Object getValueAt(int row, int column) {
            return ((Parameter) inputs.get(column)).formatValue(selectedState().getValue(row, column));
        }
        public void setValueAt(Object value, int row, int column) {
            try {
                selectedState().setValue(row, column, ((Parameter) inputs.get(column)).parseValue(value.toString()));
            } catch (Exception ex) {
                Toolbox.showError(ex);
            }
        }
    }
}
