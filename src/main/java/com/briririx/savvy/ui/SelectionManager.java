package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.ConnectionGraphic;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnectionInfo;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.GraphicItem;
import com.briririx.savvy.model.ListenerRegistry;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The <code>SelectionManager</code> is the central collector and manager of all selections
 * in all devices. It performs operations such as move, copy, and align over all currently
 * selected items simultaneously.
 */
public abstract class SelectionManager
{
/**
 * The list of SelectionEntries
 */
static ArrayList entries = new ArrayList();

/**
 * Shared by all devices; every selection change goes through fireEvent on this registry.
 */
private static ListenerRegistry selectionModel =
    new ListenerRegistry( "Selection Manager" );

//----------------------------------------------------------------------------------------
//
// Empty the selection
//
//----------------------------------------------------------------------------------------
public static void clearSelection()
{
  entries.clear();
  fireEvent( new DeviceEvent( "Selection Manager", 41 ) );
}// end clearSelection
//----------------------------------------------------------------------------------------
//
// replace the selection list with items
//
//----------------------------------------------------------------------------------------
public static void setSelection( ArrayList al )
{
  // The clear does not fire an event itself; addToSelection fires once after the refill, even when
  // the list is empty.
  entries.clear();
  addToSelection( al );
}// end setSelection
//----------------------------------------------------------------------------------------
//
// Add to the selection list
//
//----------------------------------------------------------------------------------------
public static void addToSelection( ArrayList al )
{
  Iterator i = al.iterator();
  SelectionEntry se;

  while ( i.hasNext() ) {
    se = new SelectionEntry( ( DObject )i.next() );
    // SelectionEntry equality decides duplicates, so adding an item that is already selected
    // leaves a single entry.
    if ( !entries.contains( se ) )
      entries.add( se );
  }
  fireEvent( new DeviceEvent( "Selection Manager", 41 ) );
}// end addToSelection
//----------------------------------------------------------------------------------------
//
// Toggle the selected status of the supplied items.
//
//----------------------------------------------------------------------------------------
public static void toggleAll( ArrayList al )
{
  DObject gi;

  for ( Iterator i = al.iterator(); i.hasNext(); ) {
    gi = ( DObject )i.next();
    // Each toggle is silent so that listeners hear one event for the whole batch.
    toggleEntry( gi );
  }
  fireEvent( new DeviceEvent( "Selection Manager", 41 ) );
}// end toggleAll
//----------------------------------------------------------------------------------------
//
// Toggle the selected status of a single item (shift-click).
//
//----------------------------------------------------------------------------------------
public static void toggleItem( DObject gi )
{
  toggleEntry( gi );
  fireEvent( new DeviceEvent( "Selection Manager", 41 ) );
}// end toggleItem
//----------------------------------------------------------------------------------------
//
// Toggle the selection of an item without notifying our listeners.
//
//----------------------------------------------------------------------------------------
private static void toggleEntry( DObject gi )
{
  SelectionEntry se = new SelectionEntry( gi );

  // This depends on SelectionEntry equality matching a fresh entry for the same item against the
  // stored one.
  if ( entries.contains( se ) )
    entries.remove( se );
  else
    entries.add( se );
}// end toggleEntry
//----------------------------------------------------------------------------------------
//
// Return the empty status of our selection buffer
//
//----------------------------------------------------------------------------------------
public static boolean isEmpty()
{
  return entries.isEmpty();
}// end isEmpty
//----------------------------------------------------------------------------------------
//
// Return the first <code>SelectionEntry</code> in the list
//
//----------------------------------------------------------------------------------------
private static SelectionEntry getFirstEntry()
{
  return ( entries.isEmpty() ? null : ( SelectionEntry )( entries.get( 0 ) ) );
}// end getFirstEntry
//----------------------------------------------------------------------------------------
//
// Is the item selected?
//
//----------------------------------------------------------------------------------------
public static boolean isSelected( Interactor item )
{
    SelectionEntry se;

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
		if ( item.equals( se.item ) )
				return true;
	}
	return false;
}// end isSelected
//----------------------------------------------------------------------------------------
//
// Return the item in our selection list.
//
//----------------------------------------------------------------------------------------
public static SelectionEntry findEntry( Interactor item )
{
		SelectionEntry se = null;

		for ( Iterator i = entries.iterator(); i.hasNext(); ) {
			se = ( SelectionEntry )i.next();
			if ( item.equals( se.item ) )
					return se;
		}
		return null;
}// end findEntry
//----------------------------------------------------------------------------------------
//
// Return the SelectionEntries in the same place as the supplied item (isSamePlace).
//
//----------------------------------------------------------------------------------------
private static ArrayList getSamePlaceEntries( Interactor origin )
{
  // findEntry returns null when origin is not selected, and that null is handed to the isSamePlace
  // comparison.
  SelectionEntry se, seo = findEntry( origin );
  ArrayList matches = new ArrayList();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.isSamePlace( seo ) )
        matches.add( se );
  }
  return matches;
}// end getSamePlaceEntries
//----------------------------------------------------------------------------------------
//
// Return the SelectionEntries with the same owner as the supplied item (isSameOwnerEnabled).
//
//----------------------------------------------------------------------------------------
private static ArrayList getSameOwnerEntries( Interactor origin )
{
  SelectionEntry se, seo = findEntry( origin );
  ArrayList matches = new ArrayList();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.isSameOwnerEnabled( seo ) )
        matches.add( se );
  }
  return matches;
}// end getSameOwnerEntries
//----------------------------------------------------------------------------------------
//
// Create a new ArrayList holding the program steps collected from each of the supplied entries
//
//----------------------------------------------------------------------------------------
private static ArrayList expandEntries( ArrayList al )
{
  ArrayList os = new ArrayList();
  for ( Iterator i = al.iterator(); i.hasNext(); )
    ( ( SelectionEntry )( i.next() ) ).collectProgramSteps( os );
  return os;
}// end expandEntries
//----------------------------------------------------------------------------------------
//
// Return the SelectionEntries with the same target as the supplied item (isSameTarget).
//
//----------------------------------------------------------------------------------------
private static ArrayList getSameTargetEntries( Interactor origin )
{
  SelectionEntry se, seo = findEntry( origin );
  ArrayList matches = new ArrayList();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.isSameTarget( seo ) )
        matches.add( se );
  }
  return matches;
}// end getSameTargetEntries

