/*
 * Shows a parameter as a program tile: a labelled title bar, a hidden warning marker, an icon
 * square and a symbol. It shows no value, since updateDisplay does nothing. addShapes builds the
 * whole shape set itself instead of calling the base version. Listeners are attached to the
 * parameter's device. Every click sent to onMouseClick opens the parameter's editor.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.MenuListItem;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A panel tile which programs a device parameter.
 */
public class PTProgram extends ParameterTile {
    /*======================================================== Constants === */

    private static final Color programColor = new Color(0xFF6E97CB);

    private static final Color programAltColor = new Color(0x4E77AB);

    private static final PaintStyle programStyle = new PaintStyle(programColor, programColor, PaintStyle.FILL);

    private static final PaintStyle programAccentStyle = new PaintStyle(programColor, programAltColor, PaintStyle.SYMBOL);

    /**
     * Both paths are parsed once in the static block below, and each stays null if parsing fails.
     * Every new tile builds its hitShape from programIconPath.
     */
    protected static GeneralPath programIconPath = null;

    protected static GeneralPath programSymbolPath = null;

    static {
        // A parse failure is only logged, so any path after the failing one keeps its null value.
        try {
            programIconPath = PathShape.parsePath("S 36 60 120 120 40 40");
            programSymbolPath = PathShape.parsePath("R 89 90 14 50 M  89 140 L 96 155 L 103 140 r 0.5 96 116");
        } catch (Exception xxx) {
            Toolbox.logError(xxx);
        }
    }

    /*=========================================================== Globals === */

    private PathShape hitShape = new PathShape(programIconPath, programStyle);

    /*======================================================= Class Methods === */

    /**
     * Return a unique integer code which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        return 29;
    }

    /**
     * A factory method for identifying panel tiles which could meaningfully
     * be bound to a particular device parameter.
     */
    public static boolean isRecommended(Parameter param) {
        // The tile is recommended whenever the parameter's type reports itself as a program,
        // whatever its range.
        return param.descriptor.type.isProgram();
    }

    /*==================================================== Object Methods === */

    public PTProgram(PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Program panel tile " + parameter.toString();
    }

    @Override
    protected void addShapes(ArrayList shapes, RenderContext context) {
        // The base addShapes is not called, so this method supplies the tile's entire shape list.
        shapes.add(bodyShape);

        barShape = new PathShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", grayFillStyle);
        shapes.add(barShape);

        // Warning marker, hidden
        markerShape = new PathShape("M 170 9 L 180 26 L 160 26 L 170 9" + " M 170 16 L 170 20 M 170 23", WARNING_STYLE);
        // The marker is added to the list but hidden; nothing in this class makes it visible.
        markerShape.setVisible(false);
        shapes.add(markerShape);

        shapes.add(new MenuListItem(context, 96, 25, 160, labelStyle, 1, getParameterName()));

        // hitShape is both added to the list and used by handleClick to decide whether to show the
        // edit hint.
        shapes.add(hitShape);

        shapes.add(new PathShape(programSymbolPath, programAccentStyle));

        updateShapes();
    }

    @Override
    protected void attachListeners() {
        // Registers on the parameter's device. detachListeners must remove this tile from that
        // same device, or the registration remains.
        parameter.device.addListener(this);
    }

    @Override
    protected void detachListeners() {
        parameter.device.removeListener(this);
    }

    /**
     * Update the display with the current value(s) of the parameter.
     */
    @Override
    protected void updateDisplay() {
        // There's no LED...
    }

    /*------------------------------------------------------ Click Handling -- */

    @Override
    public void handleClick(Point2D point, MouseEvent event, Attributes info) {
        if (hitShape.getOutline().contains(point) && parameter.canStartDrag()) {
            String prompt = Toolbox.getString("NOTE_CLICK_TO_EDIT");
            info.setNote(prompt);
        } else {
            super.handleClick(point, event, info);
        }
    }

    /*
     * Open the parameter's editor.
     */
    @Override
    public void onMouseClick(Point2D point, MouseEvent event, Attributes info) {
        // Opens the editor for every click routed here. It skips the hit-area and canStartDrag
        // tests that handleClick applies before showing the hint.
        parameter.openEditor(event);
    }
}
