/*
 * Lets the user arrange a macro's parameters on its symbol by sorting them into four slot lists
 * (input, output, parameter and unbound), which a SymbolEditorModel displays in a PlotPanel. One
 * constructor rebuilds the lists from an existing macro's stored symbol bindings. The other
 * derives them from a selection of blocks and connections, treating pins whose connections are all
 * selected as internal. Both end in buildUi, which restores the saved frame bounds and shows the
 * frame. OK either asks the project to create a new macro from this editor or writes
 * collectBindings back into the existing macro, and dispose stores the frame bounds in
 * preferences.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.TextStyle;
import com.briririx.savvy.model.BindingType;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.Placement;
import com.briririx.savvy.model.ProgramStep;
import com.briririx.savvy.model.Project;
import com.briririx.savvy.model.SymbolBinding;
import com.briririx.savvy.model.UserData;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Assigns the parameters of a {@link com.briririx.savvy.model.Macro} to input, output
 * and parameter slots of its symbol
 */
public class MacroSymbolEditor extends JFrame implements ActionListener
{

    /**
     * toPlacement maps this event's point into model coordinates to place a new macro.
     */
    public final MouseEvent triggerEvent;

    /**
     * Set only by the selection constructor; the existing-macro constructor leaves view and the
     * three item lists null.
     */
    public final MainWindow view;
    public final ArrayList sourceItems;
    public final ArrayList selectedItems;
    public final ArrayList linkedItems;

    /**
     * A non-null value sends OK down the edit-existing path in actionPerformed.
     */
    private Macro macro = null;

    /**
     * Each list holds SlotEntry objects carrying the parameter, its position on the symbol and its
     * index in the parameter order; collectBindings turns the first three lists into bindings.
     */
    ArrayList inputSlots = new ArrayList();
    ArrayList outputSlots = new ArrayList();
    ArrayList parameterSlots = new ArrayList();
    ArrayList unboundSlots = new ArrayList();
    private SymbolEditorModel slotModel;

    JLabel statusLabel;
    private PlotPanel canvas;

    private JButton cancelButton;
    private JButton okButton;

