package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.ui.PaletteColor;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The user data of a device, held in memory: parameter and block entries, connection infos,
 * notes, the sheet border document, panel page names and panel tiles.
 */
public class DefaultUserData
  implements UserData
{
  /** The origin a user document starts with (an origin of (0, 0) is not written). */
  static final Point2D defaultOrigin = new Point2D.Double( 0, 0 );

  /** One instance per equal tile (PanelTile.copyForParameter). */
  private static final HashMap canonicalTiles = new HashMap();

  static synchronized PanelTile canonicalTile( PanelTile tile )
  {
    PanelTile known = (PanelTile)canonicalTiles.get( tile );
    if ( known != null ) return known;
    canonicalTiles.put( tile, tile );
    return tile;
  }

  final Firmware owner;

  private final ListenerRegistry listeners = new ListenerRegistry( this );
  private final LinkedHashMap params = new LinkedHashMap();       // Parameter -> UserParameter
  private final LinkedHashMap blocks = new LinkedHashMap();       // FunctionBlock -> UserFb
  private final LinkedHashMap connInfos = new LinkedHashMap();    // ConnKey -> ConnectionInfo
  private final LinkedHashSet connKeys = new LinkedHashSet();     // ConnKey
  private final HashMap ranges = new HashMap();                   // Parameter/FunctionBlock -> double[3]
  private final ArrayList notes = new ArrayList();                // UserNote
  private final TreeMap pageEntries = new TreeMap();              // Integer page -> DeviceEntry
  private final ArrayList tiles = new ArrayList();                // PanelTile
  private final LinkedHashSet selection = new LinkedHashSet();
  private final LinkedHashSet hiddenItems = new LinkedHashSet();
  private final ArrayList pageNames = new ArrayList();
  private UserDocument doc = new UserDocument( this );

  private String title = null;
  private int depth = 0;
  private double rotation = 0;
  private float minZoom = 0.1f, maxZoom = 10f;
  private int pageCount = 1;
  private int pageIndex = 0;
  private boolean modified = false;

  public DefaultUserData( Firmware owner )
  {
    this.owner = owner;
  }

  /** A name for messages: the device this data belongs to. */
  public String getLabel()
  {
    return String.valueOf( getDevice() );
  }

  Parameter findParameter( int id )
  {
    Device d = getDevice();
    return d == null ? null : d.getParameter( id );
  }

  @Override
  public Device getDevice()
  {
    return owner == null ? null : owner.device;
  }

  private void changed()
  {
    modified = true;
    fireEvent( new DeviceEvent( this, 8 ) );
  }

// ------------------------ events ------------------------

  @Override
  public boolean addListener( Listener l ) { return listeners.addListener( l ); }

  @Override
  public boolean removeListener( Listener l ) { return listeners.removeListener( l ); }

  /** Panel tile and link changes (33-35) also go to PanelData, as the firmware's own do. */
  @Override
  public void fireEvent( DeviceEvent e )
  {
    listeners.fireEvent( e );
    if ( e.getType() >= 33 && e.getType() <= 35 ) PanelData.dispatchEvent( e );
  }

  @Override
  public void notifyChanged() { fireEvent( new DeviceEvent( this, 8 ) ); }

// ------------------------ XML ------------------------

  @Override
  public void writeXml( PrintWriter out )
  {
    out.print( "\t\t<user-data>\n" );
    if ( !doc.isDefault() ) doc.writeXml( out );
    for ( Iterator i = params.values().iterator(); i.hasNext(); )
      ( (UserParameter)i.next() ).writeXml( out );
    for ( Iterator i = blocks.values().iterator(); i.hasNext(); )
      ( (UserFb)i.next() ).writeXml( out );
    for ( Iterator i = connInfos.values().iterator(); i.hasNext(); )
      ( (ConnectionInfo)i.next() ).writeXml( out );
    for ( Iterator i = notes.iterator(); i.hasNext(); )
      ( (UserNote)i.next() ).writeXml( out );
    for ( Iterator i = pageEntries.values().iterator(); i.hasNext(); )
      ( (DeviceEntry)i.next() ).writeXml( out );
    for ( Iterator i = tiles.iterator(); i.hasNext(); )
      ( (PanelTile)i.next() ).writeXml( out );
    out.print( "\t\t</user-data>\n" );
  }

  @Override
  public void readXml( Element node, int version, ProgressListener prog )
    throws MalformedURLException, URISyntaxException
  {
    clearAll();
    NodeList list = node.getChildNodes();
    for ( int i = 0; i < list.getLength(); i++ )
    {
      Node n = list.item( i );
      if ( !( n instanceof Element ) ) continue;
      Element e = (Element)n;
      String tag = e.getTagName();
      try
      {
        if ( tag.equals( "user-document" ) )
          doc = new UserDocument( this, e );
        else if ( tag.equals( "user-parameter" ) )
        {
          UserParameter up = new UserParameter( this, e, getDevice(), version );
          if ( up.parameter != null ) params.put( up.parameter, up );
        }
        else if ( tag.equals( "user-fb" ) )
        {
          UserFb fb = new UserFb( this, e );
          if ( fb.fb != null ) blocks.put( fb.fb, fb );
        }
        else if ( tag.equals( "user-connection" ) )
          addConnectionInfo( new ConnData( this, e, getDevice(), version ) );
        else if ( tag.equals( "user-note" ) )
          notes.add( new UserNote( this, e ) );
        else if ( tag.equals( "user-panel-page-name" ) )
          addDeviceEntry( new PanelPageName( this, e ) );
        else if ( tag.equals( "user-panel-tile" ) )
          tiles.add( new PanelTile( this, e ) );
      }
      catch ( MalformedURLException | URISyntaxException ex )
      {
        throw ex;
      }
      catch ( Exception ex )
      {
        Toolbox.logException( ex );
      }
    }
    changed();
  }

  @Override
  public void readData( Element element, int clientVersion, ProgressListener listener ) throws Exception
  {
    readXml( element, clientVersion, listener );
  }

  @Override
  public void writeData( PrintWriter out ) throws Exception
  {
    writeXml( out );
  }

  private void clearAll()
  {
    params.clear();
    blocks.clear();
    connInfos.clear();
    connKeys.clear();
    ranges.clear();
    notes.clear();
    pageEntries.clear();
    tiles.clear();
    selection.clear();
    hiddenItems.clear();
    doc = new UserDocument( this );
  }

  @Override
  public void reset()
  {
    clearAll();
    title = null;
    changed();
  }

  @Override
  public void setDepth( int depth ) { this.depth = depth; }

  /** Takes over the entries of the source through its XML form, so parameters are found again by id here. */
  @Override
  public void copyFrom( UserData source )
  {
    if ( source == this ) return;
    try
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      source.writeXml( pw );
      pw.flush();
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse( new InputSource( new StringReader( sw.toString() ) ) ).getDocumentElement();
      readXml( root, -1, null );
      title = source.getTitle();
    }
    catch ( Exception ex )
    {
      Toolbox.logException( ex );
    }
  }

  @Override
  public void setTitle( String value ) { title = value; }

  @Override
  public String getTitle() { return title; }

  @Override
  public String getSubtitle()
  {
    Device d = getDevice();
    return d == null ? null : d.getDisplayName();
  }

  @Override
  public double getScale() { return doc.labelScale; }

  @Override
  public void clearCache()
  {
    synchronized ( DefaultUserData.class )
    {
      for ( Iterator i = canonicalTiles.keySet().iterator(); i.hasNext(); )
        if ( ( (PanelTile)i.next() ).panel == this ) i.remove();
    }
  }

  /** The size of the binary records of this data. */
  @Override
  public int getUsedBytes()
  {
    ExportBuffer b = new ExportBuffer( 1 << 20 );
    try
    {
      if ( !doc.isDefault() ) doc.writeBinary( b );
      for ( Iterator i = params.values().iterator(); i.hasNext(); )
        ( (UserParameter)i.next() ).writeBinary( b );
      for ( Iterator i = blocks.values().iterator(); i.hasNext(); )
        ( (UserFb)i.next() ).writeBinary( b );
      for ( Iterator i = connInfos.values().iterator(); i.hasNext(); )
      {
        Object ci = i.next();
        if ( ci instanceof ConnData ) ( (ConnData)ci ).writeTo( b );
      }
      for ( Iterator i = notes.iterator(); i.hasNext(); )
        ( (UserNote)i.next() ).exportTo( b );
      for ( Iterator i = pageEntries.values().iterator(); i.hasNext(); )
      {
        Object e = i.next();
        if ( e instanceof PanelPageName ) ( (PanelPageName)e ).exportTo( b );
      }
      for ( Iterator i = tiles.iterator(); i.hasNext(); )
        ( (PanelTile)i.next() ).writeBinary( b );
    }
    catch ( Exception ex )
    {
      Toolbox.logException( ex );
    }
    return b.pos;
  }

