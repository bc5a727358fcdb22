package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.PopupUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Root class for pushbutton panel tiles.
 */
public abstract class PTPushbutton extends ParameterTile {

    /*======================================================== Constants === */

    protected static GeneralPath upSymbolPath = null;

    protected static GeneralPath downSymbolPath = null;

    static {
        try {
            upSymbolPath = PathShape.parsePath("S 36 60 120 120 40 40");
            // The smaller inner square, which is also the hit area.
            downSymbolPath = PathShape.parsePath("S 46 70 100 100 20 20");
        } catch (Exception xxx) {
            Toolbox.logError(xxx);
        }
    }

    /*=========================================================== Globals === */

    private PathShape hitShape;

    /**
     * The outer (unlit) symbol shape
     */
    protected PathShape upShape = null;

    /**
     * The inner symbol shape
     */
    protected PathShape downShape = null;

    /**
     * Whether the user has pressed (as opposed to jsut released)
     * the mouse button.  This is important for making sure we
     * don't set value '1' and then '0' when the user clicks but
     * doesn't release the button inside the hot area.
     */
    private boolean pressed = false;

    /*=========================================================== Colors ==== */

    private static final Color offColor = new Color(0xCCCCCC);

    private static final Color onColor = new Color(0xFFCC33);

    private static final PaintStyle offStyle = new PaintStyle(offColor, offColor, PaintStyle.FILL);

    private static final PaintStyle onStyle = new PaintStyle(onColor, onColor, PaintStyle.FILL);

    /*==================================================== Object Methods === */

    public PTPushbutton(UserData.PanelTileD panelData, Parameter param) {
        super(panelData, param);
        // Only the inner square responds to presses and to the actuate hint.
        hitShape = new PathShape(downSymbolPath, plainStyle);
    }

    /**
     * Add the button's shapes.
     */
    @Override
    protected void addShapes(ArrayList shapes, RenderContext context) {
        super.addShapes(shapes, context);

        // The up (and off) symbol
        upShape = new PathShape(upSymbolPath, getOffStyle(), context);
        // The down (and initially off) symbol
        downShape = new PathShape(downSymbolPath, getDownOffStyle(), context);

        shapes.add(upShape);
        shapes.add(downShape);

        if (parameter != null) {
            // Skipped when the tile has no parameter, since updateDisplay() reads the parameter
            // value.
            refreshDisplay();
        }
    }

    /**
     * Update the display with the current value(s) of the parameter.
     */
    @Override
    protected void updateDisplay() {
        if (upShape != null && downShape != null) {
            // Any non-zero value shows the pressed styles on both squares.
            boolean value = (parameter.getValue() != 0);
            upShape.setStyle(value ? getOnStyle() : getOffStyle());
            downShape.setStyle(value ? getDownOnStyle() : getDownOffStyle());
        }
    }

    /*------------------------------------------------------ Click Handling -- */

    @Override
    public void handleClick(Point2D point, MouseEvent event, Attributes info) {
        if (hitShape.getOutline().contains(point) && parameter.canStartDrag()) {
            String prompt = Toolbox.getString("NOTE_CLICK_TO_ACTUATE");
            info.setNote(prompt);
        } else {
            super.handleClick(point, event, info);
        }
    }

    /**
     * Make sure the button does not remain "pressed".
     */
    @Override
    public void applyInfo(Attributes info) {
        // Before new info is applied, a held button is released so that a non-latching parameter
        // is not left at 1.
        if (pressed) {
            setActuated(false);
        }
        super.applyInfo(info);
    }

    /**
     * Respond to MouseDown (press) events.
     */
    @Override
    public void onMousePress(Point2D point, MouseEvent event, Attributes info) {
        // The value is set only when the right-button test, the hit area and canStartDrag() all
        // pass. Otherwise pressed stays false and the later release does nothing.
        if (PopupUtil.isRightButtonDown(event) && hitShape.getOutline().contains(point) && parameter.canStartDrag()) {
            setActuated(true);
        }
    }

    /**
     * Respond to MouseUp (release) events.
     */
    @Override
    public void onMouseClick(Point2D point, MouseEvent ev, Attributes info) {
        // Any release after a press clears the button, inside or outside the hit area.
        if (pressed) {
            setActuated(false);
        }
    }

    /**
     * Set the parameter's actuation; a latching function block is only
     * ever set, never cleared.
     */
    private void setActuated(boolean flag) {
        try {
            // A latching block is written 1 on press and never 0. A release only clears pressed.
            if (isLatching()) {
                if (flag) {
                    parameter.setValue(1.0);
                }
            } else {
                parameter.setValue(flag ? 1.0 : 0);
            }
            // Updated only after setValue() succeeds. On an exception the error is reported and
            // pressed keeps its old value.
            pressed = flag;
        } catch (Exception xxx) {
            Toolbox.reportError(xxx);
        }
    }

    private boolean isLatching() {
        FunctionBlock fb = parameter.getFunctionBlock();
        // Latching only when the parameter's function block has type code 227 and the block index
        // equals the parameter id. A parameter with no function block is non-latching.
        return fb != null && fb.type.code == 227 && fb.index == parameter.id;
    }

    /**
     * Methods to be overridden by subclasses -
     */
    protected PaintStyle getOffStyle() {
        return offStyle;
    }

    protected PaintStyle getOnStyle() {
        return onStyle;
    }

    /**
     * Subclasses must supply the inner square's styles. The outer square's off and on styles have
     * defaults that can be overridden.
     */
    protected abstract PaintStyle getDownOffStyle();

    protected abstract PaintStyle getDownOnStyle();
}
