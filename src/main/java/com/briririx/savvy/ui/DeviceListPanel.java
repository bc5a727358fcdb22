package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Scrollable panel for a list of device rows (check boxes and the like) shown in a scroll pane;
 * the caller sets the layout and adds the rows.
 */
class DeviceListPanel extends JPanel implements Scrollable {

  /** Height of one row, the unit scroll step. */
  private static final int ROW_HEIGHT = 25;

  DeviceListPanel() {
    super();
    setBackground(ViewUtils.WHITE);
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    // At most ten rows are shown before scrolling.
    Dimension d = getPreferredSize();
    return new Dimension(Math.max(d.width, 300), Math.min(d.height, 10 * ROW_HEIGHT));
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return orientation == SwingConstants.VERTICAL ? ROW_HEIGHT : 10;
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