// ------------------------ Parameters ------------------------

  private UserParameter entry( Parameter p )
  {
    UserParameter up = (UserParameter)params.get( p );
    if ( up == null )
    {
      up = new UserParameter( this, p, null, DEFAULT_ORIENTATION, null, null, Double.NaN, null, null, null );
      params.put( p, up );
    }
    return up;
  }

  private void prune( Parameter p )
  {
    UserParameter up = (UserParameter)params.get( p );
    if ( up != null && unused( up ) ) params.remove( p );
    changed();
  }

  // isEmpty leaves units and format out; an entry holding them stays
  private static boolean unused( UserParameter up )
  {
    return up.isEmpty() && up.units == null && up.format == null;
  }

  @Override
  public boolean hasValue( Parameter param ) { return params.containsKey( param ); }

  @Override
  public String getUnits( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.units;
  }

  @Override
  public void setUnits( Parameter param, String strValue )
  {
    entry( param ).units = strValue;
    prune( param );
  }

  @Override
  public String getLabel( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.name;
  }

  /** The user's name; the parameter's views and the panels hear of it (22), as UserParameter.copyFrom tells them. */
  @Override
  public void setLabel( Parameter param, String label )
  {
    UserParameter up = entry( param );
    up.name = label;
    prune( param );
    up.fireChange( 22 );
  }

  @Override
  public double getScaler( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? Double.NaN : up.scaler;
  }

  @Override
  public DecimalFormat getFormat( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.format;
  }

  /** The user's units, scaler and format; the parameter's views hear of them (30), as UserParameter.copyFrom tells them. */
  @Override
  public void setFormatted( Parameter param, String strValue, double value, DecimalFormat format )
  {
    UserParameter up = entry( param );
    up.units = strValue;
    up.scaler = value;
    up.format = format;
    prune( param );
    param.fireEvent( new DeviceEvent( param, 30 ) );
  }

  /** The value times the user's scaler, in the user's format (the value unchanged without them). */
  @Override
  public String formatValue( Parameter param, double value )
  {
    double k = getScaler( param );
    double v = Double.isNaN( k ) ? value : value * k;
    DecimalFormat f = getFormat( param );
    return f != null ? f.format( v ) : String.valueOf( v );
  }

  @Override
  public double parseValue( Parameter param, String text )
  {
    double v;
    DecimalFormat f = getFormat( param );
    try
    {
      v = f != null ? f.parse( text.trim() ).doubleValue() : Double.parseDouble( text.trim() );
    }
    catch ( ParseException | NumberFormatException ex )
    {
      return Double.NaN;
    }
    double k = getScaler( param );
    return Double.isNaN( k ) || k == 0 ? v : v / k;
  }

  @Override
  public Map getOptions( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.enumerations;
  }

  /** The user's value names; the parameter's views hear of them (37), as UserParameter.copyFrom tells them. */
  @Override
  public void setOptions( Parameter p, Map options )
  {
    entry( p ).enumerations = options;
    prune( p );
    p.fireEvent( new DeviceEvent( p, 37 ) );
  }

  @Override
  public void setIndexNames( Parameter param, HashMap names )
  {
    setOptions( param, names );
  }

  @Override
  public UserGraphicPoint getPoint( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.location;
  }

  @Override
  public GraphicOrientation getOrientation( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null || up.orientation == null ? DEFAULT_ORIENTATION : up.orientation;
  }

  @Override
  public void setPlacement( Parameter param, UserGraphicPoint point, GraphicOrientation orientation )
  {
    UserParameter up = entry( param );
    up.location = point;
    up.orientation = orientation == null ? DEFAULT_ORIENTATION : orientation;
    prune( param );
  }

  @Override
  public void setRange( Parameter param, double sizeW, double sizeH, int showGraphic )
  {
    setRange( param, sizeW, sizeH, showGraphic, true );
  }

  @Override
  public void setRange( Parameter param, double sizeW, double sizeH, int showGraphic, boolean showGrid )
  {
    ranges.put( param, new double[] { sizeW, sizeH, showGraphic, showGrid ? 1 : 0 } );
    changed();
  }

  @Override
  public byte[] getRawBytes( Parameter param )
  {
    UserParameter up = (UserParameter)params.get( param );
    return up == null ? null : up.miscData;
  }

  @Override
  public void setRawBytes( Parameter param, byte[] newBytes )
  {
    entry( param ).miscData = newBytes;
    prune( param );
  }

  @Override
  public void link( Parameter parent, Parameter item, UserGraphicPoint point, boolean exportParam )
  {
    setPlacement( item, point, getOrientation( parent ) );
    if ( !exportParam ) hiddenItems.add( item );
  }

  /** The placed blocks (UserFb graphic items); the caller picks the page. */
  @Override
  public Collection getBlockGraphics( int pageFilter, boolean forApplication )
  {
    ArrayList r = new ArrayList();
    for ( Iterator i = blocks.values().iterator(); i.hasNext(); )
    {
      UserFb fb = (UserFb)i.next();
      if ( fb.location != null && ( forApplication || !hiddenItems.contains( fb.fb ) ) ) r.add( fb );
    }
    return r;
  }

  @Override
  public Collection getItemsFor( int linkIndex )
  {
    return new ArrayList( connInfos.values() );
  }

  /** The placed parameter boxes (UserParameter graphics); the caller picks the page. */
  @Override
  public Collection getParameterGraphics( int pageFilter )
  {
    ArrayList r = new ArrayList();
    for ( Iterator i = params.values().iterator(); i.hasNext(); )
    {
      UserParameter up = (UserParameter)i.next();
      if ( up.location != null && !hiddenItems.contains( up.parameter ) ) r.add( up );
    }
    return r;
  }

  @Override
  public boolean hasLabels( Parameter param ) { return getLabel( param ) != null; }

  @Override
  public void copyParameter( Parameter from, Parameter to, UserGraphicPoint point, boolean sameDevice )
  {
    UserParameter src = (UserParameter)params.get( from );
    if ( src == null ) return;
    DefaultUserData target = this;
    if ( !sameDevice && to.device != null && to.device.getUserData() instanceof DefaultUserData )
      target = (DefaultUserData)to.device.getUserData();
    UserParameter up = target.entry( to );
    up.name = src.name;
    up.units = src.units;
    up.scaler = src.scaler;
    up.format = src.format;
    up.enumerations = src.enumerations == null ? null : new HashMap( src.enumerations );
    up.miscData = src.miscData == null ? null : src.miscData.clone();
    up.location = point != null ? point : src.location;
    up.orientation = src.orientation;
    target.prune( to );
  }

