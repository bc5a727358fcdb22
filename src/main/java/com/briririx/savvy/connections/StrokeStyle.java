/*
 * Stores the settings of a java.awt BasicStroke and builds one on request, dividing the width by
 * the graphics x-scale when the scale flag is on, so the line keeps its screen thickness under
 * zoom. Each constructor passes its values on to the seven-argument one, and the setters let
 * PaintStyle's XML reader edit a default instance.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Platform;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/*------------------------------------------------------------------------------------------------
	StrokeStyle - Stroke styles for graphics
------------------------------------------------------------------------------------------------*/

public class StrokeStyle {
	private float width;
	private int cap;
	private int join;
	private float miterLimit;
	private float[] dash;
	private float dashPhase;
	private boolean scaleWithZoom;
	
	public StrokeStyle(float w, int cp, int j, float ml, float d[], float dp) {
		this(w, cp, j, ml, d, dp, false);
	}
	
	public StrokeStyle(float w, int cp, int j, boolean sc) {
		this(w, cp, j, 10f, null, 1f, sc);
	}
	
	public StrokeStyle(float w, int cp, int j) {
		this(w, cp, j, 10f, null, 1f, false);
	}
	
	public StrokeStyle() {
		this(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, null, 1f, false);
	}

	public StrokeStyle(float w, int cp, int j, float ml, float d[], float dp, boolean sc) {
		width = w;
		cap = cp;
		join = j;
		miterLimit = ml;
		dash = d;
		dashPhase = dp;
		scaleWithZoom = sc;
	}
	
	public void setWidth(float w) {
		width = w;
	}
	
	public void setCap(int c) {
		cap = c;
	}
		
	public void setJoin(int j) {
		join = j;
	}
	
	public void setDash(float[] d) {
		dash = d;
	}
	
	public void setScaleWithZoom(boolean sc) {
		scaleWithZoom = sc;
	}
	
		// Make Stroke from stroke style
	public Stroke createStroke(Graphics2D g, boolean useScreen) {
		float map_width = width;
		// When the caller asks for screen width and Platform enables it, the adjustment is skipped
		// and the raw width is used.
		boolean use_screen = (useScreen && Platform.isScreenWidthEnabled());
		if (!use_screen && scaleWithZoom && g != null) {
				// Adjust stroke width to compensate for scale
			AffineTransform t = g.getTransform();
			double scale = t.getScaleX();
			// With width 2 and scaleX 4, map_width is 0.5, which the transform widens back to 2
			// device units.
			map_width = (float) (width/scale);
		}
		return new BasicStroke(map_width, cap, join, miterLimit, dash, dashPhase);
	}
}
