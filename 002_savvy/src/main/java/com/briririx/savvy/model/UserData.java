package com.briririx.savvy.model;

import com.briririx.savvy.ui.ColorPicker;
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
 * User data for a device's display. Holds overrides for parameter labels,
 * formats, ranges and enumerations, together with the folders, function
 * blocks, connections, notes and panel tiles of the display.
 */
public interface UserData extends ListenerRegistry {
  
  /**
   * Shared display modes 0 to 7.
   */
  public static final DisplayMode MODE_0 = new DisplayMode(0);
  public static final DisplayMode MODE_1 = new DisplayMode(1);
  public static final DisplayMode MODE_2 = new DisplayMode(2);
  public static final DisplayMode MODE_3 = new DisplayMode(3);
  public static final DisplayMode MODE_4 = new DisplayMode(4);
  public static final DisplayMode MODE_5 = new DisplayMode(5);
  public static final DisplayMode MODE_6 = new DisplayMode(6);
  public static final DisplayMode MODE_7 = new DisplayMode(7);
  
  /** Returns a reference to the device of which this is the user data. */
  public Device getDevice();

  /** Writes the XML representation of this object, given a print writer. */
  public void writeXml(PrintWriter pw);

  /**
   * Creates state from a DOM element given by the parser.
   * 
   * @param element
   *          an Element
   * @param currentPage 
   *          the page to select after importing
   * @param pl
   *          receives warnings and errors
   */
  public void importXml(Element element, int currentPage, ProgressListener pl) throws MalformedURLException, URISyntaxException;

  /**
   * Resets this state to its defaults.
   */
  public void clear();

  /**
   * Sets the mode for this display.
   * 
   * @param mode
   *          a new mode
   */
  public void setMode(int mode);

  /**
   * Loads the given display, like firing a revert.
   * 
   * @param baseDisplay
   *          the displays we want to revert to
   */
  public void copyFrom(UserData baseDisplay);

  /**
   * Sets the display name.
   * 
   * @param string
   *          the new name
   */
  public void setName(String string);

  /** Returns the display name. */
  public String getName();

  /** Returns the display description. */
  public String getDescription();
  
  /** Returns the scale setting of the chart. */
  public double getScale();
  
  /**
   * Rereads any information that depends on the device, such as the
   * resolved parameters.
   */
  public void refresh();
  
  /**
   * Reloads this data from its source.
   * 
   * @throws MalformedURLException if the URL for the display file is invalid
   */
  public void reload() throws MalformedURLException;
  
  /** Returns a collection of <code>Parameter</code>s in this display. */
  public Collection getItems();
  
  /**
   * Determines whether an item exists in this display.
   * 
   * @param parameter
   *          the item we're interested in
   * @return true if it exists
   */
  public boolean hasParameter(Parameter parameter);

  /**
   * Returns the label associated with a parameter.
   * 
   * @param parameter
   *          a parameter
   * @return the label of the parameter
   */
  public String getParameterLabel(Parameter parameter);

  /** Renames a parameter. */
  public void setParameterLabel(Parameter parameter, String label);

  /**
   * Returns the comment associated with a parameter.
   * 
   * @param parameter
   *          a parameter
   * @return the comment of the parameter
   */
  public String getParameterComment(Parameter parameter);

  /**
   * Returns the scale associated with a parameter.
   * 
   * @param parameter
   *          a parameter
   * @return the scale
   */
  public double getParameterScale(Parameter parameter);

  /**
   * Gets a <code>DecimalFormat</code> instance for a parameter.
   * @return the format
   */
  public DecimalFormat getFormat(Parameter parameter);

  /**
   * Sets the format of a parameter.
   * 
   * @param parameter
   *          the parameter to be reformatted
   */
  public void setFormat(Parameter parameter, String string, double doubleValue, DecimalFormat value);

  /** Formats a value of a parameter. */
  public String formatValue(Parameter parameter, double value);

  /**
   * Parses a displayed string value of a parameter to a double.
   * @param parameter
   *          the parameter this text contains a value for
   * @param text
   *          the text to parse
   * @return the value the text represents
   */
  public double parseValue(Parameter parameter, String text);

  /**
   * Returns a map of user-defined enumeration values for the specified
   * parameter.
   * 
   * @param parameter
   *          a parameter
   * @return a map containing enumerations for that parameter
   */
  public Map getEnumerations(Parameter parameter);

  /**
   * Sets user-defined enumeration values for the specified
   * parameter.
   * 
   * @param parameter
   *          a parameter
   * @param enums
   *          a map containing enumerations for that parameter
   */
  public void setEnumerations(Parameter parameter, Map enums);