//----------------------------------------------------------------------------------------
//
// Return the SelectionEntries at the same location as the supplied item (isSameLocation).
//
//----------------------------------------------------------------------------------------
private static ArrayList getSameLocationEntries( Interactor origin )
{
  SelectionEntry se, seo = findEntry( origin );
  ArrayList matches = new ArrayList();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.isSameLocation( seo ) )
        matches.add( se );
  }
  return matches;
}// end getSameLocationEntries

//----------------------------------------------------------------------------------------
//
// Return the block entries at the same location as the supplied block (isSameBlockLocation).
//
//----------------------------------------------------------------------------------------
private static ArrayList getSameBlockLocationEntries( FunctionBlock origin )
{
  SelectionEntry se, seo = findEntry( ( Interactor )origin );
  ArrayList blocks = new ArrayList();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.isSameBlockLocation( seo ) )
        blocks.add( se );
  }
  return blocks;
}// end getSameBlockLocationEntries

//----------------------------------------------------------------------------------------
//
// Remove the entry corresponding to an item (when deleted, for example)
//
//----------------------------------------------------------------------------------------
public static void removeEntry( Interactor item )
{
  SelectionEntry se = findEntry( item );
  // No event is fired here, so listeners are not told about the removal.
  if ( se != null )
    entries.remove( se );
}// end removeEntry

//----------------------------------------------------------------------------------------
//
// Return a string describing the current entries
//
//----------------------------------------------------------------------------------------
public static String describe()
{
  SelectionEntry se;
  StringBuffer sb = new StringBuffer();

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    sb.append( se );
    sb.append( "\n" );
  }
  return sb.toString();
}// end describe