// ------------------------ FunctionBlocks ------------------------

  /** Places a block (UserFb.setPlacement comes here). */
  void placeFb( FunctionBlock fb, UserGraphicPoint p, boolean suppressLabel, GraphicOrientation o )
  {
    UserFb u = (UserFb)blocks.get( fb );
    if ( u == null )
    {
      u = new UserFb( this, fb, p, suppressLabel, o, null );
      blocks.put( fb, u );
    }
    else
    {
      u.location = p;
      u.suppressLabel = suppressLabel;
      u.orientation = o;
    }
    changed();
  }

  @Override
  public boolean isBlockVisible( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u != null && u.location != null && !hiddenItems.contains( block );
  }

  @Override
  public boolean isBlockCollapsed( FunctionBlock block ) { return isBlockLabelSuppressed( block ); }

  @Override
  public void removeBlock( FunctionBlock block )
  {
    if ( blocks.remove( block ) != null ) changed();
    ranges.remove( block );
  }

  @Override
  public String getBlockLabel( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u == null ? null : u.name;
  }

  @Override
  public void setBlockLabel( FunctionBlock block, String label )
  {
    UserFb u = (UserFb)blocks.get( block );
    if ( u == null )
      blocks.put( block, new UserFb( this, block, null, false, DEFAULT_ORIENTATION, label ) );
    else
      u.name = label;
    changed();
  }

  @Override
  public boolean isBlockLabelSuppressed( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u != null && u.suppressLabel;
  }

  @Override
  public UserGraphicPoint getBlockPoint( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u == null ? null : u.location;
  }

  @Override
  public GraphicOrientation getBlockOrientation( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u == null || u.orientation == null ? DEFAULT_ORIENTATION : u.orientation;
  }

  @Override
  public void setBlockPlacement( FunctionBlock block, UserGraphicPoint point, boolean locked, GraphicOrientation orientation )
  {
    placeFb( block, point, locked, orientation );
  }

  @Override
  public void setBlockPlacement( FunctionBlock block, UserGraphicPoint point, boolean locked, GraphicOrientation orientation, Map displaySettings )
  {
    placeFb( block, point, locked, orientation );
    ( (UserFb)blocks.get( block ) ).macroMap = displaySettings;
  }

  @Override
  public void addBlockGraphic( FunctionBlock block, UserGraphicPoint point, boolean compact, GraphicOrientation orientation )
  {
    placeFb( block, point, isBlockLabelSuppressed( block ), orientation );
  }

  @Override
  public void setBlockRange( FunctionBlock block, double sizeW, double sizeH, int showGraphic )
  {
    setBlockRange( block, sizeW, sizeH, showGraphic, true );
  }

  @Override
  public void setBlockRange( FunctionBlock block, double sizeW, double sizeH, int showGraphic, boolean showGrid )
  {
    ranges.put( block, new double[] { sizeW, sizeH, showGraphic, showGrid ? 1 : 0 } );
    changed();
  }

  @Override
  public Map getBlockOptions( FunctionBlock block )
  {
    UserFb u = (UserFb)blocks.get( block );
    return u == null ? null : u.macroMap;
  }

  @Override
  public void setBlockOptions( FunctionBlock block, Map displaySettings )
  {
    UserFb u = (UserFb)blocks.get( block );
    if ( u == null )
      blocks.put( block, new UserFb( this, block, null, false, DEFAULT_ORIENTATION, null, displaySettings ) );
    else
      u.macroMap = displaySettings;
    changed();
  }

  @Override
  public void linkBlocks( FunctionBlock parent, FunctionBlock item, UserGraphicPoint point, boolean locked )
  {
    placeFb( item, point, locked, getBlockOrientation( parent ) );
  }

  @Override
  public boolean hasLabels( FunctionBlock block ) { return getBlockLabel( block ) != null; }

  @Override
  public void copyBlock( FunctionBlock from, FunctionBlock to, UserGraphicPoint point, boolean sameDevice )
  {
    UserFb src = (UserFb)blocks.get( from );
    if ( src == null ) return;
    DefaultUserData target = this;
    if ( !sameDevice && to.getUserData() instanceof DefaultUserData )
      target = (DefaultUserData)to.getUserData();
    target.blocks.put( to, new UserFb( target, to, point != null ? point : src.location, src.suppressLabel,
      src.orientation, src.name, src.macroMap == null ? null : new HashMap( src.macroMap ) ) );
    target.changed();
  }