  /**
   * Gets the folder or tab to which a parameter's been assigned.
   */
  public Folder getFolder(Parameter parameter);
  
  /**
   * Gets the display mode of a parameter.
   */
  public DisplayMode getDisplayMode(Parameter parameter);

  /**
   * Sets a parameter's folder and display mode.
   * @param parameter
   *          the parameter to set
   * @param folder
   *          the folder to have it be a part of
   * @param mode
   *          the display mode
   */
  public void setPlacement(Parameter parameter, Folder folder, DisplayMode mode);

  /**
   * Sets a parameter's range.
   * @param parameter
   *          the parameter we're concerned about
   * @param minValue
   *          its new minimum value
   * @param maxValue
   *          its new maximum value
   * @param initialStage
   *          its initial stage
   */
  public void setRange(Parameter parameter, double minValue, double maxValue, int initialStage);
  
  
  /**
   * Sets a parameter's range.
   * 
   * @param parameter
   * @param minValue
   * @param maxValue
   * @param initialStage
   * @param status
   */
  public void setRange(Parameter parameter, double minValue, double maxValue, int initialStage, boolean status);

  /**
   * Adds a link association between two parameters.
  
   * @param src
   *          the source <code>Parameter</code> object
   * @param tgt
   *          the target <code>Parameter</code> object
   * @param folder
   *          the folder of the link
   * @param selected
   */
  public void linkParameters(Parameter src, Parameter tgt, Folder folder, boolean selected);
  
  /** 
   * Returns the collection of parameters in this user data.
   */
  public Collection getParameters();

  /** 
   * Determines if this display contains a function block.
   * 
   * @param block
   *          a function block
   * @return true if present
   */
  public boolean hasBlock(FunctionBlock block);
  
  /** 
   * Removes a function block from this display.
   * 
   * @param block
   *          the block to remove
   */
  public void removeBlock(FunctionBlock block);
  
  /** 
   * Returns the comment for the specified function block.
   * 
   * @param block
   *          a function block
   * @return its comment
   */
  public String getBlockComment(FunctionBlock block);

  /**
   * Sets a new comment for a function block.
   * 
   * @param block
   *          the block
   * @param comment
   *          a new comment
   */
  public void setBlockComment(FunctionBlock block, String comment);

  /**
   * Gets the folder or tab to which this function block has been assigned.
   * @param block
   *          the block
   * @return the folder
   */
  public Folder getBlockFolder(FunctionBlock block);

  /**
   * Gets the mode in which this function block will be displayed.
   * @param block
   *          the block
   * @return the mode this block should be displayed in
   */
  public DisplayMode getBlockMode(FunctionBlock block);
  
  /**
   * Sets a function block's placement (folder and display mode).
   * 
   * @param block
   *          the function block
   * @param folder
   *          the folder into which the block should be assigned
   * @param mode
   *          the display mode
   */
  public void setBlockPlacement(FunctionBlock block, Folder folder, DisplayMode mode);
  
  /**
   * Sets the range of a function block.
   * 
   * @param block
   *          the block
   * @param minValue
   *          the minimum value
   * @param maxValue
   *          the maximum value
   * @param initialStage
   *          the initial stage
   */
  public void setBlockRange(FunctionBlock block, double minValue, double maxValue, int initialStage);
  
  /**
   * Sets the range of a function block.
   * @param block
   *        The function block
   * @param minValue
   * @param maxValue
   * @param initialStage
   * @param status
   */
  public void setBlockRange(FunctionBlock block, double minValue, double maxValue, int initialStage, boolean status);
  
  /**
   * Links two function blocks.
   * 
   * @param blockA
   * 					one function block
   * @param blockB
   * 					another function block
   * @param folder
   * 					the folder of the link
   * @param selected
   */
  public void linkBlocks(FunctionBlock blockA, FunctionBlock blockB, Folder folder, boolean selected);
  
  /** 
   * Returns the function blocks of this display.
   */
  public Collection getBlocks();
  
  /**
   * Determines if the display contains a particular connection.
   * @param connection 
   * @return true if it's present in the display.
   */
  public boolean hasConnection(Connection connection);
  
  /** Returns true if a connection is marked. */
  public boolean isConnectionMarked(Connection connection);
  
  /**
   * Adds a connection to the collection of connections.
   * 
   * @param connection the new connection
   */
  public void addConnection(Connection connection);

  /**
   * Adds a marker.
   * 
   * @param marker the new marker
   */
  public void addMarker(Marker marker);
  
  /** Removes all connections from this display. */
  public void clearConnections();
  
  /**
   * Finds the <code>Anchor</code> object on the start of this <code>Connection</code>.
   * 
   * @param connection the connection whose anchor you want
   * @return the start anchor
   */
  public Anchor getStartAnchor(Connection connection);
  