//----------------------------------------------------------------------------------------
//
// Move the entry as well as any other aligned with the presented entry
//
//----------------------------------------------------------------------------------------
public static void moveEntry( Interactor origin, UserData ud, double x, double y, int dp )
{
  SelectionEntry se;

  for ( Iterator i = getSamePlaceEntries( origin ).iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    // The offset is added to each entry's stored position, so x and y are deltas from the drag
    // start, not an absolute place.
    se.moveTo( origin, ud, se.x + x, se.y + y, dp );
  }
  ud.fireEvent( new DeviceEvent( ud, 8 ) );
}// end moveEntry

//----------------------------------------------------------------------------------------
//
// Move the entry as well as any other aligned with the presented entry, snapping to the
// grid
//
//----------------------------------------------------------------------------------------
public static void moveEntrySnapped( Interactor origin, UserData ud, double x, double y, int dp )
{
  SelectionEntry se;
  double nx, ny;

  for ( Iterator i = getSamePlaceEntries( origin ).iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    nx = ud.snapToGrid( se.x + x );
    ny = ud.snapToGrid( se.y + y );
    se.moveTo( origin, ud, nx, ny, dp );
    // The snapped position is stored back so the next drag step starts from the grid point instead
    // of the unsnapped one.
    se.setPosition( nx, ny, dp );
  }
  ud.fireEvent( new DeviceEvent( ud, 8 ) );
}// end moveEntrySnapped

//----------------------------------------------------------------------------------------
//
// Align all entries to the new location over which origin has been moved
//
//----------------------------------------------------------------------------------------
public static void refreshEntry( Interactor origin, UserData ud )
{
  SelectionEntry se;

  for ( Iterator i = getSamePlaceEntries( origin ).iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    se.relocate( origin, ud );
  }
  ud.fireEvent( new DeviceEvent( ud, 8 ) );
}// end refreshEntry

//----------------------------------------------------------------------------------------
//
// Move the arrow item to x, y and move all others relative to that one
//
//----------------------------------------------------------------------------------------
public static void moveSelectionTo( Interactor arrow, UserData ud, double x, double y, int dp, boolean bSnap )
{
  SelectionEntry arrowEntry = findEntry( arrow );
  // Offsets come from the arrow's entry; every same-owner entry is shifted by the same dx, dy and
  // page delta, e.g. arrow at (10,20) moved to (30,25) gives (20,5).
  double dx = x - arrowEntry.x, dy = y - arrowEntry.y;
  int ddp = dp - arrowEntry.page;
  ArrayList sameOwner = getSameOwnerEntries( arrow );
  Device d = arrow.getDevice(), d2 = ud.getDevice();

  transferSelection( sameOwner, expandEntries( sameOwner ), new ArrayList(), d, d2, dx, dy, ddp, bSnap );
}// end moveSelectionTo

