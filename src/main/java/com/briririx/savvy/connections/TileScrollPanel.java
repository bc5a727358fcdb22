/*
 * Places a TileList inside a scroll pane that shows a vertical scrollbar only when needed and
 * never a horizontal one. The list receives this panel so it can revalidate it after each rebuild.
 * Sizes come from fixed OperatorPanel constants, and dispose passes on to the list so it stops
 * listening for PanelData events.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.ui.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

// A panel holding a vertically scrolling TileList.

class TileScrollPanel extends JPanel
{

  TileList tilePicker;

  private JScrollPane scrollPane = null;

  private OperatorPanel owner2;

  final OperatorPanel owner;

  TileScrollPanel( OperatorPanel o, OperatorPanel o2 )
  {
    super(new BorderLayout() );
    owner = o;
    owner2 = o2;

    setOpaque( true );
    // The list is built for o, not o2, and calls validate on this panel after every rebuild.
    tilePicker = new TileList( o, this );
    
    // Create the scroll pane and add the tiles to it.
    
    scrollPane = new JScrollPane( tilePicker,  
				  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    scrollPane.setBackground( ViewUtils.WHITE );
    
    add( scrollPane, BorderLayout.CENTER );
    
  }

  /**
   * Call this when the panel is discarded; TileList.dispose removes the list's PanelData listener.
   */
  public void dispose()
  {
    tilePicker.dispose();
  }

  /**
   * Both sizes are fixed constants and do not depend on how many rows the list holds.
   */
  public Dimension getMinimumSize()
  {
    return OperatorPanel.smallTileSize;
  }

  public Dimension getPreferredSize()
  {
    return OperatorPanel.largeTileSize;
  }

}
