package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;

/**
 * The grid of the macro symbol editor: one column of ParameterEntry cells each for the macro's
 * inputs, outputs, parameters and unbound parameters. A cell dropped on another column or row
 * moves its parameter there; MacroSymbolEditor.buildPinMap reads the same lists.
 */
class GridPanel extends RenderContext {

    private static final double COLUMN_WIDTH = 120, ROW_HEIGHT = 25;

    private final MacroSymbolEditor editor;
    private final ArrayList[] columns = new ArrayList[4];
    private Symbol preview;

    GridPanel(MacroSymbolEditor editor, Symbol symbol) {
        super(symbol, RenderRule.identityRule);
        this.editor = editor;
    }

    /** Shows the four slot lists (ParameterSlot), and the preview symbol right of them if not null. */
    void load(ArrayList inputs, ArrayList outputs, ArrayList parameters, ArrayList unbound, Symbol preview) {
        columns[0] = inputs;
        columns[1] = outputs;
        columns[2] = parameters;
        columns[3] = unbound;
        this.preview = preview;
        layoutCells();
    }

    private void layoutCells() {
        clearTargets();
        ArrayList shapes = new ArrayList();
        for (int c = 0; c < columns.length; c++) {
            for (int r = 0; r < columns[c].size(); r++) {
                ParameterEntry entry = new ParameterEntry(editor, (ParameterSlot) columns[c].get(r));
                DObject cell = new DObject(this, c * COLUMN_WIDTH, r * ROW_HEIGHT, entry, RenderRule.identityRule);
                shapes.add(cell);
                addTarget(cell);
            }
        }
        if (preview != null)
            shapes.add(new DObject(columns.length * COLUMN_WIDTH, 0, preview, RenderRule.identityRule));
        rootSymbol = new Symbol(shapes);
        repaintView();
    }

    @Override
    public void onDragOver(double x, double y, DropTargetDragEvent ev) {
        if (columnAt(x) < 0)
            super.onDragOver(x, y, ev);
        else
            ev.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    @Override
    public void onDrop(double x, double y, DropTargetDropEvent ev) {
        int target = columnAt(x);
        int from = -1;
        ParameterSlot moved = null;
        try {
            // ParameterEntry transfers its toString(), "ParameterEntry " + its slot
            String id = (String) ev.getTransferable().getTransferData(DataFlavor.stringFlavor);
            for (int c = 0; c < columns.length; c++)
                for (Object slot : columns[c])
                    if (("ParameterEntry " + slot).equals(id)) {
                        moved = (ParameterSlot) slot;
                        from = c;
                    }
        }
        catch (Exception ex) {
            Toolbox.logException(ex);
        }
        if (target < 0 || moved == null) {
            ev.rejectDrop();
            return;
        }
        ev.acceptDrop(DnDConstants.ACTION_MOVE);
        columns[from].remove(moved);
        int row = (int) Math.max(0, Math.min(columns[target].size(), Math.round(y / ROW_HEIGHT)));
        columns[target].add(row, moved);
        renumber(from);
        renumber(target);
        ev.dropComplete(true);
        layoutCells();
    }

    /** The slot numbers of a column follow its rows. */
    private void renumber(int c) {
        for (int r = 0; r < columns[c].size(); r++) {
            ParameterSlot s = (ParameterSlot) columns[c].get(r);
            columns[c].set(r, new ParameterSlot(s.parameter, r, s.index));
        }
    }

    private int columnAt(double x) {
        int c = (int) Math.floor(x / COLUMN_WIDTH);
        return c >= 0 && c < columns.length ? c : -1;
    }
}
