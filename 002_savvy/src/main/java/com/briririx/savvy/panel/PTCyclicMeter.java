package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Meter whose needle turns one full circle for every 10000 units of the
 * parameter value.
 */
public class PTCyclicMeter extends PTMeter {

    protected static final PaintStyle needleStyle =
            new PaintStyle(Color.BLACK,Color.WHITE,PaintStyle.OUTLINED);

    protected static GeneralPath needleShape = null;

    static {
        try {
            needleShape = DShape.parsePath("M 94 122 L 98 122 L 98 57 L 100 57 L 96 42 L 92 57 L 94 57 Z");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 27;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        if (parameter.group != null) {
            // Only the parameter at a fixed offset from its function block's index is recommended
            // for these block type codes.
            if (parameter.group.type.code == 231 || parameter.group.type.code == 232)
                return (parameter.id - parameter.group.index == 9);
            else if (parameter.group.type.code == 220)
                return (parameter.id - parameter.group.index == 2);
        }
        return false;
    }


    public PTCyclicMeter(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Cyclic meter panel tile " + parameter.toString();
    }


    @Override
    protected void addShapes(ArrayList shapes, RenderContext rc) {
        super.addShapes(shapes, rc);

    // add the basic "dome"
        domeItem = new DShape(domeShape, frameStyle, rc);
        shapes.add(domeItem);

        if (parameter != null) {
        // add the needle
            needleItem = new DShape(needleStyle, rc);
            needleItem.setShape(needleShape);
            shapes.add(needleItem);

            // This is called last so that the needle already exists when updateDisplay() rotates
            // it.
            refreshDisplay();
        }
    }


    @Override
    protected void updateDisplay() {
        if (needleItem != null) {
            // One full turn corresponds to 10000 units. For example, 2500 gives 90 degrees, and
            // values beyond 10000 simply wrap around.
            double t = 360 * parameter.getValue()/10000;
            // The extra 180 degrees flips the needle. It is rotated about (96,120), near the base
            // of needleShape.
            needleItem.setShape(needleShape.createTransformedShape(
                    AffineTransform.getRotateInstance((180+t)*Math.PI/180, 96, 120)));
        }
    }


}
