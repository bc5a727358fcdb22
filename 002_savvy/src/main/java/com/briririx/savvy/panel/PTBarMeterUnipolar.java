package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Bar meter where the range starts at zero as a minimum -- utilize all available
 * space for the display.
 */
public class PTBarMeterUnipolar extends PTBarMeter {


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 19;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        return (parameter.info.kind == ParamType.ANALOG  &&
                parameter.getMinimum() >= 0
        );
    }


    public PTBarMeterUnipolar(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Unipolar bar meter panel tile " + parameter.toString();
    }
    

    /**
     * The minimum is never below zero.
     */
    @Override
    public double getMin() {
        // The minimum is clamped to zero, so ranges derived from getMin() never extend below zero.
        return Math.max(0, super.getMin());
    }


    @Override
    protected GeneralPath getBaseline() {
        // Zero sits at the bottom of the frame, so the bottom line serves as the axis.
        return bottomShape;
    }


    @Override
    protected void updateBar(double value) {
        if (value > 1) {
            frameItem.setStyle(PTMeter.frameOverStyle);
            fillItem.setStyle(PTMeter.fillOverStyle);
            markerItem.setStyle(overStyle);
            // The unipolar bar uses the whole 130-unit height, from the zero line at y 185 up to y
            // 55.
            fillRect.setRect(46, 55, 100, 130);
            markerItem.setShape(topShape.createTransformedShape(AffineTransform.getTranslateInstance(0,55)));
        }
        else if (value < 0) {
            frameItem.setStyle(PTMeter.frameOverStyle);
            fillItem.setStyle(PTMeter.fillOverStyle);
            markerItem.setStyle(overStyle);
            // A negative value is out of range here. The bar collapses to zero height at the
            // baseline and the over styles are shown.
            fillRect.setRect(46, 185, 100, 0);
            markerItem.setShape(topShape.createTransformedShape(AffineTransform.getTranslateInstance(0,185)));
        }
        else {
            frameItem.setStyle(PTMeter.frameStyle);
            fillItem.setStyle(PTMeter.fillStyle);
            markerItem.setStyle(normalStyle);
            // For example, 0.5 gives a rectangle from y 120 to 185; a value of 1 reaches y 55.
            fillRect.setRect(46, 185-130*value, 100, 130*value);
            markerItem.setShape(topShape.createTransformedShape(AffineTransform.getTranslateInstance(0,185-130*value)));
        }
    }

    @Override
    protected void updateArrow(double value) {
        if (value > 1) {
            arrowItem.setStyle(PTMeter.arrowOverStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(AffineTransform.getTranslateInstance(0,55)));
        }
        else if (value < 0) {
            arrowItem.setStyle(PTMeter.arrowOverStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(AffineTransform.getTranslateInstance(0,185)));
        }
        else {
            arrowItem.setStyle(PTMeter.arrowStyle);
            arrowItem.setShape(arrowShape.createTransformedShape(
                    AffineTransform.getTranslateInstance(0,185-130*value)));
        }
    }
}
