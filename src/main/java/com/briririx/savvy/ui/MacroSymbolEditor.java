package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.BindingType;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.MacroEntry;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ProgramStep;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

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
 * Editor window that lays out a macro block's pins as input, output, parameter and unbound
 * columns. The first constructor edits an existing macro and the second builds one from a
 * schematic selection.
 */
public class MacroSymbolEditor extends JFrame implements ActionListener
{
    public final MouseEvent triggerEvent;
    public final AbstractFrame owner;
    public final ArrayList items;
    public final ArrayList selectedItems;
    public final ArrayList connectedItems; // the selected items and all connected items
    private Macro model = null;
    ArrayList inputs = new ArrayList();
    ArrayList outputs = new ArrayList();
    ArrayList parameters = new ArrayList();
    ArrayList unboundParameters = new ArrayList();
	private GridPanel grid;
	JLabel statusLabel;
    private AutoscrollPanel symbolPanel;
	private JButton cancelButton;
	private JButton okButton;

	private static final Color BORDER_LIGHT   = new Color(0xadd8e6);
	private static final Color BORDER_DARK   = new Color(0x8db8c6);
	static final PaintStyle outlineStyle = new PaintStyle(Color.white, BORDER_LIGHT, PaintStyle.FILL);
	static final FontStyle captionStyle = new FontStyle(BORDER_DARK, new Font("sansserif", Font.PLAIN, 9));
	static final PaintStyle highlightStyle = new PaintStyle(Palette.SHADE_D, Palette.TRANSPARENT_WHITE,PaintStyle.OUTLINE);
    static final Stroke thickStroke = new BasicStroke(10.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);


    /**
     * Constructor to edit existing macro symbol.
     * @param triggerEvent The prompting UI event
     */
    public MacroSymbolEditor(MouseEvent triggerEvent, Macro macro)
    {
        this.triggerEvent = triggerEvent;
        this.owner = null;
        model = macro;
        items = selectedItems = connectedItems = null;

        // Get all current entries (non-blank)
        Map entries = macro.sheet.getUserData().getBlockOptions(macro);

        // Use the descriptor colleciton to determine which parameters are blank slots
        ArrayList params = macro.getParameterList();
        // parameters that are bound to an entry
        ArrayList boundParams = new ArrayList();
        // iterate thru macro entries, matching each to a descriptor
        for (Iterator it = entries.values().iterator(); it.hasNext();)
        {
            MacroEntry slot = (MacroEntry) it.next();
            // slot.index is the position in the macro's flattened parameter list, so it must stay
            // within params.
            Parameter param = (Parameter) params.get(slot.index);
            boundParams.add(param);
            // Entries of any other binding type are listed nowhere. Their parameters still count
            // as bound, so they never reach the unbound column.
            switch(slot.type)
            {
                case INPUT: inputs.add(new ParameterSlot(param, slot.value, slot.index)); break;
                case OUTPUT: outputs.add(new ParameterSlot(param, slot.value, slot.index)); break;
                case PARAMETER: parameters.add(new ParameterSlot(param, slot.value, slot.index)); break;
            }
        }

        // any descriptors not bound to an entry go in 'unbound' column
        int i = 0;
        // Unbound slots are numbered densely from 0 in parameter-list order, while i keeps the
        // parameter's flattened index.
        int unboundSlot = 0;
        for (Iterator it = params.iterator(); it.hasNext(); i++)
        {
            Parameter param = (Parameter) it.next();
            // contains() goes through Parameter.equals, and the scan runs once per descriptor, so
            // the cost is quadratic in the parameter count.
            if (!boundParams.contains(param))
                unboundParameters.add(new ParameterSlot(param, unboundSlot++, i));
        }

        initUi();
    }

