package com.briririx.savvy.panel;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Meter with a vertical bar and a marker line.  The bar grows upward from the center
 * for positive values and downward for negative values; the frame, bar and marker
 * change style when the value is out of range.
 */
public class PTBarMeter extends ParameterTile {

    private static final Color normalColor = PTMeter.normalColor;
    private static final Color overColor = PTMeter.overColor;
    protected static final PaintStyle normalStyle =
            new PaintStyle(ViewUtils.TRANSPARENT_WHITE, normalColor, PaintStyle.LINE);
    protected static final PaintStyle overStyle =
            new PaintStyle(ViewUtils.TRANSPARENT_WHITE, overColor, PaintStyle.LINE);

// shapes for all of the graphics - coded arbitrarily in a range from 0 to 200 to match the width and height of the frame
    private static GeneralPath frameShape = null;
    protected static GeneralPath topShape = null;   // reused in subclasses
    protected static GeneralPath midShape = null;
    protected static GeneralPath bottomShape = null;
    protected static GeneralPath arrowShape = null;
    static {
        try {
            // All coordinates use a 0..200 tile space. The frame spans x 36..156 and y 40..200,
            // and the zero line sits at y 120.
            frameShape = DShape.parsePath("R 36 40 120 160");
            topShape = DShape.parsePath("M 46 0 L 146 0");
            midShape = DShape.parsePath("M 45 120 L 147 120");
            bottomShape = DShape.parsePath("M 45 185 L 147 185");
            // The arrowheads at both ends point inward, at x 45 and x 147. The shape lies at y 0
            // and is translated to the target level when it is drawn.
            arrowShape = DShape.parsePath("M 45 0 L 40 3 L 40 -3 L 45 0 L 147 0 L 152 3 L 152 -3 L 147 0");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }

    protected DShape frameItem = null;
    protected Rectangle2D fillRect = null;
    protected DShape fillItem = null;
    protected DShape markerItem = null;
    protected DShape arrowItem = null;


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 18;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        // A negative minimum means the value can swing both ways, which suits the centred zero
        // line.
        return (parameter.info.kind == ParamType.ANALOG  &&
                parameter.getMinimum() < 0);
    }


    /**
     * Class constructor.
     */
    public PTBarMeter(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Bar meter panel tile " + parameter.toString();
    }


    /**
     * Meters have special addShapes() processing, since the displayed attributes
     * depend on the status of the parameter.
     */
    @Override
    protected void addShapes(ArrayList shapes, RenderContext rc) {
        super.addShapes(shapes, rc);

    // add the basic frame
        frameItem = new DShape(frameShape, PTMeter.fillStyle, rc);
        shapes.add(frameItem);

        // The fill, arrow and marker exist only when there is a parameter. updateDisplay() and
        // updateBar() depend on fillRect and arrowItem being null otherwise.
        if (parameter != null) {
        // add the filled bar progress indicator
            fillItem = new DShape(PTMeter.fillStyle, rc);
            // This is a zero-height placeholder; its real geometry is set by updateBar() through
            // refreshDisplay().
            fillRect = new Rectangle2D.Float(46f,100f,100f,0f);
            fillItem.setShape(fillRect);
            shapes.add(fillItem);

        // add the target linkage arrow
            if (isLinked()) {
                arrowItem = new DShape(PTMeter.arrowStyle, rc);
                arrowItem.setShape(arrowShape);
                shapes.add(arrowItem);
            }
        }

    // add the zero axis line
        shapes.add(new DShape(getBaseline(), PTMeter.axisStyle, rc));

        if (parameter != null) {
        // add the marker pointer
            markerItem = new DShape(normalStyle, rc);
            markerItem.setShape(topShape);
            shapes.add(markerItem);

            // The marker and fill items must already be created here, because refreshDisplay()
            // leads to updateBar(), which restyles all of them.
            refreshDisplay();
        }
    }


    /**
     * Returns the zero axis line shape.
     */
    protected GeneralPath getBaseline() {
        return midShape;
    }