// ------------------------ Connections ------------------------

  @Override
  public boolean isConnectionVisible( Connection conn )
  {
    ConnKey k = new ConnKey( conn );
    return ( connKeys.contains( k ) || connInfos.containsKey( k ) ) && !hiddenItems.contains( conn );
  }

  @Override
  public boolean isConnectionSelected( Connection conn )
  {
    return selection.contains( conn ) || selection.contains( new ConnKey( conn ) );
  }

  @Override
  public void removeConnection( Connection conn )
  {
    removeConnKey( new ConnKey( conn ) );
  }

  @Override
  public void addConnKey( ConnKey conn )
  {
    if ( connKeys.add( conn ) ) changed();
  }

  @Override
  public void removeConnKey( ConnKey conn )
  {
    boolean had = connKeys.remove( conn );
    if ( connInfos.remove( conn ) != null || had ) changed();
  }

  @Override
  public void clearConnections()
  {
    connKeys.clear();
    connInfos.clear();
    changed();
  }

  /** The stored info of the connection, made and stored on first use. */
  @Override
  public ConnectionInfo getConnectionInfo( Connection conn )
  {
    ConnectionInfo ci = findConnectionInfo( conn );
    if ( ci == null )
    {
      ci = new ConnData( this, conn );
      addConnectionInfo( ci );
    }
    return ci;
  }

  @Override
  public void addConnectionInfo( ConnectionInfo connInfo )
  {
    connInfos.put( connInfo.getKey(), connInfo );
    changed();
  }

  @Override
  public boolean hasConnectionInfo( ConnectionInfo connInfo )
  {
    return connInfo != null && connInfos.get( connInfo.getKey() ) == connInfo;
  }

  @Override
  public ConnectionInfo findConnectionInfo( Connection conn )
  {
    return (ConnectionInfo)connInfos.get( new ConnKey( conn ) );
  }

  @Override
  public ConnectionInfo getConnectionInfo( Parameter param, int whichLink )
  {
    int n = 0;
    for ( Iterator i = connInfos.values().iterator(); i.hasNext(); )
    {
      ConnectionInfo ci = (ConnectionInfo)i.next();
      if ( ci.getParameter() == param && n++ == whichLink ) return ci;
    }
    return null;
  }

  @Override
  public ConnectionInfo getFirstConnectionInfo( Parameter param )
  {
    return getConnectionInfo( param, 0 );
  }

  @Override
  public ConnectionInfo copyConnectionInfo( ConnectionInfo newConnInfo, HashMap paramLookup )
  {
    Parameter p = newConnInfo.getParameter();
    if ( paramLookup != null && paramLookup.containsKey( p ) ) p = (Parameter)paramLookup.get( p );
    ConnData c = newConnInfo.getAddress() != null && p == null
      ? null : new ConnData( this, p );
    if ( c == null ) return newConnInfo;
    if ( newConnInfo instanceof ConnData ) c.copyFrom( (ConnData)newConnInfo );
    c.setOffset( newConnInfo.getOffsetX(), newConnInfo.getOffsetY() );
    c.setScale( newConnInfo.getScaleX(), newConnInfo.getScaleY() );
    c.setActive( newConnInfo.isActive() );
    return c;
  }

  @Override
  public Collection getConnectionInfos() { return new ArrayList( connInfos.values() ); }

  /** The route end of a parameter: its box, or the box of its function block. */
  @Override
  public RouteEnd getRouteEnd( Parameter endParameter, SfdEditor sfdEditor )
  {
    UserGraphicPoint pt = getPoint( endParameter );
    if ( pt == null && endParameter.group != null )
    {
      UserGraphicPoint bp = getBlockPoint( endParameter.group );
      return bp == null ? null : endParameter.group.setPlacementRoute( endParameter, bp );
    }
    return pt == null ? null : new RouteEnd( pt, endParameter.info.rotation, endParameter.info.direction );
  }

