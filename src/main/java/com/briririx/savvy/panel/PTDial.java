package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Run-time behavior for the "Meter tile" panel element; displays a +/- 160 degree
 * sweep of {@link Parameter} value, with an optional auxiliary marker.
 * <p>
 * It is recommended for use with {@link ParamType#ANALOG} parameters whose value can be negative.
 * If <i>all</i> values that can be presented to the meter are non-negative, using a
 * {@link PTDialUnipolar Unipolar Meter} tile is appropriate.
 */
public class PTDial extends PTMeter
{
	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		// Only the parameter's current value is tested, so the recommendation follows its sign at
		// this moment; a bipolar parameter that happens to sit at zero or above is not recommended
		// here.
		if (p.info.kind == ParamType.ANALOG && p.getValue() < 0.0) {
			return true;
		}
		return false;
	}

	private final static Color 
		blueColor = new Color((110 << 16) | (151 << 8) | 203),
		redColor = new Color(204 << 16);

	protected final static Color
		yellowColor = new Color (239 << 16 | 249 << 8 | 35),
		pinkColor = new Color (255 << 16 | 128 << 8 | 128);

	private final static Color
		pointerInk = Color.black,
		pointerInkAlt = Color.black,
		markerColor = new Color(16 << 16 | 64 << 8 | 208),
		dimRedColor = new Color(136 << 16 | 0 << 8 | 0),
		blackInk = Color.black;
	
	protected final static PaintStyle 
		blueStyle = new PaintStyle(blueColor,blueColor, PaintStyle.FILL),
		redStyle = new PaintStyle(redColor,redColor,PaintStyle.FILL),
		yellowStyle = new PaintStyle(yellowColor,yellowColor,PaintStyle.FILL),
		pinkStyle = new PaintStyle(pinkColor,pinkColor,PaintStyle.FILL),
		pointerStyle = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,pointerInk,PaintStyle.POINTER),
		pointerStyleAlt = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, pointerInkAlt, PaintStyle.POINTER),
		markerStyle = new PaintStyle(markerColor,markerColor, PaintStyle.MARKER),
		dimRedStyle = new PaintStyle(dimRedColor,dimRedColor, PaintStyle.MARKER),
		outlineStyle = new PaintStyle(ViewUtils.TRANSPARENT_WHITE,Color.black, PaintStyle.OUTLINE);

	protected static GeneralPath 
		bezelPath,
		needlePath,
		needleRightTip,
		needleLeftTip,
		markerPath;
	
	static {
		// Locals stay null if parsing throws, so every path below ends up either fully parsed or
		// null; the failure is logged, not rethrown, so class loading still succeeds.
		GeneralPath	bp = null;
		GeneralPath	np = null,nrtp = null,nltp = null;
		GeneralPath mp = null;
		try {
			bp = DShape.parsePath("O 16 40 160");
			// All needle shapes pivot on (96,120), the same centre every rotation in refreshShapes
			// uses.
			np = DShape.parsePath("M 96 120 V 96 45 10 4 0");
			// Pinned-right needle variant drawn with an arrow tip, used only when the value
			// exceeds +160 degrees.
			nrtp = DShape.parsePath("M 96 120 L 96 80 L 107.97 47.11 L 106.43 57.19 L 102.67 55.82 L 107.97 47.11");
			// Mirror of the right tip about x=96, used only when the value is below -160 degrees.
			nltp = DShape.parsePath("M 96 120 L 96 80 L 84.03 47.11 L 85.57 57.19 L 89.33 55.82 L 84.03 47.11");
			mp = DShape.parsePath("M 96 48 L 93 43 L 99 43 L 96 48 L 96 120");
		} catch (Exception ex) {
			Toolbox.logException(ex);
		}
		bezelPath = bp;
		needlePath = np;
		needleRightTip = nrtp;
		needleLeftTip = nltp;
		markerPath = mp;
	}

	protected Arc2D			sweepArc = null;
	protected DShape		needleShape = null,markerShape = null;
	
	/**
	 * Create a new Dial Meter tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */
	public PTDial(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "Meter tile";
	}

	/* (non-Javadoc)
	 * @see PTMeter#addShapes(java.util.ArrayList, RenderContext)
	 */
	@Override
	protected void addShapes(ArrayList shapes, RenderContext rc) {
		super.addShapes(shapes, rc);
		secondaryShape = new DShape(bezelPath, blueStyle,rc);
		shapes.add(secondaryShape);
		if (mainParameter != null) {
			tertiaryShape = new DShape(yellowStyle,rc);
			// The arc starts at zero extent and at 90 minus the sweep offset (Java2D counts
			// degrees counter-clockwise from 3 o'clock), so an offset of 0 starts at the top and
			// -160 starts 160 degrees to the left.
			sweepArc = new Arc2D.Float(26f, 50f, 140f, 140f, 90f-getSweepOffset(), 0f, Arc2D.PIE);
			tertiaryShape.setShape(sweepArc);
			shapes.add(tertiaryShape);
			if (hasLinkedParameters()) {
				markerShape = new DShape(markerStyle,rc);
				markerShape.setShape(markerPath);
				shapes.add(markerShape);
			}
			needleShape = new DShape(pointerStyle,rc);
			needleShape.setShape(needlePath);
			shapes.add(needleShape);
		}
		// The value text is added last in every case, so it is drawn over the dial.
		binding = new DString(rc,96f,227f,160f,titleStyle3,1,"");
		shapes.add(binding);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#supportsAuxOption()
	 */
	@Override
	protected boolean supportsAuxOption() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#getOuterLabel()
	 */
	@Override
	protected String getOuterLabel() {
		return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
	}

	/* (non-Javadoc)
	 * @see PTMeter#supportsReplace()
	 */
	@Override
	protected boolean supportsReplace() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#getInnerLabel()
	 */
	@Override
	protected String getInnerLabel() {
		return Toolbox.getString("PANEL_TILE_AUX_SWEEP");
	}
	
	/**
	 * Gets the offset angle (degrees, measured from top, as the zero point)
	 * at which the "sweep" arc begins
	 * 
	 * @return the offset angle, in degrees
	 */
	protected float getSweepOffset() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see PTMeter#refreshShapes()
	 */
	@Override
	public void refreshShapes() {
		double angle;
		// Both are null when there is no main parameter, so the needle and sweep updates are
		// skipped.
		if (sweepArc != null && needleShape != null) {
			angle = angleForValue(getActiveParameter().getValue());
			// out of range: the needle is pinned at +/-160 degrees (2.7925... radians)
			if (angle < -160) {
				secondaryShape.setStyle(redStyle);
				tertiaryShape.setStyle(pinkStyle);
				needleShape.setStyle(pointerStyleAlt);
				// The extent is negated relative to the angle because Java2D arcs grow
				// counter-clockwise while the needle turns clockwise; at offset 0 this gives +160,
				// a full left sweep.
				sweepArc.setAngleExtent(getSweepOffset()+160);
				needleShape.setShape(needleLeftTip.createTransformedShape(AffineTransform.getRotateInstance(-2.792526803190927,96f,120f)));
			}
			else if (angle > 160) {
				secondaryShape.setStyle(redStyle);
				tertiaryShape.setStyle(pinkStyle);
				needleShape.setStyle(pointerStyleAlt);
				sweepArc.setAngleExtent(getSweepOffset()-160);
				needleShape.setShape(needleRightTip.createTransformedShape(AffineTransform.getRotateInstance(2.792526803190927,96f,120f)));
			}
			else {
				secondaryShape.setStyle(blueStyle);
				tertiaryShape.setStyle(yellowStyle);
				needleShape.setStyle(pointerStyle);
				// Example: offset 0 and angle 80 give extent -80, sweeping clockwise from the top
				// to where the needle points.
				sweepArc.setAngleExtent(getSweepOffset()-angle);
				needleShape.setShape(needlePath.createTransformedShape(AffineTransform.getRotateInstance(angle*Math.PI/180.0,96f,120f)));
			}
		}
		if (markerShape != null) {
			// The marker follows the main parameter while the needle follows getActiveParameter(), so
			// the two can show different values.
			angle = angleForValue(mainParameter.getValue());
			if (angle < -160) {
				markerShape.setStyle(dimRedStyle);
				markerShape.setShape(markerPath.createTransformedShape(AffineTransform.getRotateInstance(-2.792526803190927,96f,120f)));
			}
			else if (angle > 160) {
				markerShape.setStyle(dimRedStyle);
				markerShape.setShape(markerPath.createTransformedShape(AffineTransform.getRotateInstance(2.792526803190927,96f,120f)));
			}
			else {
				markerShape.setStyle(markerStyle);
				markerShape.setShape(markerPath.createTransformedShape(AffineTransform.getRotateInstance(angle*Math.PI/180.0,96f,120f)));
			}
		}
		Parameter p = getActiveParameter();
		if (p != null && binding != null) {
			binding.setText(formatParameterValue(p));
		}
		super.refreshShapes();
	}
	
	/**
	 * Compute the angle in degrees from the sweep's zero-point
	 * to the needle postion, given a value to display.
	 * 
	 * @param value  the value for which an angle is to be calculated
	 * @return the needle angle, in degrees
	 */
	protected double angleForValue(double value) {
		// Maps +/-span to +/-160 degrees; for example, with span 100 a value of 50 gives 80
		// degrees. A span of zero yields infinity or NaN: infinity is treated as out of range, but
		// NaN fails both range tests.
		return 160 * value / getRange();
	}

	/* (non-Javadoc)
	 * @see PTMeter#onDrag(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onDrag(Point2D p, MouseEvent e, DObject host) {
		// Only the bezel ring is clickable for setting a value; other areas fall back to the base
		// behaviour.
		if (secondaryShape.getBounds2().contains(p) && isToggleable()) {
			host.setStatus(Toolbox.getString("NOTE_CLICK_TO_SET"));
		}
		else {
			super.onDrag(p,e,host);
		}
	}

	/* (non-Javadoc)
	 * @see PTMeter#onPress(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onPress(Point2D p, MouseEvent e, DObject host) {
		startEdit(p, e, host, secondaryShape);
	}

}
