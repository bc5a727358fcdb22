/*
 * Declares the user-editable data attached to a device. This covers per-parameter display settings
 * (value text, format, units, range, options, raw bytes) and matching settings for function
 * blocks. It also covers connections and events, labels and titles, page geometry with image
 * export, and panel tiles and pages. Shared constants supply a default write filter and eight
 * AnnotationType states. Persistence goes through writeTo with a PrintWriter and WriteFilter, and
 * readFrom with an XML element, a version number and an ErrorListener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.model.ColorIndex;
import com.briririx.savvy.ui.ErrorListener;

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

public interface UserData extends ModelObject {

    /**
     * As an interface field this single DefaultWriteFilter is static and final, so every
     * implementation shares it as a ready filter argument for writeTo.
     */
    public static final WriteFilter defaultSink = new DefaultWriteFilter();

    /**
     * STATE_0 to STATE_7 wrap the codes 0 to 7 and are created once, so callers can pass these
     * shared instances wherever an AnnotationType is taken.
     */
    public static final AnnotationType STATE_0 = new AnnotationType(0);
    public static final AnnotationType STATE_1 = new AnnotationType(1);
    public static final AnnotationType STATE_2 = new AnnotationType(2);
    public static final AnnotationType STATE_3 = new AnnotationType(3);
    public static final AnnotationType STATE_4 = new AnnotationType(4);
    public static final AnnotationType STATE_5 = new AnnotationType(5);
    public static final AnnotationType STATE_6 = new AnnotationType(6);
    public static final AnnotationType STATE_7 = new AnnotationType(7);


    public Device getDevice();
    public void writeTo(PrintWriter out, WriteFilter e);
    /**
     * Every caller of readFrom must catch or pass on the two declared URL exceptions.
     */
    public void readFrom(Element elem, int ver, ErrorListener listener)
        throws MalformedURLException, URISyntaxException;
    public void reset();
    public void setSelection(int value);
    public void copyFrom(UserData other, boolean everything);
    public void setName(String name);
    public String getName();
    public String getPath();
    public double getZoom();
    public void refresh();
    /**
     * Collection and Map in this interface are raw types, so callers cast the elements they get
     * back.
     */
    public Collection getPages(int tab);
    public boolean isEnabled(Parameter p);
    public String getValueText(Parameter p);
    public void setValueText(Parameter p, String value);
    public String getUnits(Parameter p);
    public double getValue(Parameter p);
    public DecimalFormat getFormat(Parameter p);
    public void setValue(Parameter p, String text, double value, DecimalFormat format);
    public String formatValue(Parameter p, double value);
    public double parseValue(Parameter p, String value);
    public Map getOptions(Parameter p);
    public void setOptions(Parameter p, Map options);
    public Placement getRange(Parameter p);
    public AnnotationType getState(Parameter p);
    public void setRange(Parameter p, Placement range, AnnotationType state);
    /**
     * setLimitsChecked replaces the int locks value of setLimits with a digit count and a hex
     * flag; setBounds and setBoundsChecked for function blocks have the same shape.
     */
    public void setLimits(Parameter p, double min, double max, int locks);
    public void setLimitsChecked(Parameter p, double lo, double hi, int digits,
        boolean hex);
    public byte[] getRawData(Parameter p);
    public void setRawData(Parameter p, byte[] data);
    public void linkParameters(Parameter source, Parameter dest,
        Placement range, boolean updown);
    public Collection listParameters(int type, boolean hidehidden);

    /**
     * The function-block methods mirror the parameter ones: getRangeOf, getStateOf, getMapOf and
     * setMap match getRange, getState, getOptions and setOptions, and linkItems matches
     * linkParameters.
     */
    public boolean isSelected(FunctionBlock b);
    public boolean isVisible(FunctionBlock b);
    public void toggle(FunctionBlock b);
    public String getLabel(FunctionBlock b);
    public void setLabel(FunctionBlock b, String label);
    public boolean isLocked(FunctionBlock b);
    public Placement getRangeOf(FunctionBlock b);
    public AnnotationType getStateOf(FunctionBlock b);
    public void configure(FunctionBlock b, Placement count,
        boolean disabledval, AnnotationType state);
    public void configureWithOptions(FunctionBlock b, Placement count,
        boolean disabledval, AnnotationType state, Map options);
    public void setBounds(FunctionBlock b, double lower, double upper, int pos);
    public void setBoundsChecked(FunctionBlock b, double lo, double hi, int digits,
        boolean hex);
    public Map getMapOf(FunctionBlock b);
    public void setMap(FunctionBlock b, Map map);
    public void linkItems(FunctionBlock source, FunctionBlock dest,
        Placement range, boolean updown);
    public Collection getItems(int type);
    /**
     * Queries take the general Connection type, while the entries added, removed, found, created
     * or copied are Connection3.
     */
    public boolean isActive(Connection conn);
    public boolean isReady(Connection conn);
    public void activate(Connection conn);
    public void addEvent(Endpoint e);
    public void clearAll();
    public Connection3 getConnection(Connection x);
    public void addConnection(Connection3 conn);
    public void removeEvent(Endpoint e);
    public boolean removeConnection(Connection3 conn);
    public Connection3 findConnection(Connection conn);
    public Connection3 createConnection(Parameter source, int level);
    public Connection3 getConnectionOf(Parameter p);
    public Connection3 copyConnection(Connection3 other, HashMap index);
    public Collection getConnections();
    /**
     * createLabel and createTitle share one signature of position, text, font, color and rotation,
     * which updateLabel also takes apart from position.
     */
    public Note createLabel(Placement pt,
                            String text,
                            Font font,
                            ColorIndex color,
                            int rotation);

    public void addLabel(Note text);
    public Note updateLabel(Note label, String text,
                             Font font,
                             ColorIndex color,
                             int rotation);

    public Note relabel(Note text, Placement currPos);
    public Note createTitle(Placement pt,
                               String text,
                               Font font,
                               ColorIndex color,
                               int rotation);

    /**
     * The geometry getters mix float and double return types.
     */
    public float getWidth();
    public Point2D getOrigin();
    public double getHeight();
    public float getMargin();
    public float getPadding();
    public double scale(double value);
    public URL getUrl();
    public boolean isPrintable();
    public int getCount();
    public void exportImage(URL url, float scale, Point2D offset,
        double defaultScrollX, float wiggleH, float wiggleV,
        int format);
    public String getTitleAt(int sheet);
    public void setItems(List items);
    public int getSize();
    public Collection getTiles();
    public Collection getLayers();
    /**
     * createTileWithData takes the same ten int arguments as createTile plus the byte array d;
     * addTile and removeTile work on the same tile interface.
     */
    public UserData$PanelTileD createTile(int page, int idx, int p, int q, int X, int Y,
        int width, int height, int target, int disp);
    public UserData$PanelTileD createTileWithData(int page, int idx, int p, int q, int X,
        int Y, int width, int height, int target, int disp, byte[] d);
    public UserData$PanelTileD addTile(UserData$PanelTileD tile);
    public void removeTile(UserData$PanelTileD tile);
    public PanelPage createNote(int idx, String name);
    public void addNote(PanelPage page);
    /**
     * createAnchor ties a parameter to a DeviceListView from the canvas package and returns its
     * placement.
     */
    public ParamPlacement createAnchor(Parameter param, DeviceListView canvas);

}
