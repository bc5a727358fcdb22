/*
 * Draws a panel tile for one linked Parameter: a top label with the Parameter's full name, and a
 * bottom box with its formatted value that turns yellow and shows a warning triangle while the
 * Parameter is offline. create2 builds this class when the Parameter exists on the device and
 * otherwise builds the base PanelLinkTile. The constructor registers the tile as a listener on
 * both the Parameter and its device, and detach removes both registrations, so the two must stay
 * paired. merge receives device events, refreshes the value text or the online state, and asks the
 * render context to repaint. The update methods do nothing until addShapes has built the shapes
 * they change.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.ShapeArray;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.RemoveParameterFromTileMenuItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/** 
 * Operations panel graphical representation of a Link Parameter.
 *
 */
public class PanelLinkTile2 extends PanelLinkTile implements ModelListener {
	
	// Background color of the link parameter symbol
	public static final Color LINK_BACKGROUND_COLOR = new Color(0xf0f0f0);
	
	// Paint styles for the link parameter symbol
	public static final PaintStyle LINK_LABEL_STYLE = new PaintStyle(LINK_BACKGROUND_COLOR, LINK_BACKGROUND_COLOR, PaintStyle.FILLED);
	public static final FontStyle LINK_TITLE_STYLE = new FontStyle(Color.black, new Font("sansserif", Font.BOLD, 22)); 
	
	public static final DShape TOP_SHAPE = new DShape("S 30 20 132 30 10 10", LINK_LABEL_STYLE);
	public static final DShape BOTTOM_SHAPE = new DShape("S 30 190 132 30 10 10", LINK_LABEL_STYLE);
	/**
	 * Groups the two static label shapes into a single symbol.
	 */
	public static final Symbol BUTTON_SHAPES = new ShapeArray(new Shape2 []{TOP_SHAPE, BOTTOM_SHAPE});
	
	/**
	 * The Parameter shown and listened to; it is never null once constructed, because both create2
	 * and the assert allow only a real Parameter.
	 */
	protected Parameter parameter;
	/**
	 * These three shapes stay null until addShapes builds them, so updateValue and updateState
	 * test for null first.
	 */
	protected DShape stateShape = null;
	protected DShape indicatorShape = null;
	protected DString valueLabel = null;
	
	/** 
	 * Create a PanelLinkTile for the Parameter referenced by the given PanelTileD
	 */
	public static PanelTile create2(UserData.PanelTileD tileData) {
		int typeID;
		try {
			typeID = tileData.getRendererId();
			// Accepts renderer ids 0 to 67 inclusive; an id of 68 throws here, is logged, and the
			// method returns null.
			if (typeID < 0 || typeID > 67) {
				throw new Exception("invalid Parameter On Graphic renderer encountered: " + String.valueOf(typeID));
			}
			Parameter p = tileData.getDevice().getParameter(tileData.getParameterId());
			// When the device has no Parameter at the stored id, the tile falls back to a plain
			// PanelLinkTile built from the tile's link index.
			if (p != null) {
				return new PanelLinkTile2(tileData, typeID, p);
			}
			else {
				return new PanelLinkTile(tileData, typeID, tileData.getLinkIndex());
			}

		}
		catch (Exception e) {
			// Every failure, including a bad renderer id, is only logged, so callers of create2
			// must handle a null result.
			Toolbox.logError(e);
		}
		return null;
	}
	
	public PanelLinkTile2(UserData.PanelTileD data, int typeID, Parameter p) {
		super(data, typeID, 0);
		assert p != null;
		parameter = p;
		// The tile listens to the device as well as the Parameter; detach must remove exactly
		// these two registrations.
		p.addListener(this);
		p.device.addListener(this);
	}

	@Override
	public void detach() {
		parameter.removeListener(this);
		parameter.device.removeListener(this);
	}
	
	@Override
	protected void addShapes (ArrayList a, RenderContext context) {
		a.add(boundsShape);
		buildGraphics(renderer, a, context);
		a.add(TOP_SHAPE);
		a.add(new DString(context, 96, 42, 120, labelStyle, 1, parameter.getFullName()));
		// A new shape is built for each tile rather than reusing the static BOTTOM_SHAPE, because
		// updateState changes its paint style, and changing a shared static would recolor every
		// tile.
		stateShape = new DShape("S 30 190 132 30 10 10", LINK_LABEL_STYLE);
		a.add(stateShape);
		// The first text comes from formatValue; later updates go through updateValue, which uses
		// formatDisplay with true.
		valueLabel = new DString(context, 96, 212, 120, LINK_TITLE_STYLE, 1, parameter.formatValue(parameter.getValue()));
		a.add(valueLabel);
		indicatorShape = new DShape("M 96 196 L 106 213 L 86 213 L 96 196 M 96 203 L 96 207 M 96 210 L 96 210.1", ParameterTile.WARNING_STYLE);
		// The indicator starts hidden; the updateState call at the end sets it and the box color
		// to match the current online state.
		indicatorShape.setVisible(false);
		a.add(indicatorShape);
		updateState();
	}

	@Override
	public void handleClick (Point2D point, MouseEvent evt, DObject a) {
		// In help mode a click only shows the tile's description and applies nothing.
		if (AppSettings.isHelpMode()) {
			a.setMessage(getDescription());
		}
		else {
			applyInfo(a);
		}
	}
	
	/**
	 * Left empty, so plain mouse clicks do nothing beyond what handleClick does.
	 */
	@Override
	public void onMouseClick (Point2D point, MouseEvent evt, DObject a) {
	}
	
	@Override
	protected void addMenuItems (JPopupMenu pop, Point2D point, MouseEvent evt) {
		pop.addSeparator();
		pop.add(new RemoveParameterFromTileMenuItem(this));
		// Passes the same Parameter as both main and linked Parameter, so rescale and editor items
		// act on the Parameter itself.
		ParameterTile.addMenuItems (parameter, parameter, pop, point, evt, context);
	}
	
	@Override
	public String getDescription() {
		// The resource key is built from the renderer id, so id 5 looks up
		// "PANEL_LINK_TILE_NAME_5" and appends the Parameter text.
		return Toolbox.getString("PANEL_LINK_TILE_NAME_" + String.valueOf(tileData.getRendererId()))  + " with " + parameter.toString();
	}
	
	protected void updateValue() {
		if (parameter != null && valueLabel != null) {
			valueLabel.setText(parameter.formatDisplay(parameter.getValue(), true));
		}
	}
	
	protected void updateState() {
		boolean online = parameter.isOnline();
		
		if (stateShape != null) {
			stateShape.setPaintStyle(online? LINK_LABEL_STYLE : PanelTile.yellowStyle);
		}
		if (indicatorShape != null) {
			indicatorShape.setVisible(! online);
		}
	}	

	@Override
	public void setSlot(int slot) {
		// do nothing
	}
	
	@Override
	public boolean merge (DeviceEvent event) {
		boolean needsRepaint = false;
		// Only the listed event types cause work; any other type returns false and triggers no
		// repaint.
		switch (event.getType()) {
		// value changes
		case 20:
		case 30:
		case 37:
			updateValue();
			needsRepaint = true;
			break;

		// on/off-line changes
		case 14:
		case 15:
			updateState();
			needsRepaint = true;
			break;
		}
		if (needsRepaint) {
			// With no context the repaint is skipped, but the event still counts as handled and
			// true is returned.
			if (context != null) {
				context.repaint(this);
			}
			return true;
		}
		return false;
	}	
	
	@Override
	public EventFilter getFilter () {
		// Lets every event through; merge does the filtering by type.
		return DeviceEvent.acceptAll;
	}
}