// ------------------------ Text UserGraphics ------------------------

  @Override
  public TextGraphic addText( UserGraphicPoint point, String text, Font font, PaletteColor color, int fillMode )
  {
    UserNote n = new UserNote( this, point, text, font, color, fillMode );
    notes.add( n );
    changed();
    return n;
  }

  @Override
  public void removeText( TextGraphic text )
  {
    if ( notes.remove( text ) ) changed();
  }

  @Override
  public TextGraphic updateText( TextGraphic origGraphic, String newText, Font font, PaletteColor color, int fillMode )
  {
    UserNote n = new UserNote( this, origGraphic.getPoint(), newText, font, color, fillMode );
    replaceNote( origGraphic, n );
    return n;
  }

  @Override
  public TextGraphic moveText( TextGraphic origGraphic, UserGraphicPoint point )
  {
    UserNote n = new UserNote( this, point, origGraphic.getName2(), origGraphic.getFont(),
      origGraphic.getStyle(), origGraphic.getSize() );
    replaceNote( origGraphic, n );
    return n;
  }

  private void replaceNote( TextGraphic orig, UserNote n )
  {
    int i = notes.indexOf( orig );
    if ( i >= 0 ) notes.set( i, n ); else notes.add( n );
    changed();
  }

  @Override
  public TextGraphic addStyledText( UserGraphicPoint point, String text, Font font, PaletteColor color, int fillMode )
  {
    return addText( point, text, font, color, fillMode );
  }

  @Override
  public TextGraphic createNote( UserGraphicPoint point, String text, Font font, PaletteColor color, int panelLink )
  {
    return new UserNote( this, point, text, font, color, panelLink );
  }

  /** Throws when the note would not fit in the device's user data storage. */
  @Override
  public void setNoteText( String text )
  {
    int size = owner == null ? 0 : owner.getMemorySize();
    if ( size > 0 && text != null )
    {
      ExportBuffer b = new ExportBuffer( 4 * text.length() + 16 );
      b.writeString( text );
      if ( getUsedBytes() + b.pos > size )
        throw new IllegalArgumentException( "note too long: " + ( getUsedBytes() + b.pos ) + " > " + size + " bytes" );
    }
  }

  @Override
  public Collection getTextGraphics() { return new ArrayList( notes ); }