    /**
     * Constructor to define macro function block from currently selected primitive function blocks.
     * Note thet this constructor has side effects: it adds internal Links into the selection set.
     * @param items The original selected items from the schematic
     * @param selectedItems The items plus any internal connections that would need to be added to the macro block
     */
    public MacroSymbolEditor(MouseEvent triggerEvent, AbstractFrame owner, ArrayList items, ArrayList selectedItems)
    {
        this.triggerEvent = triggerEvent;
        this.owner = owner;
        this.items = items;
        this.selectedItems = selectedItems;
        // getSchematic reads items.get(0), so items must be non-empty and its first element must
        // be a FunctionBlock.
        ArrayList fbs = getSchematic().collectItems(items);
        // connectedItems starts as a copy of the collected blocks, so the additions made by
        // collectConnections never touch fbs.
        connectedItems = new ArrayList((ArrayList) fbs.clone());

        // Collect Macro-level user inputs
        int inputSlot = 0;
        int outputSlot = 0;
        int paramSlot = 0;
        int unboundSlot = 0;
        // entryIndex grows for every parameter, including the undefined ones that are skipped.
        // Each entry's index therefore matches the block's full parameter order across all blocks.
        // With blocks of 3 and 2 parameters, the second block's first parameter gets index 3.
        int entryIndex = 0; // overall index within flattened list of block parameters

        // Collect Macro-level internal connections
        for (Iterator it = fbs.iterator(); it.hasNext();)
        {    // Nested macros contribute their component connections
            FunctionBlock functionBlock = (FunctionBlock) it.next();
            if (functionBlock instanceof Macro)
                collectConnections((Macro) functionBlock);
        }

        for (Iterator it = fbs.iterator(); it.hasNext();)
        {
            // Collect Macro-level user inputs
            FunctionBlock functionBlock = (FunctionBlock) it.next();
            for (Iterator it2 = functionBlock.getParameters().iterator(); it2.hasNext(); entryIndex++)
            {
                Parameter parameter = (Parameter) it2.next();
                if (!parameter.info.kind.isDisplayable())
                    continue;
                // inputs out of macro block
                if (parameter.info.direction == Parameter.DIR_INPUT)
                { // skip inputs that were connected from within the selection
                    // An input whose every source connection sits inside the selection is fed
                    // internally, so it does not become a macro pin.
                    if (isFullyConnectedInput(parameter))
                        unboundParameters.add(new ParameterSlot(parameter, unboundSlot++, entryIndex));
                    else
                        inputs.add(new ParameterSlot(parameter, inputSlot++, entryIndex));
                }
                else // outputs into macro block
                if (parameter.info.direction == Parameter.DIR_OUTPUT)
                { // skip outputs that were connected only within the selection
                    // Same rule for outputs: one that drives only connections inside the selection
                    // stays internal.
                    if (isFullyConnectedOutput(parameter))
                        unboundParameters.add(new ParameterSlot(parameter, unboundSlot++, entryIndex));
                    else
                        outputs.add(new ParameterSlot(parameter, outputSlot++, entryIndex));
                }
                // inputOutput inputs to macro block
                else if (parameter.info.direction != Parameter.DIR_INPUT && parameter.info.direction != Parameter.DIR_OUTPUT)
                    parameters.add(new ParameterSlot(parameter, paramSlot++, entryIndex));
            }
        }
        initUi();
    }

