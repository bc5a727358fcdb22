package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Displays a bidirectional parameter on a vertical bar. The scale shifts to orange
 * when departing from [-1, 1].
 */
public class PTBar extends PTMeter {

    /**
     * Within range the bar is pale; beyond range the tick is drawn orange.
     */
    private final static Color barOnColor = PTDial.yellowColor;
    private final static Color barOffColor = PTDial.pinkColor;
    protected static final PaintStyle barFillStyle = new PaintStyle (
                 Palette.TRANSPARENT_WHITE, barOnColor, PaintStyle.BAR);
    protected static final PaintStyle barEmptyStyle = new PaintStyle (
                 Palette.TRANSPARENT_WHITE, barOffColor, PaintStyle.BAR);

    private static GeneralPath rangePath = null;	// [36, 40, 120, 160]
    protected static GeneralPath tickPath = null;
    protected static GeneralPath markerPath = null;
    protected static GeneralPath lowerTickPath = null;
    protected static GeneralPath arrowPath = null;
    static {
        try {
	    // Range rectangle spans y 40..200, and zero sits at y 120; each full-scale half is 65
	    // units, giving y 55 at +1 and y 185 at -1.
	    rangePath = DShape.parsePath("R 36 40 120 160");
            tickPath = DShape.parsePath("M 46 0 L 146 0");
            markerPath = DShape.parsePath("M 45 120 L 147 120");
            lowerTickPath = DShape.parsePath("M 45 185 L 147 185");
            arrowPath = DShape.parsePath(
                    "M 45 0 L 40 3 L 40 -3 L 45 0 L 147 0 L 152 3 L 152 -3 L 147 0");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
    protected Rectangle2D fillRect = null;
    protected DShape fillShape = null;
    protected DShape auxShape = null;

    /**
     * Returns true if p is at ANALOG level and p has bidirectional values.
     */
    public static boolean isRecommended (Parameter p) {
        return (p.info.kind == ParamType.ANALOG &&
                                p.getMinimum() < 0.0);
    }

    /**
     * Constructs an instance.
     * @param td the UserData.PanelTileD that defines this tile
     * @param p the Parameter
     */
    public PTBar (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    /**
     * @return "Bar Meter tile"
     */
    @Override
    public String toString() {
        return "Bar Meter tile";
    }

    /**
     * Add top-level components to an ArrayList of shapes.
     */
    @Override
    protected void addShapes (ArrayList shapes, RenderContext rc) {
        super.addShapes(shapes, rc);
        // the bezel here is a rectangle
        secondaryShape = new DShape (rangePath, PTDial.blueStyle, rc);
        shapes.add(secondaryShape);
        if (mainParameter != null) {
            tertiaryShape = new DShape (PTDial.yellowStyle, rc);
            // Starts as a zero-height rectangle; setBarLevel reshapes it on every update.
            fillRect = new Rectangle2D.Float(46, 100, 100, 0);
            tertiaryShape.setShape(fillRect);
            shapes.add(tertiaryShape);
            if (hasLinkedParameters()) {
                auxShape = new DShape(PTDial.markerStyle, rc);
                auxShape.setShape(arrowPath);
                shapes.add(auxShape);
            }
        }

        shapes.add(new DShape (getMarkerShape(), PTDial.outlineStyle, rc));
        if (mainParameter != null) {
            fillShape = new DShape (barFillStyle, rc);
            fillShape.setShape(tickPath);
            shapes.add(fillShape);
        }
        binding = new DString(rc, 96, 227, 160, PTMeter.titleStyle3, 1, "");
        shapes.add(binding);
    }

    /**
     * Override if a bar graph has an auxillary range (usually grey).
     */
    @Override
    protected boolean supportsAuxOption() {
        return true;
    }

    /**
     * Override if a bar graph shows an auxillary range (usually grey).
     */
    @Override
    protected String getOuterLabel() {
        return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
    }

    /**
     * Override if a bar graph shows an auxillary meter.
     */
    @Override
    protected boolean supportsReplace() {
        return true;
    }

    /**
     * Override if a bar graph shows an auxillary meter.
     */
    @Override
    protected String getInnerLabel() {
        return Toolbox.getString("PANEL_TILE_AUX_SWEEP");
    }

    /**
     * Returns the path of the zero marker.
     */
    protected GeneralPath getMarkerShape() {
        return markerPath;
    }

    /**
     * Called frequently to update the measured value.
     */
    @Override
    public void refreshShapes() {
        if (fillRect != null) {
            // Level is value over full scale, so ±1 reaches the ends of the bar; e.g. value 50
            // with scale 100 fills from y 120 up to y 87.5.
            setBarLevel(getActiveParameter().getValue() / getScale());
        }
        if (auxShape != null) {
            // The arrow tracks mainParameter, while the bar tracks the display parameter.
            setAuxLevel(mainParameter.getValue() / getScale());
        }
        Parameter p = getActiveParameter();
        if (p != null && binding != null) {
            binding.setText(formatParameterValue(p));
        }
        super.refreshShapes();
    }

    /**
     * Returns the full-scale value.
     */
    protected double getScale() {
        return getRange();
    }

    protected void setBarLevel (double level) {
        // Beyond full scale the bar pins to its end and recolours instead of overrunning the
        // bezel.
        if (level > 1.0) {
            secondaryShape.setStyle(PTDial.redStyle);
            tertiaryShape.setStyle(PTDial.pinkStyle);
            fillShape.setStyle(barEmptyStyle);
            fillRect.setRect(46, 55, 100, 65);
            fillShape.setShape(tickPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 55)));
        } else if (level < -1.0) {
            secondaryShape.setStyle(PTDial.redStyle);
            tertiaryShape.setStyle(PTDial.pinkStyle);
            fillShape.setStyle(barEmptyStyle);
            fillRect.setRect(46, 120, 100, 65);
            fillShape.setShape(tickPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 185)));
        } else if (level < 0.0) {
            secondaryShape.setStyle(PTDial.blueStyle);
            tertiaryShape.setStyle(PTDial.yellowStyle);
            fillShape.setStyle(barFillStyle);
            // Negative levels grow downward from y 120; the height -65*level is positive here.
            fillRect.setRect(46, 120, 100, -65 * level);
            fillShape.setShape(tickPath.createTransformedShape(
                    AffineTransform.getTranslateInstance(0, 120 - 65 * level)));
        } else {
            secondaryShape.setStyle(PTDial.blueStyle);
            tertiaryShape.setStyle(PTDial.yellowStyle);
            fillShape.setStyle(barFillStyle);
            // Positive levels grow upward: the top edge moves to 120-65*level, keeping the height
            // positive.
            fillRect.setRect(46, 120 - 65 * level, 100, 65 * level);
            fillShape.setShape(tickPath.createTransformedShape(
                    AffineTransform.getTranslateInstance(0, 120 - 65 * level)));
        }
    }

    protected void setAuxLevel (double level) {
        if (level > 1.0) {
            auxShape.setStyle(PTDial.dimRedStyle);
            auxShape.setShape(arrowPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 55)));
        } else if (level < -1.0) {
            auxShape.setStyle(PTDial.dimRedStyle);
            auxShape.setShape(arrowPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 185)));
        } else {
            auxShape.setStyle(PTDial.markerStyle);
            auxShape.setShape(arrowPath.createTransformedShape(
                    AffineTransform.getTranslateInstance(0, 120 - 65 * level)));
        }
    }

    /**
     * Update status bar when the mouse is over it.
     * @param pt the point in diagram coordinates
     * @param event the mouse event
     * @param hit the topmost object under the mouse
     */
    @Override
    public void onMouseOver (Point2D pt, MouseEvent event, DObject hit) {
        if (secondaryShape.getBounds2().contains(pt) && isToggleable()) {
            hit.setStatus(Toolbox.getString("NOTE_CLICK_TO_SET"));
        } else {
            super.onMouseOver(pt, event, hit);
        }
    }

    /**
     * Called when the mouse is clicked on this component.
     * @param pt the point in diagram coordinates
     * @param event the mouse event
     * @param hit the topmost object clicked
     */
    @Override
    public void onPress (Point2D pt, MouseEvent event, DObject hit) {
    	startEdit(pt, event, hit, secondaryShape);
    }
}