    /**
     * Refreshes the positions of the display items when the parameter value
     * changes.  If there is a target arrow, calls updateArrow().
     */
    @Override
    protected void updateDisplay() {
        // The bar follows the linked value, while the arrow follows this parameter's own value.
        // Both are divided by getScale(), so ±1 means full scale.
        if (fillRect != null)
            updateBar(getLinkedValue() / getScale());
        if (arrowItem != null)
            updateArrow(parameter.getValue() / getScale());
    }


    /**
     * Returns the value that maps to a full bar.
     */
    protected double getScale() {
        return getRange();  // default is just the parameter's range
    }


    /**
     * Updates the vertical bar level as the value changes.  Subclasses may want to
     * override this.
     */
    protected void updateBar(double value) {
        if (value > 1) {
            frameItem.setStyle(PTMeter.frameOverStyle);
            fillItem.setStyle(PTMeter.fillOverStyle);
            markerItem.setStyle(overStyle);
            // Above full scale the bar is clamped to the top of the frame: it fills y 55..120,
            // which is the 65 units above the zero line at 120, and the marker is drawn in the
            // over style.
            fillRect.setRect(46, 55, 100, 65);
            // topShape lies at y 0, so translating it by the target y places the marker at the
            // bar's free end.
            markerItem.setShape(topShape.createTransformedShape(AffineTransform.getTranslateInstance(0,55)));
        }
        else if (value < -1) {
            frameItem.setStyle(PTMeter.frameOverStyle);
            fillItem.setStyle(PTMeter.fillOverStyle);
            markerItem.setStyle(overStyle);
            // Below negative full scale the bar is clamped to fill y 120..185, the 65 units below
            // the zero line.
            fillRect.setRect(46, 120, 100, 65);
            markerItem.setShape(topShape.createTransformedShape(AffineTransform.getTranslateInstance(0,185)));
        }
        else if (value < 0) {
            frameItem.setStyle(PTMeter.frameStyle);
            fillItem.setStyle(PTMeter.fillStyle);
            markerItem.setStyle(normalStyle);
            // For a negative value the height is -65*value, which is positive. For example, -0.5
            // gives a bar from 120 down to 152.5.
            fillRect.setRect(46, 120, 100, -65*value);
            markerItem.setShape(topShape.createTransformedShape(
                    AffineTransform.getTranslateInstance(0,120-65*value)));
        }
        else {
            frameItem.setStyle(PTMeter.frameStyle);
            fillItem.setStyle(PTMeter.fillStyle);
            markerItem.setStyle(normalStyle);
            // For a positive value the top edge moves up from 120. For example, 0.5 gives a
            // rectangle from y 87.5 to 120; zero gives a zero-height bar at the zero line.
            fillRect.setRect(46, 120-65*value, 100, 65*value);
            markerItem.setShape(topShape.createTransformedShape(
                    AffineTransform.getTranslateInstance(0,120-65*value)));
        }
    }


    /**
     * Updates the arrow that points to the target value, if there is a target value.  Subclasses
     * may override this.
     */
    protected void updateArrow(double value) {
        if (value > 1) {
            arrowItem.setStyle(PTMeter.arrowOverStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(AffineTransform.getTranslateInstance(0,55)));
        }
        else if (value < -1) {
            arrowItem.setStyle(PTMeter.arrowOverStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(AffineTransform.getTranslateInstance(0,185)));
        }
        else {
            arrowItem.setStyle(PTMeter.arrowStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(
                    AffineTransform.getTranslateInstance(0,120-65*value)));
        }
    }


    /**
     * Response to a mouse click that displays an informative message.
     * Override this method in a subclass to change the default response.
     */
    @Override
    public void handleClick(Point2D p, MouseEvent e, DObject at) {
        // The note is shown only when the click falls inside the frame and the parameter can be
        // dragged. Otherwise the click is handled as an ordinary tile click.
        if (frameItem.getShape().contains(p) && parameter != null && parameter.canStartDrag())
            at.setNote(Toolbox.getString("NOTE_CLICK_TO_SET"));
        else
            super.handleClick(p, e, at);
    }


    /**
     * Upon a click on the frame, lets the user enter a new parameter value.
     */
    @Override
    public void onClick(Point2D p, MouseEvent e, DObject at) {
        if (frameItem.getShape().contains(p) && parameter != null && parameter.canStartDrag())
            handleClick2(p, e, at);
    }

}