    private static final Color borderColor = new Color(0xadd8e6);
    private static final Color labelColor = new Color(0x8db8c6);
    static final PlotStyle inputStyle = new PlotStyle(Theme.symbolColor, borderColor, PlotStyle.plain);
    static final TextStyle labelStyle = new TextStyle(labelColor, new Font("sansserif", Font.PLAIN, 9));
    static final PlotStyle outputStyle = new PlotStyle(Theme.accentColor, Theme.symbolColor, PlotStyle.outlined);
    static final Stroke thickStroke = new BasicStroke(10.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * Edit the symbol of an existing {@link Macro}
     */
    public MacroSymbolEditor(MouseEvent triggerEvent, Macro macro)
    {
        // -- Prepare subordinate elements
        this.triggerEvent = triggerEvent;
        view = null;
        this.macro = macro;
        sourceItems = null;
        selectedItems = null;
        linkedItems = null;
        // A null map is treated as empty, so every parameter then lands in unboundSlots.
        Map bindings = macro.project.getMacroStore().getSymbolBindings(macro);
        if (bindings == null)
            bindings = new HashMap();
        ArrayList parameters = macro.getParameters();
        ArrayList bound = new ArrayList();
        Iterator iterator = bindings.values().iterator();
        while (iterator.hasNext()) {
            SymbolBinding binding = (SymbolBinding) iterator.next();
            // binding.parameterIndex indexes the macro's current parameter list; the parameter is
            // kept in bound so the pass below can skip it, and the stored position is reused as
            // is.
            Parameter param = (Parameter) parameters.get(binding.parameterIndex);
            bound.add(param);
            switch (binding.type) {
                case INPUT:
                    inputSlots.add(new SlotEntry(param, binding.position, binding.parameterIndex));
                    break;
                case OUTPUT:
                    outputSlots.add(new SlotEntry(param, binding.position, binding.parameterIndex));
                    break;
                case PARAMETER:
                    parameterSlots.add(new SlotEntry(param, binding.position, binding.parameterIndex));
                    break;
            }
        }
        // Unbound parameters get consecutive positions in parameter order, while idx keeps their
        // place in the full list. With parameters A, B, C and only B bound, A gets position 0 and
        // index 0, and C gets position 1 and index 2.
        int unbinds = 0;
        int idx = 0;
        Iterator params = parameters.iterator();
        while (params.hasNext()) {
            Parameter field = (Parameter) params.next();
            if (!bound.contains(field))
                unboundSlots.add(new SlotEntry(field, unbinds++, idx));
            idx++;
        }
        buildUi();
    }

    /**
    * Edit the symbol of a new macro prepared from selected elements
    */
    public MacroSymbolEditor(MouseEvent triggerEvent, MainWindow view, ArrayList sourcItems, ArrayList selection)
    {
        // -- Parameters
        this.triggerEvent = triggerEvent;
        this.view = view;
        this.sourceItems = sourcItems;
        this.selectedItems = selection;
        // -- Collect linked blocks
        ArrayList linked = getProject().getLinkedBlocks(sourcItems);
        linkedItems = new ArrayList(linked);
        // Nested macros add their steps' blocks to linkedItems and their connections to
        // selectedItems, the list passed in as selection. The pin loop below walks only linked, so
        // those additions affect it only through the all-selected tests.
        Iterator block = linked.iterator();
        while (block.hasNext()) {
            FunctionBlock subordinate = (FunctionBlock) block.next();
            // -- If the linked block is a macro, add its elements if any
            if (subordinate instanceof Macro)
                addMacroEntries((Macro) subordinate);
        }
        // -- Sort pins by input/output
        int inputIndex = 0;
        int outputIndex = 0;
        int paramIndex = 0;
        int unbinds = 0;
        int itemIndex = 0;
        Iterator entry = linked.iterator();
        while (entry.hasNext()) {
            FunctionBlock entityBlock = (FunctionBlock) entry.next();
            Iterator signal = entityBlock.getAllParameters().iterator();
            while (signal.hasNext()) {
                Parameter field = (Parameter) signal.next();
                if (field.definition.flags.isExposed() && (field.definition.direction == Parameter.DIR_INPUT)) {
                    // An exposed input whose incoming connections are all in the selection is
                    // wired inside the new macro, so it gets no slot on the symbol; outputs are
                    // handled the same way below.
                    if (allIncomingSelected(field))
                        unboundSlots.add(new SlotEntry(field, unbinds++, itemIndex));
                    else
                        inputSlots.add(new SlotEntry(field, inputIndex++, itemIndex));
                }
                else if (field.definition.flags.isExposed() && (field.definition.direction == Parameter.DIR_OUTPUT)) {
                    if (allOutgoingSelected(field))
                        unboundSlots.add(new SlotEntry(field, unbinds++, itemIndex));
                    else
                        outputSlots.add(new SlotEntry(field, outputIndex++, itemIndex));
                }
                else if (field.definition.flags.isExposed() && (field.definition.direction != Parameter.DIR_INPUT) && (field.definition.direction != Parameter.DIR_OUTPUT)) {
                    // -- Substantive parameter; generate a parameter mapping
                    int index = encodeSlot(paramIndex++);
                    parameterSlots.add(new SlotEntry(field, index, itemIndex));
                }
                itemIndex++;
            }
        }
        buildUi();
    }

    /**
     * Encodes a sequential slot number as a column (bits 6 and up) and a row (low bits),
     * three slots per row
     */
    private int encodeSlot(int s)
    {
        // -- Convert to two-dimensional
        int y = s / 3;
        // For s = 5 this gives y = 1 and x = 2, so the result is (2 << 6) | 1 = 129. Columns 0 to
        // 2 fit in bits 6 and 7, and rows above 63 would overlap those column bits.
        int x = s % 3;
        // -- Encode
        return (x << 6) | y;
    }

    /**
     * Both constructors call this last, after the slot lists are filled, because setSlots hands
     * those same list instances to the model before the frame is shown.
     */
    private void buildUi()
    {
        setAlwaysOnTop(true);
        // -- Status display
        statusLabel = new JLabel();
        // -- Create schematic area
        canvas = new PlotPanel(null);
        slotModel = new SymbolEditorModel(this, BackgroundPreview.standard);
        // -- Command buttons
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        // -- Assemble status bar
        Box statusBar = new Box(BoxLayout.X_AXIS);
        statusBar.add(statusLabel);
        statusBar.add(Box.createRigidArea(new Dimension(1, 20)));
        statusBar.add(Box.createHorizontalGlue());
        // -- Assemble command buttons
        Box barBottom = new Box(BoxLayout.X_AXIS);
        barBottom.add(Box.createHorizontalGlue());
        barBottom.add(cancelButton);
        barBottom.add(Box.createHorizontalStrut(5));
        barBottom.add(okButton);
        barBottom.add(Box.createHorizontalStrut(5));
        // -- Assemble layout
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(statusBar, BorderLayout.NORTH);
        contentPane.add(canvas, BorderLayout.CENTER);
        contentPane.add(barBottom, BorderLayout.SOUTH);
        // -- Set frame attributes
        setTitle(Toolbox.getString("TITLE_MACRO_SYMBOL_ED"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(Theme.backgroundColor);
        // Saved sizes below 800x600 fall back to the default rather than being clamped: a stored
        // width of 700 becomes 1024.
        int w = Toolbox.prefs.getInt("MacroSymbolEditor-w", 1024);
        if (w < 800)
            w = 1024;
        int h = Toolbox.prefs.getInt("MacroSymbolEditor-h", 768);
        if (h < 600)
            h = 768;
        setSize(w, h);
        // The position defaults to (10, 30) when no bounds were saved; ensureOnScreen runs after
        // both size and location are set.
        setLocation(Toolbox.prefs.getInt("MacroSymbolEditor-x", 10), Toolbox.prefs.getInt("MacroSymbolEditor-y", 30));
        WindowManager.ensureOnScreen(this);
        // -- Activate canvas
        slotModel.setSlots(inputSlots, outputSlots, parameterSlots, unboundSlots, null);
        canvas.setModel(slotModel);
        setVisible(true);
        canvas.fitToView();
    }

    /**
     * Walks a macro's steps recursively. A nested macro step contributes its block and then its
     * own steps, a block step contributes its block, and a connection step goes into selectedItems
     * so that pins joined only by those connections count as internal. Other step kinds are
     * skipped. It needs non-null linkedItems and selectedItems, which only the selection
     * constructor sets.
     */
    private void addMacroEntries(Macro block)
    {
        Iterator stepIterator = block.getSteps(false).iterator();
        while (stepIterator.hasNext()) {
            ProgramStep step = (ProgramStep) stepIterator.next();
            if (step.isMacro()) {
                linkedItems.add(step.getBlock(block.project));
                addMacroEntries(step.getMacro(block.project));
            }
            else if (step.isBlock()) {
                linkedItems.add(step.getBlock(block.project));
            }
            else if (step.isConnection()) {
                selectedItems.add(step.getConnection(block.project));
            }
        }
    }

    /**
     * Bounds are saved before super.dispose so the next editor opens where this one was; the null
     * checks let dispose run even if canvas or model were never created.
     */
    @Override
    public void dispose()
    {
        saveWindowBounds();
        if (canvas != null)
            canvas.release();
        if (slotModel != null)
            slotModel.release();
        super.dispose();
    }

    private void saveWindowBounds()
    {
        Toolbox.prefs.putInt("MacroSymbolEditor-x", getX());
        Toolbox.prefs.putInt("MacroSymbolEditor-y", getY());
        Toolbox.prefs.putInt("MacroSymbolEditor-w", getWidth());
        Toolbox.prefs.putInt("MacroSymbolEditor-h", getHeight());
    }

    /**
     * The frame stays open when createMacro or setBindings returns false, so the user can adjust
     * the slots; it closes only on success or Cancel.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object button = e.getSource();
        if (button == cancelButton) {
            dispose();
        }
        else if (button == okButton) {
            if (macro == null) {
                if (getProject().createMacro(this))
                    dispose();
            }
            else {
                if (macro.setBindings(collectBindings()))
                    dispose();
            }
        }
    }

    /**
     * Returns <code>true</code> if the specified parameter has outgoing connections
     * and all of them are currently selected
     */
    private boolean allOutgoingSelected(Parameter param)
    {
        // An unconnected output returns false and so keeps its slot; membership is tested with
        // List.contains, that is, by equals.
        List list = param.getOutgoingConnections();
        if (list.isEmpty())
            return false;
        Iterator connection = list.iterator();
        while (connection.hasNext()) {
            Connection leader = (Connection) connection.next();
            if (!selectedItems.contains(leader))
                return false;
        }
        return true;
    }

    /**
     * Returns <code>true</code> if the specified parameter has incoming connections
     * and all of them are currently selected
     */
    private boolean allIncomingSelected(Parameter param)
    {
        // Mirrors allOutgoingSelected for incoming connections: no connections means false, and a
        // single unselected one means false.
        List list = param.getIncomingConnections();
        if (list.isEmpty())
            return false;
        Iterator table = list.iterator();
        while (table.hasNext()) {
            Connection leader = (Connection) table.next();
            if (!selectedItems.contains(leader))
                return false;
        }
        return true;
    }

    /**
     * Needs a non-empty sourceItems, which only the selection constructor provides; the
     * existing-macro path uses macro.project and never reaches this.
     */
    private Project getProject()
    {
        FunctionBlock firstItem = (FunctionBlock) sourceItems.get(0);
        return firstItem.project;
    }

    /**
     * Ask the view for the new macro's starting position
     */
    public Placement toPlacement(UserData unit)
    {
        // Layer 0 is used when the view has no device list view.
        DeviceListView panel = view.getDeviceListView();
        int layer = (panel == null) ? 0 : panel.getLayer();
        Point2D point = view.getCanvas().toModelPoint(triggerEvent);
        return new Placement(unit.convert(point.getX()), unit.convert(point.getY()), layer);
    }

    /**
     * Builds one SymbolBinding per slotted parameter, keyed by parameterIndex and typed by the
     * list it came from. If an index appeared in more than one list, the later list wins: output
     * over input, and parameter over both. Unbound slots produce no entry.
     */
    public Map collectBindings()
    {
        Map result = new HashMap();
        Iterator node = inputSlots.iterator();
        while (node.hasNext()) {
            SlotEntry slot = (SlotEntry) node.next();
            result.put(slot.parameterIndex, new SymbolBinding(slot.parameterIndex, BindingType.INPUT, slot.position));
        }
        node = outputSlots.iterator();
        while (node.hasNext()) {
            SlotEntry slot = (SlotEntry) node.next();
            result.put(slot.parameterIndex, new SymbolBinding(slot.parameterIndex, BindingType.OUTPUT, slot.position));
        }
        node = parameterSlots.iterator();
        while (node.hasNext()) {
            SlotEntry slot = (SlotEntry) node.next();
            result.put(slot.parameterIndex, new SymbolBinding(slot.parameterIndex, BindingType.PARAMETER, slot.position));
        }
        return result;
    }

    /**
     * Returns the largest position in the list, or 0 for an empty list, so an empty list and one
     * whose top position is 0 give the same result.
     */
    private int maxIndex(ArrayList list)
    {
        int result = 0;
        Iterator item = list.iterator();
        while (item.hasNext()) {
            SlotEntry entry = (SlotEntry) item.next();
            if (entry.position > result)
                result = entry.position;
        }
        return result;
    }

    /**
     * Clears bits 6 and 7, the column from encodeSlot, before comparing, so the result is the
     * highest row. Positions 65 (row 1, column 1) and 2 (row 2, column 0) give 2.
     */
    private int maxMaskedIndex(ArrayList list) {
        int result = 0;
        Iterator item = list.iterator();
        while (item.hasNext()) {
            SlotEntry entry = (SlotEntry) item.next();
            int masked = (entry.position & (~0xc0));
            if (masked > result)
                result = masked;
        }
        return result;
    }

}