// ------------------------ view settings ------------------------

  @Override
  public float getZoomLevel() { return doc.zoom; }

  @Override
  public Point2D getOrigin() { return doc.origin; }

  @Override
  public double getRotation() { return rotation; }

  @Override
  public float getMinZoom() { return minZoom; }

  @Override
  public float getMaxZoom() { return maxZoom; }

  @Override
  public double scaleValue( double userUnits ) { return userUnits * getScale(); }

  @Override
  public URL getSourceUrl() { return doc.border; }

  @Override
  public double getGrid() { return doc.grid; }

  @Override
  public boolean isModified() { return modified; }

  @Override
  public void markChanged() { modified = true; }

  @Override
  public int getPageCount() { return pageCount; }

  @Override
  public void load( URL sourceUrl, float zoom, Point2D origin, double rotation, float minZoom, float maxZoom, int pageCount )
  {
    doc.border = sourceUrl;
    doc.zoom = zoom;
    doc.origin = origin == null ? defaultOrigin : origin;
    this.rotation = rotation;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pageCount = pageCount;
    changed();
  }

  @Override
  public String getPageName( int index )
  {
    return index >= 0 && index < pageNames.size() ? (String)pageNames.get( index ) : null;
  }

  @Override
  public void setPageNames( List pageNames )
  {
    this.pageNames.clear();
    if ( pageNames != null ) this.pageNames.addAll( pageNames );
    changed();
  }

  @Override
  public int getPageIndex() { return pageIndex; }

  @Override
  public Collection getSelection() { return selection; }

  @Override
  public Collection getHiddenItems() { return hiddenItems; }