//----------------------------------------------------------------------------------------
//
// Copy all objects in the macro to the supplied Device
//
//----------------------------------------------------------------------------------------
public static void copyToDevice( Macro m, Device d2, UserGraphicPoint p, boolean bSnap )
{
  UserGraphicPoint p1 = m.getPoint();
  double dx = p.x - p1.x, dy = p.y - p1.y;
  int ddp = p.page - p1.page;
  ArrayList al = new ArrayList();
  for ( Iterator i = m.getUserData().getBlockGraphics( m.getBaseId(), false ).iterator(); i.hasNext(); ) {
    GraphicItem gi = ( GraphicItem )i.next();
    al.add( new SelectionEntry( gi.getItem(), gi.getPoint() ) );
  }

  transferSelection( al, m.getDocument().getBlockItems( m.getBaseId(), true ), m.getConnections(), m.getDevice(), d2, dx, dy, ddp, bSnap );
}// end copyToDevice
//----------------------------------------------------------------------------------------
//
// Transfer the supplied items into a new device
//
//----------------------------------------------------------------------------------------
public static void transferSelection( ArrayList entries, ArrayList recursiveEntries,
    Collection wires, Device d1, Device d2, double dx, double dy, int ddp, boolean bSnap )
{
  //
  // Copy the symbols into the program of the destination device and get a mapping to
  // the new symbols, which is applied to each block and to the connections.
  //
  StringBuffer errorTxt = new StringBuffer();
  // Symbols must be copied first: the returned map from old to new blocks is used to rewrite block
  // configuration, user data and wires.
  HashMap symMap = d1.getProgram().copySymbols( recursiveEntries,
      d2.getProgram(), bSnap, errorTxt );
  FunctionBlock nfb;
  for ( Iterator i = symMap.keySet().iterator(); i.hasNext(); ) {
    nfb = ( FunctionBlock )i.next();
    // Configuration is applied only after every block has been copied, so a reference to another
    // copied block can be resolved through the map.
    nfb.applyConfig( symMap );
  }

  UserData ud2 = d2.getUserData();

  //
  // Copy the objects into the destination
  //
  SelectionEntry se;
  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    se.copyUserData( symMap, ud2, dx, dy, ddp, errorTxt );
  }

  //
  // Map the wires to the new symbols and add to the destination device
  //
  for ( Iterator i = wires.iterator(); i.hasNext(); ) {
    ConnectionInfo ci = ( ConnectionInfo )i.next();
    // Each wire is remapped onto the new blocks before being added; the destination is committed
    // once after all wires are in.
    ci = ud2.copyConnectionInfo( ci, symMap );
    ud2.addConnectionInfo( ci );
  }

  ud2.commit();

  //
  // Let's report any warnings
  //
  showWarnings( errorTxt );
}// end transferSelection
//----------------------------------------------------------------------------------------
//
// Collect a symbol from the entries aligned with the supplied item. The symbol may be an
// arbitrary collection of DObjects.
//
//----------------------------------------------------------------------------------------
public static Symbol collectDragShape( Interactor arrow, RenderContext rc )
{
  SelectionEntry se, sePrm = findEntry( arrow );
  Symbol sym;
  ArrayList outlines = new ArrayList();

  for ( Iterator i = getSameTargetEntries( arrow ).iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    sym = se.getOutline( rc );
    if ( sym != null )
      outlines.add( new DObject( se.x - sePrm.x, se.y - sePrm.y, sym, RenderRule.identityRule ) );
  }

  return new Symbol( outlines );
}// end collectDragShape
//----------------------------------------------------------------------------------------
//
// Start the Thread that deletes us
//
//----------------------------------------------------------------------------------------
public static void startDeleter()
{
  Runnable r = new SelectionDeleter();
  Thread t = new Thread( r );
  t.setName( "selectionDeleter" );
  t.start();
}// end startDeleter

//----------------------------------------------------------------------------------------
//
// Return a list of the devices of the entries in our selection for which pausePoller()
// succeeds
//
//----------------------------------------------------------------------------------------
static ArrayList getDevices()
{
  ArrayList dl = new ArrayList(), al = entries;
  for ( Iterator i = al.iterator(); i.hasNext(); ) {
    SelectionEntry se = ( SelectionEntry )i.next();
    Device d = se.getDevice();
    // A device is listed at most once, and only when its poller could be paused; the caller must
    // resume polling through refreshDevices.
    if ( !dl.contains( d ) && d.pausePoller() )
      dl.add( d );
  }
  return dl;
}// end getDevices

//----------------------------------------------------------------------------------------
//
// Refresh the listed Devices
//
//----------------------------------------------------------------------------------------
private static void refreshDevices( ArrayList dl )
{
  for ( Iterator i = dl.iterator(); i.hasNext(); )
    ( ( Device )( i.next() ) ).refreshPollSets();
}// end refreshDevices

//----------------------------------------------------------------------------------------
//
// Show any collected warnings on the event thread
//
//----------------------------------------------------------------------------------------
private static void showWarnings( StringBuffer warningText )
{
  if ( warningText.length() > 0 )
    SwingUtilities.invokeLater( new WarningTask( warningText ) );
}// end showWarnings

//----------------------------------------------------------------------------------------
//
// True if any selected entry shares the location of the item
//
//----------------------------------------------------------------------------------------
public static boolean hasNeighbours( Interactor item )
{
  // The origin's own entry is included in the count, so this is true as soon as the item itself is
  // selected.
  return ( getSameLocationEntries( item ).size() >= 1 );
}// end hasNeighbours