    /**
     * Both constructors call this last, so the four slot lists are already filled when the grid
     * loads them.
     */
    private void initUi()
    {
        setAlwaysOnTop(true);

        statusLabel = new JLabel();
        symbolPanel = new AutoscrollPanel(null);
        grid = new GridPanel(this, Symbol.EMPTY);

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        // assemble button panel
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(statusLabel);
        buttonBox.add(Box.createRigidArea(new Dimension(1, 20)));
        buttonBox.add(Box.createHorizontalGlue());

        Box southBox = new Box(BoxLayout.X_AXIS);
        southBox.add(Box.createHorizontalGlue());
        southBox.add(cancelButton);
        southBox.add(Box.createHorizontalStrut(5));
        southBox.add(okButton);
        southBox.add(Box.createHorizontalStrut(5));

        // Popup frame
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(buttonBox, BorderLayout.NORTH);
        container.add(symbolPanel, BorderLayout.CENTER);
        container.add(southBox, BorderLayout.SOUTH);

        setTitle(Toolbox.getString("TITLE_MACRO_SYMBOL_ED"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(Palette.DISABLED_BACKGROUND);

        // Stored sizes below 800x600 fall back to the 1024x768 default, so the window never opens
        // too small.
        int width = Toolbox.prefs.getInt("MacroSymbolEditor-w", 1024);
        if (width < 800)
            width = 1024;
        int height = Toolbox.prefs.getInt("MacroSymbolEditor-h", 768);
        if (height < 600)
            height = 768;
        setSize(width, height);

        setLocation(Toolbox.prefs.getInt("MacroSymbolEditor-x", 10), Toolbox.prefs.getInt("MacroSymbolEditor-y", 30));
        // The stored location can lie off the current screens, for example after a monitor change,
        // so it is pulled back into view.
        WindowManager.ensureOnScreen(this);

		// Populate grid with given inputs and outputs
		grid.load(inputs, outputs, parameters, unboundParameters,
                      null);
 		symbolPanel.setModel(grid);
        // The frame is made visible before refresh, presumably so the panel has its real size when
        // it recomputes.
        setVisible(true);
        symbolPanel.zoomToFit();
   }

    /**
     * Includes the data blocks and connections of a macro (and its nested macros) into
     * the macro selection set of a selected function block.
     */
    private void collectConnections(Macro macro)
    {
        for (Iterator it = macro.getSteps().iterator(); it.hasNext();)
        {
            ProgramStep step = (ProgramStep) it.next();
            // Collect dataBlocks
            if (step.isMacro())
            {    // Nested macros contribute their internal connections to the parent
                connectedItems.add(step.getDataBlock(macro.sheet));
                collectConnections(step.getMacroBlock(macro.sheet));
            }
            else if (step.isExecute())
                connectedItems.add(step.getDataBlock(macro.sheet));
            else if (step.isConnect())
                selectedItems.add(step.toLink(macro.sheet));
        }
    }

    @Override
    public void dispose()
    {
        // Bounds are saved first, while the frame still has its geometry. Cancel, OK and the
        // window close button all pass through here.
        saveWindowBounds();
        if (symbolPanel != null)
            symbolPanel.clearModel();
		// grid is null only if initUi never ran.
		if (grid != null)
			grid.dispose();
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
    * ActionListener for UI controls
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        if (obj == cancelButton)
            dispose();
        else if (obj == okButton)
        {
            // A null model means selection mode, so the schematic applies the edits. Otherwise the
            // existing macro saves the new pin map. The window stays open if either one reports
            // failure.
            if (model == null)
            {
                if(getSchematic().accept(this))
                    dispose();
            }
            else
            {
                if (model.saveTo(buildPinMap()))
                    dispose();
            }

        }
    }

    /**
     * Return true if the parameter has output connections and every one of them
     * is part of the given selection set.
     */
    private boolean isFullyConnectedOutput(Parameter parm)
    {
        // A parameter with no connections is never fully connected, so it stays a pin of the
        // macro.
        List targets = parm.getOutputConnections();
        if (targets.isEmpty())
            return false;
        for (Iterator it = targets.iterator(); it.hasNext();)
        {
            Connection target = (Connection) it.next();
            // contains() uses Connection.equals, with a linear scan per target.
            if (!selectedItems.contains(target))
                return false;
        }
        return true;
    }

    /**
     * Return true if the parameter has input connections and every one of them
     * is part of the given selection set.
     */
    private boolean isFullyConnectedInput(Parameter parm)
    {
        List sources = parm.getInputConnections();
        if (sources.isEmpty())
            return false;
        for (Iterator it = sources.iterator(); it.hasNext();)
        {
            Connection source = (Connection) it.next();
            if (!selectedItems.contains(source))
                return false;
        }
        return true;
    }

    // Presumes that the first member of the selection set is a FunctionBlock
    private BlockContainer getSchematic()
    {
        FunctionBlock fb = (FunctionBlock) items.get(0);
        return fb.sheet;
    }

	/**
	 * Returns a UserGraphicPoint that corresponds to the mouse location
	 * in model coordinates.
	 */
	public UserGraphicPoint toDataPoint(UserData model)
	{
		// Only valid in selection mode, since owner is null when an existing macro is edited. With
		// no SFD editor shown the point falls on page 0.
		SfdEditor sfdEditor = owner.getSfdEditor();
		int pageIndex = sfdEditor == null ? 0 :	sfdEditor.getPageIndex();
		Point2D pt = owner.getMainPanel().toModelPoint(triggerEvent);
		return new UserGraphicPoint(model.snapToGrid(pt.getX()), model.snapToGrid(pt.getY()), pageIndex);
	}

    /**
     * Maps each flattened parameter index to its binding. Unbound parameters get no entry. If an
     * index appeared in more than one list, the list written later would win: parameter over
     * output over input.
     */
    public Map buildPinMap()
    {
        Map entries = new HashMap();
        for (Iterator it = inputs.iterator(); it.hasNext();)
        {
            ParameterSlot pslot = (ParameterSlot) it.next();
            entries.put(pslot.index, new MacroEntry(pslot.index, BindingType.INPUT, pslot.slot));
        }
        for (Iterator it = outputs.iterator(); it.hasNext();)
        {
            ParameterSlot pslot = (ParameterSlot) it.next();
            entries.put(pslot.index, new MacroEntry(pslot.index, BindingType.OUTPUT, pslot.slot));
        }
        for (Iterator it = parameters.iterator(); it.hasNext();)
        {
            ParameterSlot pslot = (ParameterSlot) it.next();
            entries.put(pslot.index, new MacroEntry(pslot.index, BindingType.PARAMETER, pslot.slot));
        }
        return entries;
    }


	/**
	 * Returns the highest slot number, and gives 0 for an empty list.
	 */
	private int maxSlot(ArrayList pslots)
	{
		int max = 0;
		for (Iterator iter = pslots.iterator(); iter.hasNext();)
		{
			ParameterSlot pslot = (ParameterSlot) iter.next();
			if (pslot.slot > max)
				max = pslot.slot;
		}
		return max;
	}

}
