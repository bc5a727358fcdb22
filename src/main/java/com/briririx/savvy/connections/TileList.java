package com.briririx.savvy.connections;

import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.PanelData;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

// A vertical box of TileRows, one for each page that has tiles or
// incoming links. It is rebuilt on panel data events.

class TileList extends Box
  implements Listener, Scrollable
{
  
  protected TileScrollPanel panel;
  final OperatorPanel owner;
  
  // Constructor
  
  TileList( OperatorPanel o, TileScrollPanel vt )
  {
    super( BoxLayout.Y_AXIS );
    owner = o;
    panel = vt;

    // Registered before the first rebuild so no panel data event is missed.
    PanelData.addListener(this);
    
    rebuild();
    
  }
  
  // Chores:
  
  // Stop listening for panel data events.
  
  public void dispose()
  {
    // Only unregisters; after this the list no longer rebuilds on events.
    PanelData.removeListener(this);
  }

  // Rebuild the list from scratch.
    
  final void rebuild()
  {
    removeAll();

    // A page number of -1 leaves the list empty apart from the glue.
    if ( owner.pageNumber != -1 )
    {
      int [ ][ ] tileCounts = owner.computeTileCounts();

      // Pages 0 to 255; computeTileCounts must return at least 256 rows, each holding tile count
      // then incoming link count.
      for ( int i = 0; i <= 255; i++ )
      {
	// Pages with neither tiles nor incoming links get no row.
	if ( tileCounts[i][0] != 0 || tileCounts[i][1] != 0 )
	add
	  (
	   new TileRow( owner, i,
			tileCounts[ i ][ 0 ],
			tileCounts[ i ][ 1 ] ) );
      }
    }

    add( Box.createVerticalGlue() );

    invalidate();
    // The scroll panel is validated so the new rows are laid out and the scrollbar updates.
    panel.validate();
  }
  
  
  // Scrollable code:
  
  public Dimension getPreferredScrollableViewportSize()
  {
    return OperatorPanel.largeTileSize;
  }
  
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }
  
  public boolean getScrollableTracksViewportWidth()
  {
    return true;
  }
  
  // Vertically, scroll by whole 25-pixel rows.
  
  public int getScrollableBlockIncrement( Rectangle visibleRect, 
					  int orientation, 
					  int direction ) 
  {
    if ( orientation == SwingConstants.VERTICAL )
    {
      // Pages by whole rows: a 110-pixel view holds 4 rows and scrolls 100 pixels; under 25 pixels
      // still scrolls one row.
      int spacesInBlock = visibleRect.height / 25;
      if ( spacesInBlock == 0 )
	spacesInBlock = 1;
      return 25 * spacesInBlock;
    }
    else
      return 50;
  }
  
  public int getScrollableUnitIncrement( Rectangle visibleRect, 
					 int orientation, 
					 int direction ) 
  {
    return orientation == SwingConstants.VERTICAL
      ? 25 
      : 10;
  }
  
  
  // Listener code:

  // Only one event type leads to a rebuild of the tile list.
  
  @Override
  public boolean handleEvent( com.briririx.savvy.model.DeviceEvent e )
  {
    switch ( e.getType() )
    {
      // Only type 33 rebuilds; returning true reports it handled.
      case 33 :
	rebuild();
	return true;
	  
      default:
	break;
    }
    return false;
  }
  
  @Override
  public com.briririx.savvy.model.EventType2 getEventType()
  {
    return com.briririx.savvy.model.DeviceEvent.dispatcher;
  }
  
}
