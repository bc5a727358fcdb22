/*
 * JTable that can select all text in a cell editor when editing starts, with separate switches for
 * edits started by mouse, by key and by action events, all off by default. editCellAt lets JTable
 * start the edit, then selectEditorText picks a rule from the triggering event; selection for a
 * mouse-started edit is queued on the event thread so it runs after the click. packColumns sizes
 * each column from its header and rendered cells.
 */
package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class SelectAllOnEditTable extends JTable {
    // Configuration booleans
    private boolean selectOnMouse = false;
    private boolean selectOnAction = false;
	private boolean selectOnKey = false;

	// Constructors corresponding to JTable's
    public SelectAllOnEditTable() {
        this(null, null, null);
    }

    public SelectAllOnEditTable(TableModel model) {
        this(model, null, null);
    }

    public SelectAllOnEditTable(TableModel model,
							     TableColumnModel colModel,
							     ListSelectionModel selModel) {
        super(model, colModel, selModel);
    }

    // Add selection on edit functionality
    public boolean editCellAt(int row, int column, EventObject e){
        // Editing must start first so that getEditorComponent returns the new editor.
        boolean result = super.editCellAt(row, column, e);

        // Only mangle selection if we're doing it at all
        if (selectOnMouse || selectOnAction || selectOnKey) {
            selectEditorText(e);
        }
        return result;
    }

    // Select all text in the editor, if the editor allows it
    private void selectEditorText(EventObject e) {
        final Component editor = getEditorComponent();
        if (editor == null || !(editor instanceof JTextComponent)) {
            return;
        }

        // A null event, such as a programmatic edit, selects all whenever any switch is on; other
        // event types leave the selection alone.
        if (e == null) {
            ((JTextComponent) editor).selectAll();
        } else if ((e instanceof KeyEvent) && selectOnKey) {
			((JTextComponent) editor).selectAll();
		} else if ((e instanceof ActionEvent) && selectOnAction) {
            ((JTextComponent) editor).selectAll();
        } else if (e instanceof MouseEvent) {
            // Deferred until after the current event has been processed
            if (selectOnMouse) {
                SwingUtilities.invokeLater(new ComponentSelectAllTask(this, editor));
            }
        }
	}
    
    // The public settings interface
    public void setSelectAllOnEdit(boolean setting) {
        setSelectOnMouse(setting);
        setSelectOnAction(setting);
		setSelectOnKey(setting);
	}
	
    public void setSelectOnMouse(boolean state) {
        selectOnMouse = state;
    }

    public void setSelectOnAction(boolean state) {
        selectOnAction = state;
    }

	public void setSelectOnKey(boolean state) {
		selectOnKey = state;
	}


	// Size each column to fit its header and rendered cells
	public void packColumns() {
		for (int c = 0; c < getColumnCount(); c++) {
			TableColumn column = getColumnModel().getColumn(c);
            // Starts at the column's minimum width, so the result is never smaller than that.
            int width = column.getMinWidth();

			//
			// Get the width of the header
			//
            Object headerValue = column.getHeaderValue();
            TableCellRenderer rend = column.getHeaderRenderer();
            if (rend == null) {
				rend = getTableHeader().getDefaultRenderer();
            }
			// The header is rendered with row -1, the row index JTable uses for headers.
			Component comp =
                rend.getTableCellRendererComponent(this, headerValue,
												   false, false, -1, c);
            width = Math.max(width, comp.getPreferredSize().width);

			// 
			// Get the width of the rendered cells
			//
			for (int r = 0; r < getRowCount(); r++) {
				TableCellRenderer cellRend = getCellRenderer(r, c);
				// prepareRenderer applies the table's usual per-cell setup, so widths match what
				// is painted, and intercell spacing is added per cell; e.g. minimum 15, header 60
				// and widest cell 80 with spacing 1 give 81.
				Component cellComp = prepareRenderer(cellRend, r, c);
				Dimension cellDim = cellComp.getPreferredSize();
				width = Math.max(width,
								 cellDim.width + getIntercellSpacing().width);
			}
			// Sets only the preferred width, so the table's auto-resize mode can still change the
			// final width; every cell is rendered, so cost grows with rows times columns.
			column.setPreferredWidth(width);
		}
	}
	
}