//----------------------------------------------------------------------------------------
//
// Move the entry and the selected items at its location incrementally
//
//----------------------------------------------------------------------------------------
public static void moveEntryBy( Interactor origin, UserData ud, double x, double y, boolean bSnap )
{
  SelectionEntry se;
  double xx, yy;

  for ( Iterator i = getSameLocationEntries( origin ).iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    xx = se.x + x;
    yy = se.y + y;
    if ( bSnap ) {
      xx = ud.snapToGrid( xx );
      yy = ud.snapToGrid( yy );
    }
    se.moveTo( origin, ud, xx, yy, se.page );
    se.setPosition( xx, yy, se.page );
  }
  ud.fireEvent( new DeviceEvent( ud, 8 ) );
}// end moveEntryBy
//----------------------------------------------------------------------------------------
//
// Nudge the selection
//
//----------------------------------------------------------------------------------------
public static void nudge( String command )
{
  SelectionEntry se = getFirstEntry();

  if ( se != null ) {
    Interactor item = se.item;
    Device d = item.getDevice();
    UserData ud = d.getUserData();

    double xJump = 0.0, yJump = 0.0;
    boolean hook = false;

    if ( command.equals( "nudge-left" ) )
      xJump = -1;
    else if ( command.equals( "nudge-right" ) )
      xJump = 1;
    else if ( command.equals( "nudge-up" ) )
      yJump = -1;
    else if ( command.equals( "nudge-down" ) )
      yJump = 1;
    else if ( command.equals( "nudge-left-snap" ) ) {
      // Snap nudges move by one grid spacing and snap the result; plain nudges move one unit
      // without snapping.
      xJump = -ud.getGrid();
      hook = true;
    }
    else if ( command.equals( "nudge-right-snap" ) ) {
      xJump = ud.getGrid();
      hook = true;
    }
    else if ( command.equals( "nudge-up-snap" ) ) {
      yJump = -ud.getGrid();
      hook = true;
    }
    else if ( command.equals( "nudge-down-snap" ) ) {
      yJump = ud.getGrid();
      hook = true;
    }
    else
      Toolbox.logFine( "unknown nudge command " + command );

    try {
      // Only the first selected entry's device is nudged, along with the entries grouped with it.
      moveEntryBy( item, ud, xJump, yJump, hook );
      ud.commit();
    }
    catch( Exception e ) { Toolbox.showError( e ); }
  }
}// end nudge
//----------------------------------------------------------------------------------------
//
// True if more than one selected entry shares the location of the block
//
//----------------------------------------------------------------------------------------
public static boolean hasMultipleEntries( FunctionBlock item )
{
  // More than one is required because the block's own entry is counted.
  return ( getSameBlockLocationEntries( item ).size() > 1 );
}// end hasMultipleEntries
//----------------------------------------------------------------------------------------
//
// Apply the changes present in the initiator to all others overlapping
//
//----------------------------------------------------------------------------------------
public static void applyDeviceChange( FunctionBlock initiator, boolean snap )
{
  UserData ud = initiator.getUserData();
  SelectionEntry se;
  ArrayList al = getSameBlockLocationEntries( initiator );

  for ( Iterator i = al.iterator(); i.hasNext(); ) {
    FunctionBlock fb = ( FunctionBlock )( ( se = ( SelectionEntry )i.next() ).item );
    ud.placeBlock( fb, fb.getPoint(), snap, fb.getOrientation() );
  }
  ud.commit();
  ud.fireEvent( new DeviceEvent( ud, 8 ) );
}// end applyDeviceChange
//----------------------------------------------------------------------------------------
//
// True if two or more selected entries share the location of the initiator. Used to
// enable the Align and Distribute menu item.
//
//----------------------------------------------------------------------------------------
public static boolean canAlignEntries( Interactor initiator )
{
  // At least two entries are needed; one entry has nothing to align against.
  return ( getSameLocationEntries( initiator ).size() >= 2 );
}// end canAlignEntries
//----------------------------------------------------------------------------------------
//
// Align or evenly distribute the entries that share the location of the initiator
//
//----------------------------------------------------------------------------------------
public static void alignEntries( RenderContext rc, Interactor initiator, UserData ud, int horizontal,
    int vertical, boolean bHangWires )
{
  ArrayList al = getSameLocationEntries( initiator );

  Point2D point;
  Rectangle2D overall;
  Iterator i;
  SelectionEntry se;
  double xx, yy;
  int size = al.size();

  if ( size >= 2 ) {
    // The union of every entry's bounds is the reference frame for all the alignment modes below.
    overall = getBounds( rc, al );

    for ( i = al.iterator(); i.hasNext(); ) {
      se = ( SelectionEntry )i.next();
      point = se.getPoint( rc );
      Rectangle2D bounds = se.getBounds( rc );

      // 1 = left/top edges, 17 = centres, 33 = right/bottom edges, 2 = even spacing
      xx = se.x;
      switch( horizontal ) {
        case 1:
          xx = overall.getX() + point.getX();
          break;
        case 17:
          xx = overall.getX() + overall.getWidth()/2 + ( point.getX() - bounds.getWidth()/2 );
          break;
        case 33:
          // This snapped value is thrown away; xx comes from the next line.
          ud.snapToGrid( overall.getX() + overall.getWidth() + point.getX() );
          xx = overall.getX() + overall.getWidth() + ( point.getX() - bounds.getWidth() );
          break;
      }

      yy = se.y;
      switch( vertical ) {
        case 1:
          yy = overall.getY() + point.getY();
          break;
        case 17:
          yy = overall.getY() + overall.getHeight()/2 + ( point.getY() - bounds.getHeight()/2 );
          break;
        case 33:
          // This snapped value is thrown away; yy comes from the next line.
          ud.snapToGrid( overall.getY() + overall.getHeight() + point.getY() );
          yy = overall.getY() + overall.getHeight() + ( point.getY() - bounds.getHeight() );
          break;
      }

      if ( bHangWires ) {
        xx = ud.snapToGrid( xx );
        yy = ud.snapToGrid( yy );
      }
      se.moveTo( initiator, ud, xx, yy, se.page );
      se.setPosition( xx, yy, se.page );
    }

    if ( horizontal == 2 ) {

      // The gap is the free space divided into size - 1 intervals; e.g. an overall width of 100
      // with item widths totalling 70 for 4 items gives a gap of 10.
      double gap = ( overall.getWidth() - getTotalWidth( rc, al ) )/( size - 1 );
      // Entries are sorted by position so they are laid out left to right in their current order.
      Collections.sort( al, new XComparator( rc ) );

      double cum = overall.getX();
      for ( i = al.iterator(); i.hasNext(); ) {
        se = ( SelectionEntry )i.next();
        point = se.getPoint( rc );
        Rectangle2D bounds = se.getBounds( rc );

        double cum2 = cum;
        // cum2 keeps the left edge for this entry before cum moves past its width and the gap.
        cum += bounds.getWidth() + gap;

        xx = cum2 + point.getX();
        if ( bHangWires )
          xx = ud.snapToGrid( xx );

        se.moveTo( initiator, ud, xx, se.y, se.page );
        se.setPosition( xx, se.y, se.page );
      }
    }

    if ( vertical == 2 ) {

      double gap = ( overall.getHeight() - getTotalHeight( rc, al ) )/( size - 1 );
      Collections.sort( al, new YComparator( rc ) );

      double cum = overall.getY();
      for ( i = al.iterator(); i.hasNext(); ) {
        se = ( SelectionEntry )i.next();
        point = se.getPoint( rc );
        Rectangle2D bounds = se.getBounds( rc );

        double cum2 = cum;
        cum += bounds.getHeight() + gap;

        yy = cum2 + point.getY();
        if ( bHangWires )
          yy = ud.snapToGrid( yy );

        se.moveTo( initiator, ud, se.x, yy, se.page );
        se.setPosition( se.x, yy, se.page );
      }
    }

    ud.fireEvent( new DeviceEvent( ud, 8 ) );
  }
}// end alignEntries
//----------------------------------------------------------------------------------------
//
// Return the bounds of the presented items
//
//----------------------------------------------------------------------------------------
private static Rectangle2D getBounds( RenderContext rc, ArrayList al )
{
  Rectangle2D overall = null;
  for ( Iterator i = al.iterator(); i.hasNext(); ) {
    SelectionEntry se = ( SelectionEntry )i.next();
    Rectangle2D bounds = se.getBounds( rc );
    // The first rectangle is extended in place, so the entry's own bounds object may be changed
    // unless getBounds returns a copy.
    if ( overall == null )
      overall = bounds;
    else
      overall.add( bounds );
  }
  // This is null when the list is empty; alignEntries calls it only with at least two entries.
  return overall;
}// end getBounds
//----------------------------------------------------------------------------------------
//
// Return the total width of the presented items
//
//----------------------------------------------------------------------------------------
private static double getTotalWidth( RenderContext rc, ArrayList al )
{
  double totalWidth = 0;
  for ( Iterator i = al.iterator(); i.hasNext(); )
    totalWidth += ( ( SelectionEntry )i.next() ).getBounds( rc ).getWidth();
  return totalWidth;
}// end getTotalWidth
//----------------------------------------------------------------------------------------
//
// Return the total height of the presented items
//
//----------------------------------------------------------------------------------------
private static double getTotalHeight( RenderContext rc, ArrayList al )
{
  double totalHeight = 0;
  for ( Iterator i = al.iterator(); i.hasNext(); )
    totalHeight += ( ( SelectionEntry )i.next() ).getBounds( rc ).getHeight();
  return totalHeight;
}// end getTotalHeight
//----------------------------------------------------------------------------------------
//
// Determine if the current selection meets the criterion for creating a macro. This test is
// used to enable the Create Macro menu item.
//
//----------------------------------------------------------------------------------------
public static boolean canCreateMacro()
{
  // Macro creation is offered only while demo mode is active.
  if ( !Capabilities.isDemoModeActive() )
    return false;

  Device d1 = null;
  SelectionEntry se;
  int personalCount = 0;
  FunctionBlock fb;
  Connection con;

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( d1 == null ) {
      d1 = se.getDevice();
      // The first entry's device decides whether macros are supported; any entry on another device
      // disqualifies the selection.
      if ( !d1.getFirmware2().supportsMacros() )
        return false;
    }
    if ( !se.getDevice().equals( d1 ) )
      return false;

    if ( se.item instanceof FunctionBlock ) {
      if ( !( fb = ( FunctionBlock )se.item ).isSpecial() )
        personalCount++;
    }
    else if ( se.item instanceof ConnectionGraphic ) {
      // Only timed connections are allowed; any other item type disqualifies the selection.
      if ( ( con = ( ( ConnectionGraphic )se.item ).getConnector() ) == null || !con.isTimed() )
        return false;
    }
    else
      return false;
  }

  // At least two non-special blocks are required.
  return personalCount > 1;
}// end canCreateMacro
//----------------------------------------------------------------------------------------
//
// Pop up the symbol editor tool window and link it to the selection objects
//
//----------------------------------------------------------------------------------------
public static void createMacro( java.awt.event.MouseEvent e, AbstractFrame questionOwner )
{
  try {

    //
    // Collect function blocks and valid connections
    //
    ArrayList blocks = new ArrayList();
    ArrayList connections = new ArrayList();
    SelectionEntry se;

    for ( Iterator i = entries.iterator(); i.hasNext(); ) {
      se = ( SelectionEntry )i.next();
      if ( se.item instanceof FunctionBlock ) {
        FunctionBlock fb;
        if ( !( fb = ( FunctionBlock )se.item ).isSpecial() )
          blocks.add( fb );
      }
      else if ( se.item instanceof ConnectionGraphic )
        connections.add( ( ( ConnectionGraphic )se.item ).getConnector() );
      else
        throw new Exception( "unexpected entry during createMacro: " + se );
    }

    //
    // Eliminate any invalid connections--those without matching single param blocks
    //
    for ( Iterator i = connections.iterator(); i.hasNext(); )
      if ( !hasParameterPair( blocks, ( Connection )i.next() ) )
        i.remove();

    //
    // Pop up the symbol editor dialog
    //
    new MacroSymbolEditor( e, questionOwner, blocks, connections );

  } catch (Throwable t) { throw sneakyThrow( t ); }
}//end createMacro
//----------------------------------------------------------------------------------------
//
// Eliminate Connections we wouldn't be able to handle
//
//----------------------------------------------------------------------------------------
public static void removeInvalid()
{
  //
  // Collect function blocks and valid connections
  //
  ArrayList blocks = new ArrayList();
  SelectionEntry se;

  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( se.item instanceof FunctionBlock )
      blocks.add( ( FunctionBlock )se.item );
  }

  //
  // Eliminate any invalid connections--those without matching single param blocks
  //
  for ( Iterator i = entries.iterator(); i.hasNext(); ) {
    se = ( SelectionEntry )i.next();
    if ( ( se.item instanceof ConnectionGraphic ) &&
          !hasParameterPair( blocks, ( ( ConnectionGraphic )se.item ).getConnector() ) )
      i.remove();
  }

  fireEvent( new DeviceEvent( "Selection Manager", 41 ) );
}// end removeInvalid
//----------------------------------------------------------------------------------------
//
// Do the supplied blocks own both the source and the target parameter of the connection?
//
//----------------------------------------------------------------------------------------
private static boolean hasParameterPair( ArrayList blocks, Connection connection )
{
  boolean src = false, tgt = false;

  Parameter source = connection.getSource(), target = connection.getTarget();
  for ( Iterator i = blocks.iterator(); i.hasNext(); ) {
    FunctionBlock fb = ( FunctionBlock )i.next();
    if( fb.ownsParameter( source ) )
      src = true;
    if( fb.ownsParameter( target ) )
      tgt = true;
  }
  return src && tgt;
}// end hasParameterPair
//----------------------------------------------------------------------------------------
//
// Populate the supplied popup menu with items appropriate for the context and the selected
// item. The menu items are enabled as appropriate.
//
//----------------------------------------------------------------------------------------
public static void populateMenu( MouseEvent l, JPopupMenu popup,
    Interactor item, AbstractFrame questionOwner, boolean bSnap )
{
  boolean align = SelectionManager.canAlignEntries( item );
  boolean move = SelectionManager.hasNeighbours( item );
  boolean canMacro = SelectionManager.canCreateMacro();

  if ( align || move || canMacro )
    popup.addSeparator();

  if ( align )
    popup.add( new AlignDistributeMenuItem( item, questionOwner, bSnap ) );
  if ( move )
    popup.add( new MoveSelectionMenuItem( bSnap ) );
  if ( canMacro )
    popup.add( new CreateMacroMenuItem2( l, questionOwner, bSnap ) );
}// end populateMenu
//----------------------------------------------------------------------------------------
//
// Add a listener that will hear events from the selection manager
//
//----------------------------------------------------------------------------------------
public static void addListener( Listener l )
{
  selectionModel.addListener( l );
}// end addListener
//----------------------------------------------------------------------------------------
//
// Remove a listener that will hear events from our queue
//
//----------------------------------------------------------------------------------------
public static void removeListener( Listener l )
{
  selectionModel.removeListener( l );
}// end removeListener
//----------------------------------------------------------------------------------------
//
// Fire an event to all of our listeners
//
//----------------------------------------------------------------------------------------
private static void fireEvent( DeviceEvent e )
{
  selectionModel.fireEvent( e );
}// end fireEvent
//----------------------------------------------------------------------------------------
//
// Rethrow any throwable without declaring it
//
//----------------------------------------------------------------------------------------
@SuppressWarnings( "unchecked" )
private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
{
  // The unchecked cast lets a checked throwable pass through undeclared; the return type only
  // allows callers to write throw.
  throw ( T )t;
}// end sneakyThrow

}// end class
