package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that can draw a line above or below a cell to show event targeting.
 */
public class LineListCellRenderer extends DefaultListCellRenderer
  implements HandlerCellRenderer
{
/**
 * Set through setHandler; every render and paint dereferences it, so it must be set before the
 * list is shown.
 */
protected ReorderableList handler;
protected boolean selected;

/**
 * Create a new renderer
 */
public LineListCellRenderer()
{
}

@Override
public void setHandler( ReorderableList handler )
{
  this.handler = handler;
}

/**
 * Return the list cell widget, adjusting the selection status based on the state of our
 * list handler.
 */
public Component getListCellRendererComponent( JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus )
{
  // The hovered cell is remembered here because paintComponent runs after this call and uses it to
  // decide whether to draw the drop line.
  selected = handler.isHovered( value );
  // only report the cell as selected while the handler has no hover target
  return super.getListCellRendererComponent( list, value, index, isSelected & handler.hasNoHover(), cellHasFocus );
}

/**
 * If we are selected, draw an underline or overline as appropriate
 */
public void paintComponent( Graphics g )
{
  super.paintComponent( g );
  if ( selected ) {
    g.setColor( java.awt.Color.black );
    if ( handler.isDropAfter() )
      // draw indicator below cell
      g.drawLine( 0, getSize().height-1, getSize().width, getSize().height-1 );
    else
      // draw indicator above cell
      g.drawLine( 0, 0, getSize().width, 0 );
  }
}

}
