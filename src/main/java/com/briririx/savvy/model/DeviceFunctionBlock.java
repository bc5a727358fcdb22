/*
 * A function block that stands for a fixed part of a device: its type is a FunctionBlockDevInfo
 * and its parameters are read from the Device it was built with. Its active state is taken from
 * one designated device parameter, or from the device's own check while a reboot is pending. That
 * state drives both the border style and the clipboard text. A click opens a popup whose entries
 * depend on editor mode, user capability and the device's lock state. The block cannot be removed,
 * copied or selected.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ChangeFbNameMenuItem;
import com.briririx.savvy.ui.ClearSfdInfoAction;
import com.briririx.savvy.ui.FunctionBlockMenuItem;
import com.briririx.savvy.ui.InfoWindow;
import com.briririx.savvy.ui.OpenManualPageMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.SetSfdInfoMenuItem;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Comparator;

import javax.swing.JPopupMenu;

public class DeviceFunctionBlock extends FunctionBlock {

    private Device device;

    /**
     * The device is stored in this class, and getDevice, the parameter lookups and the active
     * check all read it from here.
     */
    public DeviceFunctionBlock(Device device, FunctionBlockDevInfo info) {
        super(null, info, -1);
        this.device = device;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeviceFunctionBlock)) {
            return false;
        }
        DeviceFunctionBlock afb = (DeviceFunctionBlock) other;
        // Two device blocks are equal only when they share the very same type object, compared by
        // reference.
        return this.blockType == afb.blockType;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public int getParameterCount() {
        return this.blockType.number;
    }

    @Override
    public int getTypeCode() {
        return this.blockType.id;
    }

    @Override
    public int getBaseId() {
        return this.blockType.id;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public static final Comparator WEIGHT_COMPARATOR = new WeightComparator();

    @Override
    protected PaintStyle getBorderStyle() {
        return allNonZeroParams() ? PaintStyle.ROUNDED_BOX_FAR : PaintStyle.ARROW_NOTCH;
    }

    @Override
    protected Color getLabelColor() {
        return Palette.SLATE;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public void copyInto(Device device, UserGraphicPoint parent, boolean trim) {
        // sneakyThrow lets the checked Exception escape although copyInto declares none. The
        // leading throw tells the compiler that the method ends here.
        throw sneakyThrow(new Exception("cannot clone device function blocks"));
    }

    @Override
    public boolean hasActiveParameter() {
        // A paramIndex of 0 means the block has no parameter that decides its active state.
        return ((FunctionBlockDevInfo)this.blockType).paramIndex != 0;
    }

    @Override
    public boolean allNonZeroParams() {
        // While the device needs a reboot, the device alone decides through acceptsChange and the
        // parameter is not read.
        if (device.needsReboot()) {
            return device.acceptsChange(this);
        }
        int index = ((FunctionBlockDevInfo)this.blockType).paramIndex;

        // With no designated parameter the block always counts as active. With a designated one
        // that the device lacks, it counts as inactive.
        if (index == 0) {
            return true;
        }

        Parameter parameter = device.getParameter(index);

        if (parameter == null) {
            return false;
        }

        // A flag parameter is active when it is set; a parameter of any other kind is active when
        // its value is non-zero.
        if (parameter.info.kind == ParamType.FLAG) {
            return parameter.isFlagSet();
        }

        return parameter.isNonZero();
    }

    protected boolean isMenuEnabled() {
        // Menu items that change the block are enabled only for engineers or higher, and only
        // while the device is unlocked.
        return Capabilities.isEngineerOrAbove() && !device.isLocked();
    }

    @Override
    public void onClick(Point2D pos, MouseEvent ev) {
        JPopupMenu pop = null;
        // In editor mode, a click on a parameter opens that parameter's own menu. A click
        // elsewhere on the block opens the block menu with the manual page and editing entries.
        if (SfdEditor.isEditorEvent(ev)) {
            Parameter p = this.findParameterAt(pos);
            if (p != null) {
                pop = p.createPopupMenu(pos, ev);
            }
            else {
                pop = new JPopupMenu();
                pop.add(new FunctionBlockMenuItem(this));
                if (this.blockType.manualPage != null) {
                    pop.add(
                        new OpenManualPageMenuItem(Toolbox.getString("MENU_SHOW_MANUAL_PAGE"), this.blockType.manualPage));
                }
                if (Capabilities.isEngineerOrAbove()) {
                    pop.addSeparator();
                    pop.add(new ChangeFbNameMenuItem(this, ev.getComponent(), isMenuEnabled()));
                    pop.add(new ClearSfdInfoAction(this, ev.getComponent(), isMenuEnabled()));
                    pop.add(new SetSfdInfoMenuItem(this, this, ev.getComponent(), isMenuEnabled()));
                    // The cast holds because every MouseEvent is a ComponentEvent.
                    SelectionManager.populateMenu(ev, pop, this, (AbstractFrame) Palette.getFrame((ComponentEvent) ev), isMenuEnabled());
                }
            }
        }
        else {
            // Outside editor mode the menu offers only the block item and, for engineers,
            // renaming.
            pop = new JPopupMenu();
            pop.add(new FunctionBlockMenuItem(this));
            if (Capabilities.isEngineerOrAbove()) {
                pop.addSeparator();
                pop.add(new ChangeFbNameMenuItem(this, ev.getComponent(), isMenuEnabled()));
            }
        }
        Palette.showPopup(pop, ev);
    }

    @Override
    public void showInfo() {
        InfoWindow.show(this.getDisplayName(), toClipboardText(), this.blockType.manualPage, "text/html");
    }

    @Override
    public String getQualifiedName() {
        return this.blockType.label;
    }

    @Override
    public String getDisplayName() {
        return this.getQualifiedName();
    }

    @Override
    public String toClipboardText() {
        StringBuffer s = new StringBuffer();
        s.append(getQualifiedName());
        s.append("\n");
        s.append(this.blockType.description);
        if (this.hasActiveParameter()) {
            s.append("\n");
            // The status line appears only for blocks with a designated parameter; for example, it
            // reads Inactive when no reboot is pending and that parameter reads zero.
            s.append(allNonZeroParams() ? "Active" : "Inactive");
        }
        return s.toString();
    }

    @Override
    public Iterable getParameters() {
        return new DevParameterIterable(this);
    }

    @Override
    public Parameter getParameterById(int paramId) {
        // Looks the id up on the whole device without checking that this block owns it; ownsId
        // makes that check against the type's parameter map.
        return device.getParameter(paramId);
    }

    @Override
    public boolean ownsId(int paramId) {
        return ((FunctionBlockDevInfo) this.blockType).hasParameter(paramId);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged and
        // the method never returns normally.
        throw (T) thrown;
    }
}