  /**
   * Adds an anchor to the collection of anchors.
   * 
   * @param anchor the new anchor
   */
  public void addAnchor(Anchor anchor);

  /**
   * Removes a connection from the collection of connections.
   * 
   * @param connection the connection
   */
  public void removeConnection(Connection connection);
  
  /** 
   * Finds the <code>Anchor</code> object on the end of this <code>Connection</code>.
   * 
   * @param connection the connection whose anchor you want
   * @return the end anchor
   */
  public Anchor getEndAnchor(Connection connection);

  /**
   * Determines whether an anchor is used in a link.
   * @param anchor an anchor
   * @return true if it is linked with another anchor
   */
  public boolean isAnchorLinked(Anchor anchor);

  /**
   * Finds the <code>Anchor</code> object for a parameter's position.
   * @param param the parameter you are looking for
   * @param dx the x measure of the anchor you're looking for
   */
  public Anchor findAnchor(Parameter param, int dx);

  /**
   * Finds the <code>Anchor</code> object for a parameter.
   * @param param the parameter you are looking for
   * @return the anchor
   */
  public Anchor getAnchorFor(Parameter param);

  /**
   * Copies an anchor.
   * @param anchor
   *        the anchor to be copied
   * @param parameterMap
   *        the map to consult to find the destination parameter for the copy; keys
   *        are old parameters, values are new parameters
   */
  public Anchor copyAnchor(Anchor anchor, HashMap parameterMap);

  /**
   * Returns the <code>Connection</code>s defined on this user data.
   */
  public Collection getConnections();

  /** Creates a new note with the specified text, font and color. */
  public UserNote addNote(Folder folder, String text, Font font, ColorPicker color, int x);

  /** Removes the specified note. */
  public void removeNote(UserNote userNote);

  /** Updates the text, font or color of a <code>UserNote</code>. */
  public UserNote updateNote(UserNote note, String text, Font font, ColorPicker color, int blink);

  /** Moves the specified note to another folder. */
  public UserNote moveNote(UserNote note, Folder folder);

  /** Creates a new note with the specified text, font and color. */
  public UserNote addNoteAt(Folder folder, String text, Font font, ColorPicker color, int blink);

  /**
   * Returns the zoom factor to use rendering the chart.
   */
  public float getZoom();

  /**
   * Returns the origin for the panel.
   */
  public Point2D getOrigin();
  
  /**
   * Returns the rotation of the panel background graphic.
   */
  public double getRotation();

  /**
   * Returns opacity of the paper image.
   */
  public float getOpacity();

  /**
   * Applies this display's scaling to a value.
   */
  public double scale(double value);

  /**
   * Returns a line width.
   */
  public float getLineWidth();
  
  /**
   * Returns the URL of a file that contains chart background graphics.
   */
  public URL getUrl();

  /**
   * Returns the number of panel pages.
   */
  public int getPageCount();

  /**
   * Tells whether this display can be edited.
   */
  public boolean isEditable();

  /**
   * Sets the background graphic and its zoom, origin, rotation, opacity and
   * line width, and the page count.
   */
  public void setChartProperties(URL url, float zoom, Point2D origin, double rotation, float opacity, float lineWidth, int pageCount);

  /**
   * Returns the name associated with a panel page.
   */
  public String getPageName(int page);

  /**
   * Renames the panel pages to the specified names.
   */
  public void setPages(List names);

  /**
   * Returns the currently selected panel page.
   */
  public int getCurrentPage();

  /**
   * Returns the panels of this display.
   */
  public Collection getPanels();

  /**
   * Returns the tiles of this display.
   */
  public Collection getTiles();

  /**
   * Adds a new tile to the display.
   */
  public UserData$PanelTileD addTile(int x, int y, int w, int h, int p, int c);

  /**
   * Adds a copy of a tile to the display.
   * @param tile an editing tile
   */
  public UserData$PanelTileD addTile(UserData$PanelTileD tile);

  /**
   * Removes a tile in the display.
   * @param tile an editing tile to remove
   */
  public void removeTile(UserData$PanelTileD tile);

  /**
   * Finds the font color object which represents the given font size and color.
   * @param fontSize
   * 		an integer font size
   * @param fontColor
   * 		a font color
   */
  public FontColor findFontColor(int fontSize, String fontColor);

  /**
   * Adds a new font size and color to the set of font colors contained by this
   * <code>UserData</code>.
   * @param fontColor
   * 		a new <code>FontColor</code>
   */
  public void addFontColor(FontColor fontColor);

  /**
   * Gets the folder to which a parameter has been assigned.
   *
   * @param parameter
   */
  public Folder getParameterFolder(Parameter parameter);

}
