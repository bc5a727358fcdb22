/*
 * Represents one function block of a device as a diagram block. Its count, kind, index, label and
 * manual page come from the FunctionBlockDevice description, and its parameter values come from
 * the owning Device. Whether the block is active is decided by the device's own rule or by the
 * value of the controlling parameter named by parentId. That activity picks the drawing style and
 * the clipboard text. Context menus differ between editor events and other events, and edit items
 * appear only when editing is allowed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.PlotStyle;
import com.briririx.savvy.plot.SfdEditor;
import com.briririx.savvy.ui.ActionMenuItem;
import com.briririx.savvy.ui.AttributeTarget;
import com.briririx.savvy.ui.CommandMenuItem;
import com.briririx.savvy.ui.HelpBrowser;
import com.briririx.savvy.ui.MenuBuilder;
import com.briririx.savvy.ui.PropertyMenuItem;
import com.briririx.savvy.ui.ShowInfoMenuItem;
import com.briririx.savvy.ui.ToggleMenuItem;
import com.briririx.savvy.ui.UiTheme;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Comparator;

import javax.swing.JPopupMenu;

public class DeviceParameter extends FunctionBlock {

    private Device device;

    /**
     * Shared comparator that orders these blocks by the functionId of their description (see
     * PositionComparator).
     */
    public static final Comparator BY_POSITION = new PositionComparator();

    public DeviceParameter(Device device, FunctionBlockDevice devInfo) {
        // Passes null and -1 to the base constructor. getIndex and getFunctionKind below return
        // type.id instead of a stored index.
        super(null, devInfo, -1);
        this.device = device;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceParameter)) {
            return false;
        }
        DeviceParameter pb = (DeviceParameter)o;
        // Two blocks are equal when they hold the very same description object, compared by
        // reference, whichever device they belong to.
        return type == pb.type;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public int getCount() {
        return type.elementCount;
    }

    @Override
    public int getFunctionKind() {
        return type.id;
    }

    @Override
    public int getIndex() {
        // Index and function kind both come from the description id, so a description with id 12
        // gives 12 for both.
        return type.id;
    }

    @Override
    public void refresh() {
        // Device blocks cannot be refreshed this way; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected PlotStyle getShapeStyle() {
        // Blocks that hasZeroValue reports as active draw in the ACTIVE style, and all others draw
        // in INACTIVE.
        return (hasZeroValue()) ? PlotStyle.ACTIVE : PlotStyle.INACTIVE;
    }

    @Override
    protected Color getTextColor() {
        return UiTheme.deviceTextColor;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean hasSinks() {
        // A parentId of 0 means there is no controlling parameter; any other value names the
        // parameter this block depends on.
        int parentId = ((FunctionBlockDevice)type).parentId;
        return parentId != 0;
    }

    // True when the block is active: no controlling parameter, or the controlling parameter is set.
    @Override
    public boolean hasZeroValue() {
        // A device with its own activity rule decides alone, and the parentId check below is then
        // skipped.
        if (device.hasCustomBlockActivity()) {
            return device.isBlockActive(this);
        }
        int parentId = ((FunctionBlockDevice)type).parentId;
        if (parentId == 0) {
            return true;
        }
        // If the device has no parameter with that id, the block counts as inactive.
        Parameter p = device.findParameter(parentId);
        if (p == null) {
            return false;
        }
        // Boolean and other kinds alike count as active when the parameter value is non-zero.
        if (p.info.kind == ParameterKind.BOOLEAN) {
            return p.isNonZero();
        }
        else {
            return p.isNonZero();
        }
    }

    protected boolean getDragShape() {
        // Edit items are enabled only when editing is allowed and the device is not read-only. The
        // result is handed to each menu item below.
        return AboutInfo.canEdit() && !device.isReadOnly();
    }

    @Override
    public void showContextMenu(Point2D p, MouseEvent evt) {

        JPopupMenu menu;

        if (SfdEditor.isEditorEvent(evt)) {

            // In the editor, a click on one of this block's parameters shows that parameter's own
            // menu instead of the block menu.
            Parameter hit = findParameterAt(p);

            if (hit != null) {

                menu = hit.createPopupMenu(evt);
            }
            else {
                menu = new JPopupMenu();
                menu.add(new ShowInfoMenuItem(this));
                // The manual item is added only when the description names a manual page.
                if (type.manualPage != null) {
                    menu.add(new CommandMenuItem(Toolbox.getString("MENU_SHOW_MANUAL_PAGE"), type.manualPage));
                }

                if (AboutInfo.canEdit()) {
                    menu.addSeparator();
                    menu.add(new ActionMenuItem(this, evt.getComponent(), getDragShape()));
                    menu.add(new ToggleMenuItem(this, evt.getComponent(), getDragShape()));
                    menu.add(new PropertyMenuItem(this, this, evt.getComponent(), getDragShape()));
                    // A MouseEvent is a ComponentEvent, so the first cast holds. The target found
                    // for the event must be an AttributeTarget.
                    MenuBuilder.addTargetItems(menu, this, (AttributeTarget)UiTheme.findTarget((ComponentEvent)evt), getDragShape());
                }
            }
        }
        else {
            // Outside the editor, the menu offers only info and, when editing is allowed, the
            // action item.
            menu = new JPopupMenu();
            menu.add(new ShowInfoMenuItem(this));
            if (AboutInfo.canEdit()) {
                menu.addSeparator();
                menu.add(new ActionMenuItem(this, evt.getComponent(), getDragShape()));
            }
        }

        UiTheme.showPopup(menu, evt);
    }

    @Override
    public void openProperties() {
        // Hands the label, the clipboard text, the manual page and the "text/html" type to the
        // help browser.
        HelpBrowser.show(getLabel(), toClipboardText(), type.manualPage, "text/html");
    }

    @Override
    public String getIdentifier() {
        return type.label;
    }

    @Override
    public String getDisplayName() {
        return getIdentifier();
    }

    @Override
    public String toClipboardText() {
        StringBuffer sb = new StringBuffer();
        sb.append(getIdentifier());
        sb.append("\n");
        sb.append(type.description);
        // The activity line is added only for blocks with a controlling parameter, giving for
        // example "label\ndescription\nActive".
        if (hasSinks()) {
            sb.append("\n");
            sb.append((hasZeroValue()) ? "Active" : "Inactive");
        }
        return sb.toString();
    }

    @Override
    public Parameter getParameter(int i) {
        // Looks the id up on the whole device, whereas hasParameter checks only the description's
        // own parameter map.
        return device.findParameter(i);
    }

    @Override
    public boolean hasParameter(int i) {
        return ((FunctionBlockDevice)type).hasParameter(i);
    }

}
