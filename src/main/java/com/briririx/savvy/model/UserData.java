package com.briririx.savvy.model;

import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.ui.PaletteColor;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 
 * <p>Holds the data and settings of a device that are specific to a particular
 * application: parameter values and display formats, function blocks,
 * connections, texts, tiles and the graphic display settings.
 * 
 */
public interface UserData
  extends EventSource
{
  /**
   * A tile placed on a panel grid, addressed by column and row, that can be bound to a parameter
   * and carry raw data bytes.
   */
  interface PanelTileD
    extends DeviceRef
  {
    /** Tile type (low nibble: parameter, graphic, link, background...; bit 4: has aux data). */
    int getType();

    int getX();

    int getY();

    /**
     * Moves the tile to a page and grid cell together so a tile is never left half moved.
     */
    void setPosition( int page, int x, int y ) throws Exception;

    int getParmId();

    /** The linked page (links) or the packed width/height (backgrounds). */
    int getDestination();

    void setDestination( int destination ) throws Exception;

    /** The page the tile is on: the link of a tile type that stores no destination (3, 8). */
    int getLink();

    /** The page that a tile type storing a destination (2, 4, 9, 10) links to. */
    int getSecondaryLink();

    int getAuxType();

    int getAuxId();

    int getRenderer();

    int getPassword();

    boolean usesParameter( Parameter param );

    boolean isBackground();

    /**
     * Tests whether the given grid cell lies inside this tile's area (backgrounds only).
     */
    boolean containsPoint( int x, int y );

    byte[] getData();

    void setData( byte[] data );
  }

  /**
   * Eight fixed orientation constants with the codes 0 to 7, shared by every implementation.
   */
  static final GraphicOrientation ORIENTATION_0 = new GraphicOrientation( 0 );

  /** The orientation a placement gets unless the user turns it (UserParameter/UserNote write only other ones). */
  static final GraphicOrientation DEFAULT_ORIENTATION = ORIENTATION_0;

  static final GraphicOrientation ORIENTATION_1 = new GraphicOrientation( 1 );

  static final GraphicOrientation ORIENTATION_2 = new GraphicOrientation( 2 );

  static final GraphicOrientation ORIENTATION_3 = new GraphicOrientation( 3 );

  static final GraphicOrientation ORIENTATION_4 = new GraphicOrientation( 4 );

  static final GraphicOrientation ORIENTATION_5 = new GraphicOrientation( 5 );

  static final GraphicOrientation ORIENTATION_6 = new GraphicOrientation( 6 );

  static final GraphicOrientation ORIENTATION_7 = new GraphicOrientation( 7 );

  Device getDevice();

  void writeXml( PrintWriter out );

  /**
   * The version is the file format version of the XML being read, so older layouts can be handled;
   * a bad source URL in the data surfaces as one of the declared exceptions.
   */
  void readXml( Element node, int version, ProgressListener prog )
    throws MalformedURLException, URISyntaxException;

  void reset();
  void setDepth(int depth);

  /**
   * Takes over the settings of another UserData into this one.
   */
  void copyFrom( UserData source );

  void setTitle( String value );

  String getTitle();

  String getSubtitle();

  double getScale();

  void clearCache();

  /** The number of bytes of device storage that this data takes. */
  int getUsedBytes();

// ------------------------ Connections (by ConnKey) ------------------------

  Collection getItemsFor( int linkIndex );

// ------------------------ Parameters (by Parameter) ------------------------

  boolean hasValue( Parameter param );

  String getUnits( Parameter param );

  /**
   * Stores the user's units text for the parameter; getScaler and formatValue give the user's
   * scaling of the same parameter.
   */
  void setUnits( Parameter param, String strValue );

  String getLabel( Parameter param );

  /** The user's label for the parameter (null: none); getLabel reads it back. */
  void setLabel( Parameter param, String label );

  double getScaler( Parameter param );

  java.text.DecimalFormat getFormat( Parameter param );

  /**
   * Stores the text, its numeric value and the format used, so display and value stay consistent.
   */
  void setFormatted( Parameter param, String strValue, double value, DecimalFormat format );

  String formatValue( Parameter param, double value );

  double parseValue( Parameter param, String text );

  Map getOptions( Parameter param );

  void setOptions( Parameter p, Map options );

  UserGraphicPoint getPoint( Parameter param );

  GraphicOrientation getOrientation( Parameter param );

  void setPlacement( Parameter param, UserGraphicPoint point, GraphicOrientation orientation );

  /**
   * The overload without showGrid leaves the grid setting to the implementation.
   */
  void setRange(Parameter param, double sizeW, double sizeH, int showGraphic );

  void setRange(Parameter param, double sizeW, double sizeH, int showGraphic, boolean showGrid );

  byte[] getRawBytes( Parameter param );

  void setRawBytes( Parameter param, byte[] newBytes );

  /**
   * Attaches an item parameter below a parent at the given point; exportParam decides whether the
   * item is exported.
   */
  void link( Parameter parent, Parameter item, UserGraphicPoint point, boolean exportParam );

  Collection getBlockGraphics( int pageFilter, boolean forApplication );

// ------------------------ FunctionBlocks (by FunctionBlock) ------------------------

  boolean isBlockVisible( FunctionBlock block );

  boolean isBlockCollapsed( FunctionBlock block );
  
  void removeBlock( FunctionBlock block );

  String getBlockLabel( FunctionBlock block );

  void setBlockLabel( FunctionBlock block, String label );

  /** Stores names for the values of a parameter (Double value to String name); its labelFor reads them. */
  void setIndexNames( Parameter param, HashMap names );

  boolean isBlockLabelSuppressed( FunctionBlock block );

  UserGraphicPoint getBlockPoint( FunctionBlock block );

  GraphicOrientation getBlockOrientation( FunctionBlock block );

  /**
   * The overload without display settings leaves the block's existing options to the
   * implementation.
   */
  void setBlockPlacement( FunctionBlock block, UserGraphicPoint point, boolean locked, GraphicOrientation orientation );
  
  void setBlockPlacement( FunctionBlock block, UserGraphicPoint point, boolean locked, GraphicOrientation orientation, Map displaySettings );

  /** Places the graphic of a newly added block at the point, compact or full size. */
  void addBlockGraphic( FunctionBlock block, UserGraphicPoint point, boolean compact, GraphicOrientation orientation );

  void setBlockRange(FunctionBlock block, double sizeW, double sizeH, int showGraphic );

  void setBlockRange(FunctionBlock block, double sizeW, double sizeH, int showGraphic, boolean showGrid );

  Map getBlockOptions( FunctionBlock block );

  void setBlockOptions( FunctionBlock block, Map displaySettings );

  void linkBlocks( FunctionBlock parent, FunctionBlock item, UserGraphicPoint point, boolean locked );

  Collection getParameterGraphics( int pageFilter );

// ------------------------ Connections (by Connection) ------------------------

  boolean isConnectionVisible( Connection conn );

  boolean isConnectionSelected( Connection conn );

  void removeConnection( Connection conn );

  void addConnKey( ConnKey conn );

  void clearConnections();

  /** A stored connection's route or split flag changed: mark the data changed and tell listeners. */
  default void updateConnection( ConnectionInfo connInfo ) {
    markChanged();
    fireEvent( new DeviceEvent( this, 8 ) );
  }

  ConnectionInfo getConnectionInfo( Connection conn );

  void addConnectionInfo( ConnectionInfo connInfo );

  void removeConnKey( ConnKey conn );
  
// ------------------------ ConnectionInfos ------------------------

  boolean hasConnectionInfo( ConnectionInfo connInfo );

  ConnectionInfo findConnectionInfo( Connection conn );

  ConnectionInfo getConnectionInfo( Parameter param, int whichLink );

  ConnectionInfo getFirstConnectionInfo( Parameter param );
  
  /**
   * The lookup map translates parameters of the source into parameters of this data, for copying
   * between devices.
   */
  ConnectionInfo copyConnectionInfo( ConnectionInfo newConnInfo, HashMap paramLookup );

  Collection getConnectionInfos();

// ------------------------ Text UserGraphics ------------------------

  TextGraphic addText( UserGraphicPoint point, String text, Font font, PaletteColor color, int fillMode );

  void removeText( TextGraphic text );

  TextGraphic updateText( TextGraphic origGraphic, String newText, Font font, PaletteColor color, int fillMode );

  TextGraphic moveText( TextGraphic origGraphic, UserGraphicPoint point );

  TextGraphic addStyledText( UserGraphicPoint point, String text, Font font, PaletteColor color, int fillMode );

  /** A note graphic not yet added to the data (UserNoteEditor fills its fields from it; addText stores it). */
  TextGraphic createNote( UserGraphicPoint point, String text, Font font, PaletteColor color, int panelLink );

  /** Takes the text being typed into a note; throws where it doesn't fit the data's storage. */
  void setNoteText( String text );

  /** The text graphics of all pages (TextGraphic entries). */
  Collection getTextGraphics();

  /** Moves a placed block to (x, y) on a page, keeping its lock and orientation. */
  /** A connection was executed (its value moved): the views of this data are told. */
  default void connectionExecuted( Connection conn ) { notifyChanged(); }

  default void moveBlock( FunctionBlock block, double x, double y, int page ) {
    setBlockPlacement( block, new UserGraphicPoint( x, y, page ), isBlockLabelSuppressed( block ), getBlockOrientation( block ) );
  }

  /** Places a block at a point, on the nearest grid point if snap is set, keeping its lock. */
  default void placeBlock( FunctionBlock block, UserGraphicPoint point, boolean snap, GraphicOrientation orientation ) {
    UserGraphicPoint p = snap ? new UserGraphicPoint( snapToGrid( point.x ), snapToGrid( point.y ), point.page ) : point;
    setBlockPlacement( block, p, isBlockLabelSuppressed( block ), orientation );
  }

  /** Moves a placed parameter box to (x, y) on a page, keeping its orientation. */
  default void moveParameter( Parameter param, double x, double y, int page ) {
    setPlacement( param, new UserGraphicPoint( x, y, page ), getOrientation( param ) );
  }

// ------------------------ view settings ------------------------

   float getZoomLevel();

   Point2D getOrigin();

   double getRotation();

   float getMinZoom();

   float getMaxZoom();

   double scaleValue( double userUnits );

   URL getSourceUrl();

   /** Grid spacing of the SFD pages, in user units (BorderDialog edits it). */
   double getGrid();

   /** The nearest grid line to v; with no grid (spacing 0 or less) v itself. */
   default double snapToGrid( double v ) {
     double grid = getGrid();
     return grid > 0 ? Math.round( v / grid ) * grid : v;
   }

   boolean isModified();

   /** Marks the data as modified (isModified() then answers true) after an edit such as a pasted note. */
   void markChanged();

   /** Reads the user data from its export element (clientVersion: the version of the writer). */
   void readData(Element element, int clientVersion, ProgressListener listener) throws Exception;

   /** Writes the user data as its export element. */
   void writeData(PrintWriter out) throws Exception;

   /** Copies the user data of a block (label, placement, options) to its copy. */
   void copyBlock(FunctionBlock from, FunctionBlock to, UserGraphicPoint point, boolean sameDevice);

   /** Copies the user data of a parameter (label, value names, rescale) to its copy. */
   void copyParameter(Parameter from, Parameter to, UserGraphicPoint point, boolean sameDevice);

   /** Whether a label is stored for the block. */
   boolean hasLabels(FunctionBlock block);

   /** Whether a label is stored for the parameter. */
   boolean hasLabels(Parameter param);

   int getPageCount();

   /**
    * Sets all view settings and the page count in one call, as when a source document is loaded.
    */
   void load( URL sourceUrl, float zoom, Point2D origin, double rotation, float minZoom, float maxZoom, int pageCount );
   
   String getPageName( int index );

   void setPageNames(List pageNames);

   int getPageIndex();

   Collection getSelection();

   Collection getHiddenItems();

   /**
    * The second form also takes the tile's initial data bytes; the first leaves the data to the
    * implementation.
    */
   PanelTileD addTile( int column, int row, int columns, int rows, int fontSize, int foreground, int background, int borderWidth, int padding, int displayMode );
   PanelTileD addTile( int column, int row, int columns, int rows, int fontSize, int foreground, int background, int borderWidth, int padding, int displayMode, byte[] data );

   PanelTileD copyTile( PanelTileD otherTile );

   void removeTile( PanelTileD tile );

  /**
   * Writes the changed user data (tiles, pages) back to the device.
   */
   void commit();

  /**
   * The share of the device's user data space in use (0.0 to 1.0); panel dialogs store a new tile
   * on the device of the panel with the lowest load.
   */
   double getLoad();

   /** A link entry for a panel tile index and page name (PanelData adds it with addDeviceEntry). */
   DeviceEntry getDeviceEntry( int index, String name );

   /** The operator panel tiles stored in this data (PanelTileD). */
   Collection getTiles();

   /** The panel link entries stored in this data (DeviceEntry). */
   Collection getLinkEntries();

   void addDeviceEntry( DeviceEntry entry );

   /** Removes a panel page entry (DeletePanelPageMenuItem). */
   void removeEntry( DeviceEntry entry );

  /**
   * Clears the user data sections named by the bits of mask: 1 device graphics, 2 FBE graphics,
   * 4 notes, 8 border, 0x10 FB renames, 0x20 parameter renames, 0x40 rescales, 0x80 enumerations,
   * 0x100 operator panel data (0x1ff: all; DeviceClearTask, Device.reset).
   */
   void clear( int mask );

   /** A readable dump of the stored user data (DumpUserDataMenuItem shows it). */
   String dump();

   /** Fraction of the device's user data storage in use, 0 to 1 (CreateBackgroundDialog picks the emptiest device). */
   double getUsage();

  /**
   * Stores one tile record: type (11 = background), page, x, y, fill mode, parameter id, packed
   * size (destination), color code, aux type, aux id (CreateBackgroundDialog).
   */
   void addObject( int type, int page, int x, int y, int fillMode, int parmId, int destination, int color, int auxType, int auxId );

   /** Value of the border attribute at index i (the border DVG's i-th name), or null. */
   String getAttributeValue( int index );

   /** Replaces the border attributes (a list of UserAttribute: index, name, value). */
   void setAttributes( List attributes );

// ------------------------ border (BorderDialog) ------------------------
   // The border drawing is getSourceUrl(), its zoom getZoomLevel(), its grid getGrid().

   float getLabelScale();

   float getSplitScale();

   boolean hasTitleBox();

   int getTitleBox();

  /**
   * Sets the sheet border: its drawing, zoom, origin, grid spacing, label and split scales and
   * title box id (0 or less: none).
   */
   void setBorder( URL borderUrl, float zoom, Point2D origin, double gridSpacing, float labelScale, float splitScale, int titleBox );

  /**
   * Resolves the route end of a parameter in the context of the given editor.
   */
  RouteEnd getRouteEnd( Parameter endParameter, SfdEditor sfdEditor );
}
