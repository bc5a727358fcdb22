/*
 * Shows a vertical list with one EnumRow for each labeled value of the owner's parameter,
 * recording each row in owner.rows as well as on the panel, and ends with an add row unless the
 * parameter is read-only. Adding or removing an item updates both the panel and owner.rows, then
 * invalidates this panel and revalidates the parent so the layout refreshes. As a Scrollable it
 * follows the viewport's width but not its height, and scrolls vertically in 35-pixel row steps.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import com.briririx.savvy.model.LabeledValue;

class ItemListPanel extends Box implements Scrollable {
  private ValueEditor parentComponent;
  private EnumInputRowPanel addButton;

  ItemListPanel(ValueEditor owner, ValueEditor parent) {
    super(BoxLayout.Y_AXIS);
    this.owner = owner;
    this.parentComponent = parent;
    this.addButton = new EnumInputRowPanel(owner);

    setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    LabeledValue[] symbols = owner.parameter.getValueLabels();
    for (int i = 0; i < symbols.length; i++) {
      EnumRow model = new EnumRow(owner, symbols[i]);
      owner.rows.add(model);
      add(model);
    }
    if (!owner.parameter.isReadOnly()) {
      add(addButton);
    }
    invalidate();
    parent.validate();
  }

  final void addItem(double value, String name) {
    addItemModel(new LabeledValue(value, name));
  }

  private void addItemModel(LabeledValue model) {
    EnumRow row = new EnumRow(owner, model);
    owner.rows.add(row);
    // The add row is taken out before the new row is appended and then put back, so it stays below
    // every item row.
    remove(addButton);
    add(row);
    add(addButton);
    invalidate();
    parentComponent.validate();
  }

  private void removeItem(EnumRow row) {
    owner.rows.remove(row);
    remove(row);
    invalidate();
    parentComponent.validate();
  }

  final ValueEditor owner;

  public Dimension getPreferredScrollableViewportSize() {
    return ValueEditor.VIEWPORT_SIZE;
  }

  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    // Block scrolling uses whole rows, for example a 100-pixel-high view gives 100 / 35 = 2 rows,
    // so 70 pixels, and a view under 35 pixels still moves one row.
    if (orientation == SwingConstants.VERTICAL) {
      // Scroll by whole rows of 35 pixels
      int blocks = visibleRect.height / 35;
      if (blocks == 0) {
        blocks = 1;
      }
      return blocks * 35;
    }
    else {
      return 50;
    }
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    if (orientation == SwingConstants.VERTICAL) {
      return 35;
    } else {
      return 10;
    }
  }
}
