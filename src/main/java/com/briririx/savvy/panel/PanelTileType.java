package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.lang.reflect.Constructor;
import java.util.Comparator;

/**
 * Represents one of the built-in Panel tile styles. The tile styles are coded into a private 
 * array.
 *
 */
public class PanelTileType {
	public final Class rendererClass;
	public final int sortOrder;
	/** The renderer type stored in tile data, or -1 when the renderer class gives it (getID). */
	private final int id;
	
	PanelTileType(Class rc, int order) {
		this(-1, rc, order);
	}
	
	PanelTileType(int id, Class rc, int order) {
		this.id = id;
		rendererClass = rc;
		sortOrder = order;
	}
	
	public int getTypeId() {
		if (id >= 0) return id;
		try {
			// Calls the renderer's static getID by reflection; any failure is logged and gives -1.
			return ((Integer) rendererClass.getDeclaredMethod("getID").invoke(null)).intValue();
		}
		catch (Exception  e) {
			Toolbox.logError(e);
		}
		return -1;
	}
	
	/** Return true if this renderer is recommended for the given Parameter.
	 */
	public boolean isRecommended (Parameter p) {
		try {
			return ((Boolean) rendererClass.getDeclaredMethod("isRecommended", Parameter.class).invoke(null, new Object [] {p})).booleanValue();
		}
		catch (Exception e) {
			Toolbox.logError(e);
		}
		// Defaults to recommended when the renderer's static check cannot be called.
		return true;
	}
	
	public PanelTile createRenderer (Parameter p) {
		try {
			Class pt[] = {UserData.PanelTileD.class, Parameter.class};
			Constructor r = rendererClass.getConstructor(pt);
			// Builds with null tile data through the (PanelTileD, Parameter) constructor.
			return (PanelTile)r.newInstance(new Object [] {null, p});
		}
		catch (Exception e) {
			Toolbox.logError(e);
		}
		return null;
	}
	
	@Override
	public String toString() {
			return Toolbox.getString("PANEL_TILE_NAME_" + String.valueOf(getTypeId()));
	}
	
	public String getDescription() {
		return Toolbox.getString("PANEL_TILE_DESC_" + String.valueOf(getTypeId()));
	}

	public static final Comparator ORDER_COMPARATOR = new PanelTileTypeComparator();
	/** Sorts by the displayed name. */
	public static final Comparator BY_LABEL = Comparator.comparing(Object::toString);
	
}
