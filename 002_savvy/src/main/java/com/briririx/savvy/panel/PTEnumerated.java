package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Colors;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Switch panel tile for writable enumerated parameters, with tick marks
 * and no labels.
 */
public class PTEnumerated extends PTSwitch {


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 24;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        // The parameter must be writable, since this tile lets the user change it.
        return parameter.descriptor.kind == ParameterKind.ENUMERATED  &&  parameter.isWritable();
    }


    public PTEnumerated(UserData.PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Enumerated Switch panel tile " + parameter.toString();
    }


    /**
     * There are never labels for this control type.
     */
    @Override
    protected boolean hasLabels() {
        // This tile always draws tick marks without labels.
        return false;
    }


    /**
     * Does this subclass draw ticks marks at each detent point?
     */
    @Override
    protected boolean hasTicks() {
        return true;
    }


    /**
     * Response to a mouse click that displays an informative message.
     * Override this method in a subclass to change the default response.
     */
    @Override
    public void handleClick(Point2D p, MouseEvent e, Attributes at) {
        // The hint is shown only when the click is on the knob and the parameter can be dragged.
        if (knob.getShape().contains(p) && parameter.canStartDrag())
            at.setNote(Toolbox.getString("NOTE_CLICK_TO_SET"));
        else
            super.handleClick(p, e, at);
    }


    /**
     * Upon right click on the knob, lets the user enter a new parameter value.
     */
    @Override
    public void onClick(Point2D p, MouseEvent e, Attributes at) {
        // Only a right-button press on the knob opens value entry. Left-button handling stays with
        // PTSwitch.
        if (Colors.isRightButtonDown(e) && knob.getShape().contains(p) && parameter.canStartDrag())
            handleClick2(p, e, at);
    }


}
