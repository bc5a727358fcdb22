package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The recipe editor's table: parameters in rows, recipes in columns. Columns are sized to their
 * contents, and the focused cell can be drawn in the selection colours.
 */
class RecipeTable extends JTable {
  private boolean cellFocusHighlight = false;

  RecipeTable(RecipeTableModel model) {
    super(model);
  }

  /** Draws the cell that has the focus in the selection colours. */
  void setCellFocusHighlight(boolean highlight) {
    cellFocusHighlight = highlight;
    repaint();
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    Component c = super.prepareRenderer(renderer, row, column);
    if (cellFocusHighlight
        && row == getSelectionModel().getLeadSelectionIndex()
        && column == getColumnModel().getSelectionModel().getLeadSelectionIndex()) {
      c.setBackground(getSelectionBackground());
      c.setForeground(getSelectionForeground());
    }
    return c;
  }

  /** Sets each column's width to its widest cell or header (plus a margin). */
  void packColumns() {
    for (int column = 0; column < getColumnCount(); column++) {
      TableColumn tc = getColumnModel().getColumn(column);
      TableCellRenderer header = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer()
                                                                 : getTableHeader().getDefaultRenderer();
      int width = header.getTableCellRendererComponent(this, tc.getHeaderValue(), false, false, -1, column)
                        .getPreferredSize().width;
      for (int row = 0; row < getRowCount(); row++)
        width = Math.max(width, prepareRenderer(getCellRenderer(row, column), row, column).getPreferredSize().width);
      tc.setPreferredWidth(width + 2 * getIntercellSpacing().width + 10);
    }
  }
}
