/*
 * A fixed function block for one part of a device, described by its deviceFlavor row rather than
 * by project data. It takes its id, stride and flag from that row and resolves parameters through
 * the device. It cannot be dragged, resized, cleared or copied, and it builds its own right-click
 * menus. Whether it is active comes from the device's scan state or from the connections of its
 * flag parameter, and that drives its plot style and description.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.ui.BlockLinkMenuItem;
import com.briririx.savvy.ui.ChangeFeedbackNameMenuItem;
import com.briririx.savvy.ui.CloneMaintainer;
import com.briririx.savvy.ui.DescribeMenuItem;
import com.briririx.savvy.ui.ImageRegistry;
import com.briririx.savvy.ui.MainWindow;
import com.briririx.savvy.ui.OpenManualMenuItem;
import com.briririx.savvy.ui.ShowDetailsMenuItem;
import com.briririx.savvy.ui.Theme;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Comparator;

import javax.swing.JPopupMenu;

public class DeviceFunctionBlock extends FunctionBlock {

    private Device device;

    public DeviceFunctionBlock(Device d, DataRow f) {
        // The parent gets a null first argument and -1; everything used below comes from
        // deviceFlavor and the device passed here.
        super(null, f, -1);
        device = d;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DeviceFunctionBlock)) return false;
        DeviceFunctionBlock fb = (DeviceFunctionBlock)o;
        // This is an identity comparison: two blocks are equal only when they share the same
        // deviceFlavor object, whatever their devices. hashCode uses the same field, so equal
        // blocks hash alike.
        return deviceFlavor == fb.deviceFlavor;
    }

    public int hashCode() {
        return deviceFlavor.hashCode();
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public int getStride() {
        return deviceFlavor.stride;
    }

    @Override
    public int getCount() {
        return deviceFlavor.id;
    }

    @Override
    public int getId() {
        return deviceFlavor.id;
    }

    @Override
    public int getFirstKey() {
        // Assumes the row's parameter keys are Integers; any other key type makes this cast throw
        // ClassCastException.
        return (Integer)((DataRow)deviceFlavor).parameters.firstKey();
    }

    @Override
    public void clearItems() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected PlotStyle getPlotStyle() {
        return isActive()? PlotStyle.ACTIVE: PlotStyle.INACTIVE;
    }

    @Override
    protected Color getColor() {
        return Theme.ITEM_COLOR;
    }

    public boolean isDraggable() {
        return false;
    }
    public boolean isResizable() {
        return false;
    }

    // Device function blocks cannot be cloned; this always throws.
    public void uploadTo(final Device dev, Placement p, final boolean copy) {
        try {
            throw new Exception("cannot clone device function blocks");
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    @Override
    public boolean hasFlag() {
        return ((DataRow)deviceFlavor).flagId != 0;
    }

    public boolean isActive() {
        // The checks run in order. During a scan the device's answer wins. Otherwise a flag id of
        // 0 means always active, and a flag the device cannot resolve means inactive. An INPUT
        // flag counts as active when it has incoming connections, and any other type counts as
        // active when it has outgoing ones.
        if (device.isScanning()) {
            return device.isBlockActive(this);
        }

        int flagId = ((DataRow)deviceFlavor).flagId;
        if (flagId == 0) return true;
        Parameter param = device.getParameter(flagId);
        if (param == null) return false;
        if (param.definition.valueType == ConnectionState.INPUT) {
            return param.hasIncoming();
        } else {
            return param.hasOutgoing();
        }
    }



    protected boolean isDevMode()
    {
        // This result is passed to the developer menu items below; it is true only when developer
        // mode is on and the device is not locked.
        return Environment.isDeveloperMode() && !device.isLocked();
    }

    @Override
    public void onMouseClick(Point2D p, MouseEvent me) {
        JPopupMenu menu;
        Parameter selected;

        // Handle popup menu.
        if (DeviceListView.isPopupTrigger(me)) {
            if ((selected = findParameterAt(p)) != null) {
                menu = selected.buildContextMenu(p, me);
            } else {
                menu = new JPopupMenu();
                menu.add(new DescribeMenuItem(this));
                if (deviceFlavor.helpUrl != null)
                    menu.add(new OpenManualMenuItem(Toolbox.getString("MENU_SHOW_MANUAL_PAGE"), deviceFlavor.helpUrl));
                if (Environment.isDeveloperMode()) {
                    menu.addSeparator();
                    menu.add(new ChangeFeedbackNameMenuItem(this, me.getComponent(), isDevMode()));
                    menu.add(new ShowDetailsMenuItem(this, me.getComponent(), isDevMode()));
                    menu.add(new BlockLinkMenuItem(this, this, me.getComponent(), isDevMode()));
                    // MouseEvent extends ComponentEvent, so the first cast always holds; the
                    // second assumes the block is shown inside a MainWindow.
                    MainWindow wnd = (MainWindow) Theme.findWindow((ComponentEvent) me);
                    CloneMaintainer.addCloneItems(me, menu, this, wnd, isDevMode());
                }
            }
        } else {
            // Ordinary clicks also open a menu, limited to describe and, in developer mode, the
            // rename entry.
            menu = new JPopupMenu();
            menu.add(new DescribeMenuItem(this));
            if (Environment.isDeveloperMode()) {
                menu.addSeparator();
                menu.add(new ChangeFeedbackNameMenuItem(this, me.getComponent(), isDevMode()));
            }
        }
        Theme.showMenu(menu, me);
    }



    public void openHelp() {
        ImageRegistry.openPage(describe(), getDescription(), deviceFlavor.helpUrl, "text/html");
    }

     public String getName() {
      return deviceFlavor.title;
    }

    @Override
    public String getShortName() {
        return getName();
    }


    /**
     * Return the description of this block: its name, its description and,
     * if it has a flag, whether it is active.
     */
    public String getDescription() {
        // Example: a flagged, inactive block named "Filter" with description "Low pass" gives
        // "Filter\nLow pass\nInactive".
        StringBuffer buf = new StringBuffer();
        buf.append(getName());
        buf.append("\n");
        buf.append(deviceFlavor.description);
        if (hasFlag()) {
            buf.append("\n");
            buf.append(isActive()? "Active": "Inactive");
        }
        return buf.toString();
    }

    public Iterable iterateParameters() {
        return new DeviceParameterIterable(this);
    }


    public Parameter getParameter(int id) {
        return device.getParameter(id);
    }

    public boolean hasParameterId(int id) {
        return ((DataRow)deviceFlavor).containsId(id);
    }

    public static final Comparator BLOCK_ORDER = new DeviceBlockComparator();

    // Rethrows the original throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }


}
