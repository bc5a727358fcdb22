/*
 * Draws a dial meter for an analog parameter: a scale face, a pie arc that sweeps from the start
 * angle to the value, a needle and, on linked tiles, a pointer for the parameter's own value.
 * addShapes builds these shapes and then calls refreshDisplay. updateDisplay turns values into
 * angles with valueToAngle and rotates the shared static needle and pointer paths about the pivot
 * (96,120). Subclasses change the mapping by overriding startAngle and valueToAngle. The click
 * handlers read scaleShape, so addShapes must have run before any click arrives.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.PopupUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PTMeter extends ParameterTile {
    /*======================================================== Constants === */

    private static final Color normalColor = new Color(0x6E97CB);

    private static final Color dangerColor = new Color(0xCC0000);

    protected static final Color trackColor = new Color(0xEFF923);

    protected static final Color warnColor = new Color(0xFF8080);

    private static final Color needleColor = Color.black;

    private static final Color needleEdgeColor = Color.black;

    private static final Color scaleColor = new Color(0x1040D0);

    private static final Color scaleAltColor = new Color(0x880000);

    private static final Color outlineColor = Color.black;

    protected static final PaintStyle normalStyle = new PaintStyle(normalColor, normalColor, PaintStyle.FILL);

    protected static final PaintStyle dangerStyle = new PaintStyle(dangerColor, dangerColor, PaintStyle.FILL);

    protected static final PaintStyle trackStyle = new PaintStyle(trackColor, trackColor, PaintStyle.FILL);

    protected static final PaintStyle warnStyle = new PaintStyle(warnColor, warnColor, PaintStyle.FILL);

    protected static final PaintStyle needleStyle = new PaintStyle(PopupUtil.TRANSPARENT_WHITE, needleColor, PaintStyle.NEEDLE);

    protected static final PaintStyle needleEdgeStyle = new PaintStyle(PopupUtil.TRANSPARENT_WHITE, needleEdgeColor, PaintStyle.NEEDLE);

    protected static final PaintStyle scaleStyle = new PaintStyle(scaleColor, scaleColor, PaintStyle.POINTER);

    protected static final PaintStyle scaleAltStyle = new PaintStyle(scaleAltColor, scaleAltColor, PaintStyle.POINTER);

    protected static final PaintStyle outlineStyle = new PaintStyle(PopupUtil.TRANSPARENT_WHITE, Color.black, PaintStyle.OUTLINE);

    /**
     * These paths are shared by every meter tile. Each one stays null if parsing in the static
     * block below fails.
     */
    protected static GeneralPath scalePath = null;

    protected static GeneralPath needlePath = null;

    protected static GeneralPath needleRightPath = null;

    protected static GeneralPath needleLeftPath = null;

    protected static GeneralPath pointerPath = null;

    static {
        // A parse failure is logged, not thrown, so the class still loads. Any path not yet
        // assigned when the exception occurs stays null.
        try {
            scalePath = PathShape.parsePath("O 16 40 160");
            needlePath = PathShape.parsePath("M 96 120 V 96 45 10 4 0");
            needleRightPath = PathShape.parsePath("M 96 120 L 96 80 L 107.97 47.11 L 106.43 57.19 L 102.67 55.82 L 107.97 47.11");
            needleLeftPath = PathShape.parsePath("M 96 120 L 96 80 L 84.03 47.11 L 85.57 57.19 L 89.33 55.82 L 84.03 47.11");
            pointerPath = PathShape.parsePath("M 96 48 L 93 43 L 99 43 L 96 48 L 96 120");
        } catch (Exception xxx) {
            Toolbox.logError(xxx);
        }
    }

    /*=========================================================== Globals === */

    /**
     * The dial face.
     */
    protected PathShape scaleShape = null;

    /**
     * The geometry of the value arc.
     */
    protected Arc2D arcGeometry = null;

    /**
     * The arc running from the start angle to the current value.
     */
    protected PathShape arcShape = null;

    /**
     * The needle.
     */
    protected PathShape needleShape = null;

    /**
     * The pointer for the parameter's own value, shown behind the
     * needle when the tile is linked.
     */
    protected PathShape pointerShape = null;

    /*======================================================= Class Methods === */

    /**
     * Return a unique integer code which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        // Saved documents store this code in place of the class, so it must stay distinct from the
        // codes of the other tiles.
        return 0;
    }

    /**
     * A factory method for identifying panel tiles which could meaningfully
     * be bound to a particular device parameter.
     */
    public static boolean isRecommended(Parameter param) {
        // Only bipolar analog parameters, meaning a minimum below zero; the unipolar meter
        // subclasses take the parameters whose minimum is >= 0.
        return param.descriptor.type == ParameterKind.ANALOG && param.getMinimum() < 0;
    }

    /*==================================================== Object Methods === */

    public PTMeter(UserData.PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Meter panel tile " + parameter.toString();
    }

    @Override
    protected void addShapes(ArrayList shapes, RenderContext context) {
        super.addShapes(shapes, context);

        // Scale
        scaleShape = new PathShape(scalePath, trackStyle, context);
        shapes.add(scaleShape);

        if (parameter != null) {
            // Value arc
            arcShape = new PathShape(trackStyle, context);
            // The 140x140 box spans x 26..166 and y 50..190, so the pie is centred on the (96,120)
            // needle pivot. Arc2D counts angles counterclockwise from 3 o'clock, so 90 -
            // startAngle() puts 0 straight up and -160 at 250. The extent stays 0 until
            // updateDisplay sets it.
            arcGeometry = new Arc2D.Float(26, 50, 140, 140, 90 - startAngle(), 0, Arc2D.PIE);
            arcShape.setPath(arcGeometry);
            shapes.add(arcShape);

            // Pointer needle
            if (isLinked()) {
                pointerShape = new PathShape(scaleStyle, context);
                pointerShape.setPath(pointerPath);
                shapes.add(pointerShape);
            }

            // Needle
            needleShape = new PathShape(needleStyle, context);
            needleShape.setPath(needlePath);
            shapes.add(needleShape);

            // Sets the starting arc, needle and pointer now that every shape exists.
            refreshDisplay();
        }
    }

    /*
     * Return the angle where a meter's needle starts from straight up.
     * (0 means the middle is the same, negative means the left side is 0
     * and the right side is the max value.)
     */
    protected float startAngle() {
        // Base meters are bipolar: 0 places both the needle's zero and the arc's start straight
        // up.
        return 0;
    }

    /**
     * Update the display with the current value of the parameter.
     */
    @Override
    protected void updateDisplay() {
        // Nothing on the dial changes until addShapes has created the arc and needle, and it does
        // that only when a parameter is present.
        double degrees = 0;
        if (arcGeometry != null && needleShape != null) {
            // The needle follows getLinkedValue(), while the pointer below follows
            // parameter.getValue().
            degrees = valueToAngle(getLinkedValue());
            // Readings below -160 degrees are pinned at -160 with danger and warn styles and the
            // left-edge needle path. The extent 0 + 160 sweeps counterclockwise from straight up
            // to the left stop on a bipolar meter; with startAngle() -160 it is 0.
            if (degrees < -160) {
                scaleShape.setStyle(dangerStyle);
                arcShape.setStyle(warnStyle);
                needleShape.setStyle(needleEdgeStyle);
                arcGeometry.setAngleExtent(startAngle() + 160);
                AffineTransform t = AffineTransform.getRotateInstance(-160 * Math.PI / 180, 96, 120);
                needleShape.setPath(needleLeftPath.createTransformedShape(t));
            } else if (degrees > 160) {
                scaleShape.setStyle(dangerStyle);
                arcShape.setStyle(warnStyle);
                needleShape.setStyle(needleEdgeStyle);
                arcGeometry.setAngleExtent(startAngle() - 160);
                AffineTransform t = AffineTransform.getRotateInstance(160 * Math.PI / 180, 96, 120);
                needleShape.setPath(needleRightPath.createTransformedShape(t));
            } else {
                scaleShape.setStyle(normalStyle);
                arcShape.setStyle(trackStyle);
                needleShape.setStyle(needleStyle);
                // Arc2D counts a positive extent counterclockwise, while a positive rotation in
                // screen coordinates turns clockwise. So a reading of 40 on a bipolar meter gives
                // an extent of -40, which ends where the needle points.
                arcGeometry.setAngleExtent(startAngle() - degrees);
                AffineTransform t = AffineTransform.getRotateInstance(degrees * Math.PI / 180, 96, 120);
                needleShape.setPath(needlePath.createTransformedShape(t));
            }
        }

        // The pointer is pinned at ±160 like the needle, and it switches to scaleAltStyle when the
        // value is off the scale.
        if (pointerShape != null) {
            degrees = valueToAngle(parameter.getValue());
            if (degrees < -160) {
                pointerShape.setStyle(scaleAltStyle);
                AffineTransform t = AffineTransform.getRotateInstance(-160 * Math.PI / 180, 96, 120);
                pointerShape.setPath(pointerPath.createTransformedShape(t));
            } else if (degrees > 160) {
                pointerShape.setStyle(scaleAltStyle);
                AffineTransform t = AffineTransform.getRotateInstance(160 * Math.PI / 180, 96, 120);
                pointerShape.setPath(pointerPath.createTransformedShape(t));
            } else {
                pointerShape.setStyle(scaleStyle);
                AffineTransform t = AffineTransform.getRotateInstance(degrees * Math.PI / 180, 96, 120);
                pointerShape.setPath(pointerPath.createTransformedShape(t));
            }
        }
    }

    /*
     * Return the angle in degrees (with 0 = "up") which corresponds to
     * a particular value.
     */
    protected double valueToAngle(double value) {
        // Maps the range onto ±160 degrees around straight up. If getRange() returns 50, a value
        // of 25 gives 80 degrees, and 60 gives 192, which updateDisplay pins at 160.
        return 160 * value / getRange();
    }

    /*------------------------------------------------------ Click Handling -- */

    @Override
    public void handleClick(Point2D point, MouseEvent event, Attributes info) {
        // Shows the set hint only over the scale and only for a parameter that can start a drag;
        // otherwise the base class decides.
        if (scaleShape.getOutline().contains(point) && parameter.canStartDrag()) {
            String prompt = Toolbox.getString("NOTE_CLICK_TO_SET");
            info.setNote(prompt);
        } else {
            super.handleClick(point, event, info);
        }
    }

    @Override
    public void onMouseClick(Point2D point, MouseEvent event, Attributes info) {
        // Only clicks inside the scale on a draggable parameter reach handleClick2; all other
        // clicks are ignored here.
        if (scaleShape.getOutline().contains(point) && parameter.canStartDrag()) {
            handleClick2(point, event, info);
        }
    }
}
