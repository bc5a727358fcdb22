package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Displays the parameter value as text, with its name and units.
 */
public class PTDigitalMeter extends ParameterTile {

    protected static final FontStyle valueStyle =
            new FontStyle(Color.black, new Font("sansserif",Font.BOLD,60));
    protected static final FontStyle altValueStyle =
            new FontStyle(Color.black, new Font("sansserif",Font.BOLD,60));
    protected static final FontStyle unitStyle =
            new FontStyle(Color.black, new Font("sansserif",Font.BOLD,30));
    protected static final Color dimColor = new Color(0xcccccc);
    protected static final PaintStyle frameStyle =
            new PaintStyle(dimColor, dimColor, PaintStyle.FILLED);

// shapes for all of the graphics
    protected static GeneralPath displayShape = null;
    static {
        try {
            displayShape = DShape.parsePath("R 10 50 172 60");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }

    private DShape displayItem = null;
    protected DString valueText = null;
    private DString altValueText = null;    // display the target value here for linked parameters
    private DString unitText = null;


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 26;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        // Both NUMERIC and INTEGER parameters can be shown as text.
        if (parameter.info.kind == ParamType.ANALOG)
            return true;
        if (parameter.info.kind == ParamType.INTEGER)
            return true;
        return false;
    }


    /**
     * Class constructor.
     */
    public PTDigitalMeter(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Digital Meter panel tile " + parameter.toString();
    }

    /**
     * Adds the hood, the warning bar, the display frame and the text items.
     */
    @Override
    protected void addShapes(ArrayList shapes, RenderContext rc) {
// add a basic, un-illuminated "hood"
        shapes.add(hoodItem);

// add the warning bar
        barShape = new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", barStyle);
        shapes.add(barShape);
        // The marker starts hidden, so the warning is not shown until something makes it visible.
        markerShape = new DShape("M 170 9 L 180 26 L 160 26 L 170 9 M 170 16 L 170 20 M 170 23", WARNING_STYLE);
        markerShape.setVisible(false);
        shapes.add(markerShape);

    // add the frame
        displayItem = new DShape(displayShape, frameStyle, rc);
        shapes.add(displayItem);

        if (parameter != null) {
        // add the parameter name
            shapes.add(new DString(rc, 96, 25, 160, nameStyle, 1, getParameterName()));

        // add the value display
            valueText = new DString(rc, 96, 100, 172, valueStyle, 1, "");
            shapes.add(valueText);

        // add the unit name
            unitText = new DString(rc, 96, 220, 160, unitStyle, 1, getLinkedParameter().getUnit());
            shapes.add(unitText);

        // add the target value display
            if (isLinked()) {
                // The second text line shows the target value, and only for linked tiles.
                altValueText = new DString(rc, 96, 180, 172, altValueStyle, 1, "");
                shapes.add(altValueText);
            }

            // updateShapes() runs before refreshDisplay(), so the bar and hood are set before the
            // text is filled in.
            updateShapes();
            refreshDisplay();
        }
    }


    /**
     * Refreshes the display items when the parameter value
     * changes -- sets the value text.
     */
    @Override
    protected void updateDisplay() {
        if (parameter != null) {
            // Each text item can be null until addShapes() has run with a parameter, so each one
            // is checked separately.
            if (valueText != null)
                valueText.setText(parameter.formatValue(parameter.getValue(), false));
            if (altValueText != null)
                altValueText.setText(formatLinked(false));
            if (unitText != null)
                unitText.setText(getLinkedParameter().getUnit());
        }
    }


    /**
     * Response to a mouse click that displays an informative message.
     * Override this method in a subclass to change the default response.
     */
    @Override
    public void handleClick(Point2D p, MouseEvent e, DObject at) {
        // A click inside the display area that can set the value shows a hint. Any other click
        // goes to the default handling.
        if (displayItem.getShape().contains(p) && parameter.canStartDrag())
            at.setNote(Toolbox.getString("NOTE_CLICK_TO_SET"));
        else
            super.handleClick(p, e, at);
    }


    /**
     * Upon a click on the display, lets the user enter a new parameter value.
     */
    @Override
    public void onClick(Point2D p, MouseEvent e, DObject at) {
        if (displayItem.getShape().contains(p) && parameter.canStartDrag())
            handleClick2(p, e, at);
    }

}
