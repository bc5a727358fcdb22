/*
 * Builds a panel tile that draws a linked device and acts on that device when the tile is clicked.
 * The static create factory accepts renderer types 0 to 72. addShapes assembles the rounded
 * outline, the graphics for the renderer, the title, the device's own symbol at a fifth of its
 * size and the outlined bodyShapeSet. A left-button drag passes through the link checks in onDrag
 * and then calls actuate, which picks the save, import, export or device-click action from
 * rendererId. The tile can be dragged but refuses every drop and every kind of content, and its
 * popup menu adds items to remove the device and to show it.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.ShapeArray;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.DeviceExportAction;
import com.briririx.savvy.ui.DeviceImportMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.RemoveDeviceFromTileMenuItem;
import com.briririx.savvy.ui.ShowDeviceMenuItem;

import java.awt.Color;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * A canned graphic symbol that reflects status data from a physical device 
 * which can be actuated by clicking in the tile displayed.
 */
public class DeviceTile extends PanelLinkTile {
    private static final PaintStyle borderStyle2 = new PaintStyle(Palette.TRANSPARENT_WHITE, PanelLinkTile.lightGray, PaintStyle.OUTLINED);
    private static final DShape borderShape = new DShape("S 6 6 180 228 5 5", borderStyle2);

    public static final PaintStyle whiteStyle = new PaintStyle(Palette.TRANSPARENT_WHITE, Color.white, PaintStyle.OUTLINED);
    public static final DShape bodyShape = new DShape("S 134 172 50 60 4 4", whiteStyle);
    /**
     * Wrapped in a one-element ShapeArray so it can be placed as a symbol through DObject;
     * addShapes adds it last, at the origin, with the identity rule.
     */
    public static final Symbol bodyShapeSet = new ShapeArray(new Shape2[] {bodyShape});

    public static final Color backgroundColor = new Color(0xf0f0f0);
    public static final PaintStyle grayStyle2 = new PaintStyle(backgroundColor, backgroundColor, PaintStyle.FILLED);
    public static final DShape lidShape = new DShape("S 134 172 50 60 4 4", grayStyle2);
    public static final Symbol lidShapeSet = new ShapeArray(new Shape2[] {lidShape});

    /**
     * Scales both axes by 0.2, so a device symbol 500 units wide is drawn 100 units wide inside
     * the tile.
     */
    public static final RenderRule scaleFifth = new RenderRule(AffineTransform.getScaleInstance(.2, .2));


    /**
     * Accepts renderer types 0 through 72 inclusive. Any other type, or any exception while
     * building the tile, is logged and yields null, so callers must check the result; for example,
     * type 73 throws, is logged and returns null.
     */
    public static PanelTile create(UserData.PanelTileD rb) {
        try {
            int type = rb.getType();
            if (type < 0 || type > 72) {
                throw new Exception("invalid device renderer encountered: " + type);
            } else {
                return new DeviceTile(rb, type);
            }
        } catch (Exception ex) {
            Toolbox.logException(ex);
            return null;
        }
    }

    public DeviceTile (UserData.PanelTileD rb, int type) {
        super(rb, type, 0);
    }


    public String toString() {
        return "Device tile";
    }

    // Polymorphic helper method
    protected void addShapes(ArrayList shapes, RenderContext viewer) {
        // Stored in the inherited primaryShape field and replaced on each call.
        primaryShape = new DShape("S 5 5 182 230 16 16", bodyPen);
        shapes.add(primaryShape);

        // The graphics specific to the renderer are keyed by this tile's rendererId.
        buildGraphics(rendererId, shapes, viewer);

        // The title text comes from toString(), so every device tile shows "Device tile".
        shapes.add(new DString(viewer,
                96.0F, 25.0F,
                160.0F, titleStyle,
                1,
                toString()));

        // The linked device is drawn as its own symbol, scaled to a fifth of its size.
        shapes.add(new DObject(viewer, 134.0, 172.0, tileData.getDevice(), scaleFifth));
        shapes.add(new DObject(0d, 0d, bodyShapeSet, RenderRule.identityRule));
    }

    /**
     * Value updates are ignored by this tile.
     */
    public void onValueChanged(int value) {
    }

    /**
     * Moving the pointer over the tile only updates the status text and the cursor; the tile is
     * actuated in onDrag.
     */
    public void onMouseOver(Point2D origPoint, MouseEvent e, DObject obj) {
        // set the tooltip text
        obj.setStatus(Toolbox.getString("NOTE_CLICK_TO_ACTUATE"));
        // set the cursor
        obj.setCursor(Palette.FINGER_CURSOR);
    }

    public void onDrag(Point2D origPoint, MouseEvent e, DObject obj) {
        // Only the left button actuates; drags with any other button do nothing.
        if (Palette.isLeftButton(e)) {
            // With a valid link, the entered password must match the tile's password. With an
            // unlinked mark, the user must confirm. Otherwise the tile acts at once.
            if (hasValidLink()) {
                // check the password first
                if (askLinkPassword() == tileData.getPassword()) {
                    actuate(e);
                }
            } else if (hasUnlinkedMark()) {
                // check for deliberate link
                if (confirmLink()) {
                    actuate(e);
                }
            } else {
                // proceed without challenge
                actuate(e);
            }
        }
    }

    /**
     * Dispatches on rendererId. Type 58 runs the device's save step if the device is saveable and
     * reports the outcome either way; 59 and 60 run the import and export actions directly; any
     * other type hands the mouse event to the device. Any exception is shown to the user instead
     * of propagating out of the mouse handler.
     */
    private void actuate(MouseEvent e) {
        try {
            Device device = tileData.getDevice();
            switch (rendererId) {
                case 58:
                    if (device.isSaveable()) {
                        device.beforeSave();
                        Toolbox.showMessage("Parameters were saved");
                    } else {
                        Toolbox.showMessage("Parameter save is not used for this device");
                    }
                    break;
                case 59:
                    // the device popup's settings pair: import (59) and export (60)
                    new DeviceImportMenuItem(device, null, true).doClick();
                    break;
                case 60:
                    new DeviceExportAction(device, null, true).doClick();
                    break;
                default:
                    device.handleClick(e);
            }
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }

    protected void addMenuItems(JPopupMenu menu, Point2D p, MouseEvent e) {
        // The separator is added only when needed, so these items follow any entries already in
        // the menu.
        Palette.addSeparatorIfNeeded(menu);

        menu.add(new RemoveDeviceFromTileMenuItem(this));

        menu.add(new ShowDeviceMenuItem(tileData.getDevice(), p, e));
    }

    protected boolean acceptsDevice() {
        return false;
    }

    protected boolean acceptsParameter() {
        return false;
    }

    protected boolean acceptsLink() {
        return false;
    }

    /**
     * The tile can be dragged, yet it refuses every drop, device, parameter and link.
     */
    public boolean isDraggable() {
        return true;
    }

    public boolean acceptsDrop(DropTargetEvent e) {
        return false;
    }

}
