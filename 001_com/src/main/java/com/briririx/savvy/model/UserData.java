/*
 * Declares the contract for an editable data set bound to a Device. It covers per-parameter
 * values, text, formats, options, pens and ranges, and the same kinds of settings per function
 * block. It also covers port targets with change listeners, labels and titles, an image layout,
 * and a grid of PanelTileD tiles. Implementations persist themselves through writeTo and rebuild
 * from an XML element through loadFromXml. The eight DisplayMode constants are shared instances
 * built from indices 0 to 7.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.model.NoteColorRegistry;
import com.briririx.savvy.ui.XmlLoadContext;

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

public interface UserData extends ModelItem {
	/**
	 * Being static final interface fields, these eight instances are created once when the
	 * interface is initialised, and every implementation sees the same objects.
	 */
	public static final DisplayMode OPTION_0 = new DisplayMode(0);

	public static final DisplayMode OPTION_1 = new DisplayMode(1);

	public static final DisplayMode OPTION_2 = new DisplayMode(2);

	public static final DisplayMode OPTION_3 = new DisplayMode(3);

	public static final DisplayMode OPTION_4 = new DisplayMode(4);

	public static final DisplayMode OPTION_5 = new DisplayMode(5);

	public static final DisplayMode OPTION_6 = new DisplayMode(6);

	public static final DisplayMode OPTION_7 = new DisplayMode(7);

	public Device getDevice();

	public void writeTo(PrintWriter writer);

	/**
	 * Declares both URL-related checked exceptions, so callers must handle a malformed URL or URI
	 * met while reading the element.
	 */
	public void loadFromXml(Element element, int nullable, XmlLoadContext context)
			throws MalformedURLException, URISyntaxException;

	public void reset();

	public void setLevel(int orig);

	public void copyFrom(UserData other);

	public void setName(String name);

	public String getName();

	public String getLabel();

	public double getScore();

	public void recalculate();

	/**
	 * Like the other Collection and Map members here, this uses raw types, so the compiler does
	 * not check element types and callers must cast.
	 */
	public Collection getItems();

	public boolean isEnabled(Parameter param);

	public String getValueText(Parameter parameter);

	public void setValueText(Parameter parameter, String valueText);

	public String getNote(Parameter parameter);

	public double getValue(Parameter parameter);

	public DecimalFormat getFormat(Parameter parameter);

	/**
	 * Receives a value both as text and as a double, together with a format, in a single call.
	 */
	public void setValue(Parameter parameter, String nullable, double d,
			DecimalFormat nullable2);

	public String formatValue(Parameter parameter, double base);

	public double parseValue(Parameter parameter, String string);

	public Map getOptions(Parameter parameter);

	public void setOptions(Parameter parameter, Map options);

	public NoteHolder getPen(Parameter parameter);

	public DisplayMode getMode(Parameter parameter);

	public void setPen(Parameter parameter, NoteHolder pen, DisplayMode mode);

	public void setRange(Parameter parameter, double min, double max, int logged);

	/**
	 * Takes the same arguments as setRange plus one extra boolean.
	 */
	public void setRangeLogged(Parameter parameter, double min, double max,
			int logged, boolean upd);

	public byte[] getData(Parameter parameter);

	public void setData(Parameter parameter, byte[] bytes);

	public void linkParameters(Parameter from, Parameter to, NoteHolder orient,
			boolean scale);

	public Collection getParameterList();

	public boolean hasItem(FunctionBlock block);

	public void removeItem(FunctionBlock block);

	public String getItemName(FunctionBlock block);

	public void setItemName(FunctionBlock block, String name);

	public boolean isItemLocked(FunctionBlock block);

	public NoteHolder getItemPen(FunctionBlock block);

	public DisplayMode getItemMode(FunctionBlock block);

	public void setItemStyle(FunctionBlock block, NoteHolder pen,
			boolean enumerated, DisplayMode ident);

	public void setItemRange(FunctionBlock block, double count, double num, int min);

	public void setItemRangeLogged(FunctionBlock block, double count, double num, int min, boolean max);

	public void linkItems(FunctionBlock from, FunctionBlock to, NoteHolder orient, boolean scale);

	public Collection getItemList();


	public boolean isAvailable(Port port);

	public boolean isEnabledFor(Port port);

	public void activate(Port port);

	public void addListener(TargetListener adapter);

	public void fireChange();

	public ParameterTarget getTarget(Port port);

	public void setTarget(ParameterTarget target);

	public void removeListener(TargetListener adapter);

	public boolean hasTarget(ParameterTarget target);

	public ParameterTarget findTarget(Port port);

	public ParameterTarget getTargetAt(Parameter parameter, int index);

	public ParameterTarget getTargetOf(Parameter parameter);

	/**
	 * The mapping is a raw HashMap, so its key and value types are unchecked.
	 */
	public ParameterTarget mapTarget(ParameterTarget target, HashMap mapping);

	public Collection getTargets();

	/**
	 * The font and the color registry are passed separately, and an int completes each label or
	 * title call.
	 */
	public NoteContents createLabel(NoteHolder user, String text, Font font,
			NoteColorRegistry subsourceFont, int angle);

	public void addLabel(NoteContents item);

	public NoteContents updateLabel(NoteContents label, String text, Font font,
			NoteColorRegistry counterFont, int first);

	public NoteContents recolorLabel(NoteContents label, NoteHolder pen);

	public NoteContents createTitle(NoteHolder user, String text, Font font,
			NoteColorRegistry counterFont, int first);

	public float getScale();

	public Point2D getOrigin();

	public double getRotation();

	public float getLineWidth();

	public float getOpacity();

	public double toPixels(double inches);

	public URL getImageUrl();

	public boolean isShowGrid();

	public int getCount();

	/**
	 * Takes in one call the same quantities that getImageUrl, getScale, getOrigin, getRotation,
	 * getLineWidth, getOpacity and getCount return one at a time.
	 */
	public void setImageLayout(URL imageUrl, float scale, Point2D origin,
			double rotation, float lineWidth, float opacity, int count);

	public String getNameAt(int ind);

	public void setItems(List items);

	public int getSize();

	public Collection getTiles();

	public Collection getSelectedTiles();

	public PanelTileD addTile(int index, int x, int y, int width, int height,
			int row, int column, int gridX, int gridY, int vRowSize);

	/**
	 * Takes the same geometry arguments as addTile plus a byte array attached to the new tile.
	 */
	public PanelTileD addTileWithData(int index, int x, int y, int width,
			int height, int row, int column, int gridX, int gridY, int vRowSize,
			byte[] data);

	/**
	 * Builds a new tile from an existing one passed in.
	 */
	public PanelTileD duplicateTile(PanelTileD parentTile);

	public void removeTile(PanelTileD tile);

	public NoteEntry createEntry(int group, String text);

	public void addEntry(NoteEntry item);

	public NoteHolder getPenFor(Parameter parameter);

	/**
	 * A grid tile extending TileBase, with a row, column and spans plus x, y, width, height and
	 * depth. setPosition and setStyle change its placement, overlaps tests a point, and getData
	 * and setData carry its bytes.
	 */
	public static interface PanelTileD extends TileBase {
		public int getRow();

		public int getColumn();

		public int getRowSpan();

		public void setPosition(int x, int y, int index);

		public int getColSpan();

		public int getX();

		public int getY();

		public void setStyle(int vRowSpan);

		public int getWidth();

		public int getHeight();

		public int getDepth();

		public boolean matchesParameter(Parameter other);

		public boolean isFlipped();

		public boolean overlaps(int x, int y);

		public byte[] getData();

		public void setData(byte[] bytes);
	};
}