// ------------------------ panel tiles and pages ------------------------

  @Override
  public PanelTileD addTile( int column, int row, int columns, int rows, int fontSize, int foreground, int background, int borderWidth, int padding, int displayMode )
  {
    return addTile( column, row, columns, rows, fontSize, foreground, background, borderWidth, padding, displayMode, null );
  }

  /** The ten values in PanelTile's order: type, page, x, y, renderer, parmId, destination, password, aux type, aux id. */
  @Override
  public PanelTileD addTile( int column, int row, int columns, int rows, int fontSize, int foreground, int background, int borderWidth, int padding, int displayMode, byte[] data )
  {
    PanelTile t;
    try
    {
      t = new PanelTile( this, column, row, columns, rows, fontSize, foreground, background, borderWidth, padding, displayMode, data );
    }
    catch ( Exception ex )
    {
      throw new IllegalArgumentException( ex.getMessage(), ex );
    }
    tiles.add( t );
    changed();
    return t;
  }

  @Override
  public PanelTileD copyTile( PanelTileD o )
  {
    byte[] d = o.getData();
    return addTile( o.getType(), o.getIndex(), o.getX(), o.getY(), o.getRenderer(), o.getParmId(), o.getDestination(),
      o.getPassword(), o.getAuxType(), o.getAuxId(), d == null ? null : d.clone() );
  }

  @Override
  public void removeTile( PanelTileD tile )
  {
    if ( tiles.remove( tile ) ) changed();
  }

  @Override
  public void addObject( int type, int page, int x, int y, int fillMode, int parmId, int destination, int color, int auxType, int auxId )
  {
    addTile( type, page, x, y, fillMode, parmId, destination, color, auxType, auxId );
  }

  /** The user data stays in memory: the tree gives no layout for the device's user area. */
  @Override
  public void commit()
  {
    fireEvent( new DeviceEvent( this, 8 ) );
  }

  @Override
  public double getLoad() { return getUsage(); }

  @Override
  public double getUsage()
  {
    int size = owner == null ? 0 : owner.getMemorySize();
    return size > 0 ? Math.min( 1.0, getUsedBytes() / (double)size ) : 0.0;
  }

  @Override
  public DeviceEntry getDeviceEntry( int index, String name )
  {
    return new PanelPageName( this, index, name );
  }

  @Override
  public Collection getTiles() { return new ArrayList( tiles ); }

  @Override
  public Collection getLinkEntries() { return new ArrayList( pageEntries.values() ); }

  @Override
  public void addDeviceEntry( DeviceEntry entry )
  {
    pageEntries.put( Integer.valueOf( entry.getIndex() ), entry );
    changed();
  }

  @Override
  public void removeEntry( DeviceEntry entry )
  {
    if ( pageEntries.values().remove( entry ) ) changed();
  }

  @Override
  public void clear( int mask )
  {
    for ( Iterator i = params.values().iterator(); i.hasNext(); )
    {
      UserParameter up = (UserParameter)i.next();
      if ( ( mask & 0x01 ) != 0 ) up.clearPlacement();
      if ( ( mask & 0x20 ) != 0 ) up.name = null;
      if ( ( mask & 0x40 ) != 0 ) { up.units = null; up.scaler = Double.NaN; up.format = null; }
      if ( ( mask & 0x80 ) != 0 ) up.enumerations = null;
      if ( unused( up ) ) i.remove();
    }
    for ( Iterator i = blocks.values().iterator(); i.hasNext(); )
    {
      UserFb u = (UserFb)i.next();
      if ( ( mask & 0x02 ) != 0 ) { u.location = null; u.orientation = DEFAULT_ORIENTATION; }
      if ( ( mask & 0x10 ) != 0 ) u.name = null;
      if ( u.isEmpty() ) i.remove();
    }
    if ( ( mask & 0x04 ) != 0 ) notes.clear();
    if ( ( mask & 0x08 ) != 0 ) doc = new UserDocument( this );
    if ( ( mask & 0x100 ) != 0 ) { tiles.clear(); pageEntries.clear(); }
    changed();
  }

  @Override
  public String dump()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "user data of " ).append( getLabel() ).append( ": " ).append( getUsedBytes() ).append( " bytes\n" );
    if ( !doc.isDefault() ) { doc.appendDescription( sb ); sb.append( '\n' ); }
    for ( Iterator i = params.values().iterator(); i.hasNext(); ) { ( (UserParameter)i.next() ).appendDescription( sb ); sb.append( '\n' ); }
    for ( Iterator i = blocks.values().iterator(); i.hasNext(); ) { ( (UserFb)i.next() ).appendDescription( sb ); sb.append( '\n' ); }
    for ( Iterator i = connInfos.values().iterator(); i.hasNext(); ) sb.append( i.next() ).append( '\n' );
    for ( Iterator i = notes.iterator(); i.hasNext(); ) { ( (UserNote)i.next() ).appendDescription( sb ); sb.append( '\n' ); }
    for ( Iterator i = pageEntries.values().iterator(); i.hasNext(); ) sb.append( i.next() ).append( '\n' );
    for ( Iterator i = tiles.iterator(); i.hasNext(); ) { ( (PanelTile)i.next() ).describeTo( sb ); sb.append( '\n' ); }
    return sb.toString();
  }

