/*
 * Contract for a device's user data: naming and id, loading from a DOM element and writing out,
 * per-parameter values, formats, ranges and attributes, per-key settings, tiles, text, page
 * geometry and panel tiles. Collections and maps are raw types, so callers cast the elements they
 * read. It also fixes one default theme style and eight shared level styles numbered 0 through 7.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.DrawGroup;
import com.briririx.savvy.ui.DrawingPanel;
import com.briririx.savvy.view.ViewOwner;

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

public interface UserData  extends ModelItem {
	public Device getDevice();

	public void writeTo(PrintWriter ofile, ThemeStyle drawAttributes);

	/**
	 * @param flavor the file flavor code
	 */
	public void load(Element data, int flavor, DrawingPanel drawingPanel) throws MalformedURLException, URISyntaxException;

	public void clear( );

	public void setId( int id );

	/**
	 * Makes this data a copy of another user data.
	 */
	public void copyFrom( UserData defaultData );

	public void setName( String name );

	public String getName( );

	/**
	 * The abstract modifier here and on getScale changes nothing, since every interface method
	 * without a body is already abstract.
	 */
	public abstract String getUnits();


	public abstract double getScale();

	public void reset( );

	// item management

	public Collection getItems(int category);

	// parameters

	public boolean isSet( Parameter param );

	public String getValue( Parameter param );

	/**
	 * String-only form; the five-argument overload below also carries the parsed number and the
	 * DecimalFormat for the parameter.
	 */
	public void setValue( Parameter param, String value );

	public String getText( Parameter param );

	public double getNumber( Parameter param );

	public DecimalFormat getFormat( Parameter param );

	/**
	 * Takes the text and the number separately, so nothing in the signature ties value to
	 * rawValue; format and parse convert between the two forms.
	 */
	public void setValue( Parameter param, String rawValue, double value, DecimalFormat format );

	public String format( Parameter param, double value );

	public double parse( Parameter param, String  value );

	/**
	 * Options pass as a raw Map, so key and value types are unchecked and callers must cast what
	 * they read.
	 */
	public Map getOptions( Parameter param );

	public void setOptions( Parameter param, Map o );

	public Attribute getAttribute( Parameter param );

	public LevelStyle getLevelStyle( Parameter param );

	public void setAttribute( Parameter param, Attribute a, LevelStyle level );

	public void setRange( Parameter param, double minval, double maxval,  int steps );

	public void setRange( Parameter param, double minval, double maxval,  int steps, boolean force );

	public byte[] getBytes( Parameter param );

	public void setBytes( Parameter param, byte[] b );

	public void link( Parameter param1,  Parameter param2, Attribute a, boolean crossLinked );

	public Collection getParameters( int application, boolean all );

	// keys

	public boolean hasKey( DataKey key );

	public boolean isReadOnly( DataKey key );

	public void remove( DataKey key );

	public String getKeyValue( DataKey key );

	public void setKeyValue( DataKey key, String value);

	public boolean isKeyEnabled( DataKey key );

	public Attribute getKeyAttribute( DataKey key );

	public LevelStyle getKeyLevel( DataKey key );

	public void setKeyAttribute( DataKey key, Attribute a, boolean all, LevelStyle level );

	public void setKeyAttribute( DataKey key, Attribute a, boolean all,
			LevelStyle level, Map newOptions );

	/**
	 * Argument order is value, minimum, index, unlike setRange's minimum, maximum, steps; swapping
	 * them still compiles because both take two doubles and then an int.
	 */
	public void setKeyRange( DataKey key, double val, double min, int idx );

	public void setKeyRange( DataKey key, double val, double min, int idx, boolean force );

	public Map getKeyOptions( DataKey key );

	public void setKeyOptions( DataKey key, Map options );

	public void linkKeys( DataKey key1, DataKey key2, Attribute a, boolean crossLinked );

	public Collection getKeys( int category );

	// tiles

	public boolean hasTile( TileKey tile );

	public boolean isTileActive( TileKey key );
	public void removeTile( TileKey tile );

	public void addTile( Tile tile );

	public void refresh( );

	public TileInfo getTile( TileKey prototype );

	public void setTile( TileInfo info );

	public void deleteTile( Tile tile );

	public boolean canDelete( TileInfo info );

	public TileInfo findTile( TileKey prototype );

	public TileInfo getTileFor( Parameter var, int state );

	public TileInfo getTileFor( Parameter var );

	/**
	 * Requires a concrete HashMap rather than any Map for the tile mapping.
	 */
	public TileInfo copyTile( TileInfo original, HashMap tilemap );

	public Collection getEntries( );

	// text

	public TextBlock createText( Attribute attribute, String name, Font font, DrawGroup drawGroup, int type );

	public void addText( TextBlock text );

	public TextBlock updateText( TextBlock old, String name, Font font, DrawGroup drawGroup, int type );

	public TextBlock updateText( TextBlock old, Attribute attr );

	public TextBlock createLabel( Attribute a, String name, Font font, DrawGroup drawGroup, int anchor );

	// pages

	public float getRatio( );

	public Point2D getOrigin( );

	/**
	 * Width is a double, but height, ratio and margin are floats; arithmetic that mixes them
	 * widens the floats to double.
	 */
	public double getWidth( );

	public float getHeight( );

	public float getMargin( );

	public double scale( double coordinate );

	public URL getUrl( );

	public boolean isVisible( );

	public int getPageCount( );

	/**
	 * scale arrives as a float here, although getScale returns a double; ratio and height are
	 * floats to match their getters.
	 */
	public void setPage( URL urlbase,  float ratio, Point2D origin, double width, float height, float scale,
			int pageWidth);

	public String getPageName( int page );

	/**
	 * Loads our list of pages from the given list.
	 * 
	 * @param newPages the list of pages
	 */
	public void setPages( List newPages );

	public int getSize();

	////////////
	// panels
	////////////

	public Collection getTiles( );

	public Collection getPanels();

	/**
	 * The argument order is grid row and column, cell span, x and y, index range, then flags,
	 * group mask and raw data bytes; swapped ints compile silently.
	 */
	public PanelTileD addPanelTile(
			int row,
			int column,
			int widthCells,
			int heightCells,
			int x,
			int y,
			int startIndex,
			int endIndex,
			int flags,
			int groupMask,
			byte[] data);

	/**
	 * Variant with no group mask or data that takes a level before flags, so its ninth argument
	 * means level here but flags in the overload above.
	 */
	public PanelTileD addPanelTile(
			int row,
			int column,
			int widthCells,
			int heightCells,
			int x,
			int y,
			int startIndex,
			int endIndex,
			int level,
			int flags);

	public PanelTileD copyPanelTile(  PanelTileD member );

	public void removePanelTile(  PanelTileD tile );

	public PanelBase createPanel(  int pageCells, String name );

	public void addPanel(  PanelBase panel );

	public ParameterView getParameterView( Parameter param, ViewOwner maint );

	/**
	 * Interface fields are implicitly public static final, so this one instance is shared by every
	 * implementation and caller.
	 */
	public final static ThemeStyle defaultStyle = new DefaultThemeStyle();

	/**
	 * level0 to level7 are each created once with their own number and are shared in the same way.
	 */
	public final static LevelStyle level0 = new LevelStyle( 0 );

	public final static LevelStyle level1 = new LevelStyle( 1 );

	public final static LevelStyle level2 = new LevelStyle( 2 );

	public final static LevelStyle level3 = new LevelStyle( 3 );

	public final static LevelStyle level4 = new LevelStyle( 4 );

	public final static LevelStyle level5 = new LevelStyle( 5 );

	public final static LevelStyle level6 = new LevelStyle( 6 );

	public final static LevelStyle level7 = new LevelStyle( 7 );


    /**
     * A member interface of an interface is implicitly public and static, so this type is visible
     * outside the package even without a modifier.
     */
    interface PanelTileD extends TileBase {
		
	public int getRow( );

	public int getColumn();

	public int getWidthCells();

	/**
	 * Sets the level together with the grid cell; setLevel changes only the level.
	 */
	public void setPosition( int row, int column,  int level);

	public int getHeightCells();

	public int getX( );

	public int getY( );

	public void setLevel( int level );

	public int getStartIndex( );

	public int getEndIndex( );

	public int getLevel( );

	public boolean appliesTo( Parameter param );

	public boolean isLocked( );

	/**
	 * Takes the column first, the reverse of setPosition's row, column order.
	 */
	public boolean contains( int col, int row );

	public byte[] getData();

	public void setData(byte[] newData);

}

}