// ------------------------ border ------------------------

  @Override
  public String getAttributeValue( int index )
  {
    return index >= 0 && index < doc.attributes.length ? doc.attributes[index] : null;
  }

  @Override
  public void setAttributes( List attributes )
  {
    java.util.Arrays.fill( doc.attributes, null );
    for ( Iterator i = attributes.iterator(); i.hasNext(); )
    {
      UserAttribute a = (UserAttribute)i.next();
      if ( a.index >= 0 && a.index < doc.attributes.length ) doc.attributes[a.index] = a.getValue();
    }
    changed();
  }

  @Override
  public float getLabelScale() { return doc.labelScale; }

  @Override
  public float getSplitScale() { return doc.splitScale; }

  @Override
  public boolean hasTitleBox() { return doc.titleBox > 0; }

  @Override
  public int getTitleBox() { return doc.titleBox; }

  @Override
  public void setBorder( URL borderUrl, float zoom, Point2D origin, double gridSpacing, float labelScale, float splitScale, int titleBox )
  {
    doc.border = borderUrl;
    doc.zoom = zoom;
    doc.origin = origin == null ? defaultOrigin : origin;
    doc.grid = gridSpacing;
    doc.labelScale = labelScale;
    doc.splitScale = splitScale;
    doc.titleBox = Math.max( 0, titleBox );
    changed();
  }
}
