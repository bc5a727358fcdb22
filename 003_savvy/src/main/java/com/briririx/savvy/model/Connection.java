/*
 * Models a link that carries a value from a source parameter to a target parameter, and gives
 * concrete connections shared logic for text, menus, the clipboard and creating links. Subclasses
 * supply the parameters, the delay and the activity state. The base class turns these into
 * descriptions with error tags, a context popup menu and three clipboard flavors. Static members
 * hold one pending start parameter that completePending later connects from, plus a listener
 * registry on a shared type tag. The static connect factory allocates a level and programs the
 * source device. createAutoscaledConnection may ask for a scale factor, insert a function block,
 * wire it up and place it on the device's diagram.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.PortTarget;
import com.briririx.savvy.ui.ChangePeriodMenuItem;
import com.briririx.savvy.ui.ConnectionPopupMenu;
import com.briririx.savvy.ui.DeleteConnectionItem;
import com.briririx.savvy.ui.DeleteParameterMenuItem;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.JumpMenuItem;
import com.briririx.savvy.ui.ScalerSpinner;
import com.briririx.savvy.ui.TypeMenuItem;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Base class for a connection between parameters on two devices, or on the
 * same device.
 */

public abstract class Connection extends Item implements Transferable
    {
    public boolean isLevelUnique (List allConnections)
    {
    // Level 0 returns true at once, and so does any connection in the list with level 0. Otherwise
    // the method returns false as soon as any level repeats.
    if (getLevel() == 0)
        return true;

    // One flag per level: level n marks slot n - 1, so the table covers levels 1 to 32. With
    // levels 3, 5, 3 in the list, slot 2 is set by the first entry and found set by the third, so
    // the result is false.
    boolean [] used = new boolean [32];
    for (Iterator i = allConnections.iterator(); i.hasNext();)
        {
        Connection conn = (Connection) i.next();
        int level = conn.getLevel();

        if (level == 0)
            return true;

        level--; // levels start at 1
        if (used [level])
            return false;
        used [level] = true;
        }
    // True is reached only when every level in the list is nonzero and distinct. An empty list
    // returns true for a connection with a nonzero level.
    return true;
    }

    public int getMinLevel() { return 0; }

    /**
     * Selection flag for this connection, read and written only through isSelected and
     * setSelected; it starts cleared.
     */
    private boolean selected = false;

    /**
     * Base defaults that subclasses can override. A level of 0 makes isLevelUnique accept the
     * connection at once, and the label and name default to empty strings.
     */
    public int getLevel() { return 0; }
    public abstract double getDelay();
    public abstract Parameter getSourceParameter();
    public abstract Parameter getTargetParameter();
    public String getLabel() { return ""; }
    public String getName() { return ""; }
    public boolean supportsScaling() { return false; }

    ////////////////////////////////////
    //
    // Mutator methods
    //
    public void setDelay (double newDelay) { throw new UnsupportedOperationException(); }

    /**
     * execute only forwards to executeImpl, and the base executeImpl throws
     * UnsupportedOperationException. A subclass must override one of them before either is called.
     */
    public void execute() throws InterruptedException { executeImpl(); }
    public void executeImpl() throws InterruptedException { throw new UnsupportedOperationException(); }

    public boolean conflictsWith (Connection other) { return false; }
    public boolean isSelected() { return selected; }
    /**
     * Both ends must be known for a connection to be resolved. appendErrors adds the unresolved
     * tag to descriptions when either end is null.
     */
    public boolean isResolved() { return getSourceParameter() != null && getTargetParameter() != null; }
    public boolean isDeletable() { return false; }

    public void setSelected (boolean flag) { selected = flag; }

    public String toString()
        {
        StringBuffer buffer = new StringBuffer();

        Parameter source = getSourceParameter();
        if (source != null)
            buffer.append (source.getFullPath());
        else
            buffer.append ("?");
        buffer.append (" @");
        buffer.append (getDelay());
        buffer.append ("ms -> ");

        Parameter target = getTargetParameter();
        if (target != null)
            buffer.append (target.getFullPath());
        else
            buffer.append (getMissingLabel());

        appendErrors (buffer);
        return buffer.toString();
        }

    /**
     *  Generates a description of this connection of the form
     *  "SOURCE @DELAYms -> TARGET", where SOURCE and TARGET parameter names
     *  are relative to the given device.
     */

    public String describe (Device device)
        {
        StringBuffer buffer = new StringBuffer();

        Parameter source = getSourceParameter();
        // Unlike toString, a missing source also drops the delay, so the text starts with "? -> ".
        // Names come from getNameFor, so they are relative to the given device rather than full
        // paths.
        if (source != null)
            {
            buffer.append (source.getNameFor (device));
            buffer.append (" @");
            buffer.append (getDelay());
            buffer.append ("ms -> ");
            }
        else
            buffer.append ("? -> ");

        Parameter target = getTargetParameter();
        if (target != null)
            buffer.append (target.getNameFor (device));
        else
            buffer.append (getMissingLabel());

        appendErrors (buffer);
        return buffer.toString();
        }

    /**
     * Appends up to two tags, each after a space: unresolved when either end is missing, and
     * collision when the target reports more than one incoming link. Both tags can appear
     * together.
     */
    private void appendErrors (StringBuffer buffer)
        {
        if (!isResolved())
            {
            buffer.append (" ");
            buffer.append (Toolbox.getString ("CONN_ERROR_UNRESOLVED"));
            }

        Parameter target = getTargetParameter();
        if (target != null && target.isMultiIncoming())
            {
            buffer.append (" ");
            buffer.append (Toolbox.getString ("CONN_ERROR_COLLISION"));
            }
        }

    /**
     * Text shown in place of an absent target by toString and describe; it is public and not
     * final, so a subclass can replace it.
     */
    public String getMissingLabel() { return "?"; }

    /**
     *  Writes details about this connection to a report; the base class writes nothing.
     */

    public void writeDetails (Device device, PrintWriter report)
        {
        }

    /**
     *  @param delay    The total delay time
     *  @param period   The update period
     *
     *  @return delay / period rounded to the nearest step count, limited to
     *          1000 and never zero.
     */

    protected static int computeSteps (double delay, double period)
        {
        // Rounds to the nearest whole step, with halves rounding up. For example, delay 25 with
        // period 10 gives 2.5, which rounds to 3. Delay 20000 with period 10 gives 2000, which is
        // capped at 1000. Delay 4 with period 10 gives 0.4, which rounds to 0 and is then raised
        // to 1.
        int steps = (int) Math.round (delay / period);
        if (steps > 1000)
            steps = 1000;

        if (steps == 0) // never return zero steps
            steps = 1;

        return steps;
        }

    ////////////////////////////////////
    //
    // Utility methods
    //
    public boolean isLoopback()
        {
        // Loopback means both ends sit on the same device object, compared by reference. A
        // connection with either end unknown is never loopback.
        Parameter sourceParameter = getSourceParameter();
        if (sourceParameter == null)
            return false;

        Parameter targetParameter = getTargetParameter();
        if (targetParameter == null)
            return false;

        return sourceParameter.device == targetParameter.device;
        }

    public abstract boolean isActive();

    /**
     * Flavor whose transfer data is the connection object itself. Its display name comes from the
     * CONNECTION_FLAVOR resource string, set in the static block once the flavor exists.
     */
    public static DataFlavor connectionFlavor = new DataFlavor (Connection.class, null);
    static { connectionFlavor.setHumanPresentableName (Toolbox.getString ("CONNECTION_FLAVOR")); }
    /**
     * Flavors are reported in this order: the connection object first, then the plain String form,
     * then the text/plain Unicode stream.
     */
    private static DataFlavor[] flavors =
        { connectionFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor() };
    /**
     * Shared registry for every connection listener; the registrar methods below add listeners to
     * it, remove them and fire events through it.
     */
    private static TypeTag typeTag = new TypeTag ("Connection");
    /**
     * Start parameter of a connection being built, shared application-wide. setPending sets it,
     * completePending consumes it, and getPending clears it when its device has gone.
     */
    private static Parameter pendingStart = null;

    public static boolean isValidKind (int kind)
        { return FbeUtil.isIncomingIndex (kind); }

    /**
     * A matching pair needs both ends present and device-resident, on the same device object, and
     * with transfer kinds that Parameter.isCompatibleKind accepts. It returns false at the first
     * test that fails.
     */
    public boolean isMatchingPair()
        {
        Parameter left = getSourceParameter();
        if (left == null)
            return false;
        if (!left.isDeviceResident())
            return false;

        Parameter right = getTargetParameter();
        if (right == null)
            return false;
        if (!right.isDeviceResident())
            return false;

        if (left.device != right.device)
            return false;

        return Parameter.isCompatibleKind (left.definition.transfer, right.definition.transfer);
        }

    public JPopupMenu createPopupMenu (MouseEvent mouse)
        { return createPopupMenu (mouse, null); }

    public JPopupMenu createPopupMenu (MouseEvent mouse, DMenuItem optionalItem)
        {
        JPopupMenu menu = new ConnectionPopupMenu ();
        // advanced starts from the global environment setting and is turned off only when a view
        // is found under the mouse and that view is read-only.
        boolean advanced = Environment.isAdvanced();

        // a read-only view turns off the advanced options

        DeviceListView view = DeviceListView.forEvent (mouse);
        if (view != null)
            {
            if (view.isReadOnly())
                advanced = false;
            }

        Parameter from = getSourceParameter();
        Parameter to = getTargetParameter();

        // Delete is offered for every connection, resolved or not.
        menu.add (new DeleteConnectionItem (this));

        // Change period needs scaling support and a source that passes its checker's refresh. The
        // target must also pass its checker, unless it is absent. The item is editable only when
        // the source device is not read-only.
        if (supportsScaling() && from != null && from.definition.checker. refresh (from))
            {
            if (to == null || to.definition.checker. refresh (to))
                menu.add (new ChangePeriodMenuItem (this, mouse.getComponent(), isEditable (from)));
            }

        // An absent end does not block this item. The item is enabled only in advanced mode, and
        // only when no present end sits on a read-only device.
        if ((from == null || from .definition.checker. refresh (from))
                && (to == null || to.definition.checker. refresh (to)))
            {
            menu.add (new DeleteParameterMenuItem (this,
                advanced && (from == null || !from.device.isReadOnly())
                         && (to == null || !to.device.isReadOnly())));
            }

        // Editability for the type item is judged on the target when there is one, and otherwise
        // on the source.
        if (DeviceListView.isTypeClick (mouse))
            {
            menu.add (new TypeMenuItem (this, DeviceListView.typeAt (mouse), mouse.getComponent(),
                         to == null ? isEditable (from) : isEditable (to)));
            }

        if (optionalItem != null)
            menu.add (optionalItem);

        // The separator splits the editing actions above it from the jump actions below it.
        menu.addSeparator();

        if (from != null)
            {
            // A single matching file for the source gives one direct jump item, while several are
            // grouped in a submenu with one item per file. A null or empty result adds nothing.
            // The target side below follows the same rule.
            PortTarget[] fromTargets = Toolbox.findParameterFiles (from);
            if (fromTargets != null && fromTargets.length > 0)
                {
                if (fromTargets.length == 1)
                    menu.add (new JumpMenuItem (
                        Toolbox.getString ("MENU_PARM_JUMP_IN"), from, fromTargets [0]));
                else
                    {
                    JMenu jump = new JMenu (Toolbox.getString ("MENU_PARM_JUMP_IN_SUBMENU"));
                    for (int i = 0; i < fromTargets.length; i++)
                        jump.add (DMenuItem.forTarget (from, fromTargets [i]));
                    menu.add (jump);
                    }
                }
            }

        if (to != null)
            {
            PortTarget[] toTargets = Toolbox.findParameterFiles (to);
            if (toTargets != null && toTargets.length > 0)
                {
                if (toTargets.length == 1)
                    menu.add (new JumpMenuItem (
                        Toolbox.getString ("MENU_PARM_JUMP_OUT"), to, toTargets [0]));
                else
                    {
                    JMenu jump = new JMenu (Toolbox.getString ("MENU_PARM_JUMP_OUT_SUBMENU"));
                    for (int i = 0; i < toTargets.length; i++)
                        jump.add (DMenuItem.forTarget (to, toTargets [i]));
                    menu.add (jump);
                    }
                }
            }

        return menu;
        }

    /**
     * An absent parameter counts as not editable, as does one whose device is read-only.
     */
    private boolean isEditable (Parameter parameter)
        { return parameter != null && !parameter.device.isReadOnly(); }

////////////////////////////////////
//
// Transferable implementation
//
    public final DataFlavor[] getTransferDataFlavors() { return flavors; }

    /**
     * Accepts exactly the three flavors listed in flavors, compared with equals.
     */
    public final boolean isDataFlavorSupported (DataFlavor flavor)
        {
        if (flavor.equals (connectionFlavor))
            return true;
        if (flavor.equals (DataFlavor.stringFlavor))
            return true;
        if (flavor.equals (DataFlavor.getTextPlainUnicodeFlavor()))
            return true;
        return false;
        }

    public final Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException
        {
        if (flavor.equals (connectionFlavor))
            return this;

        else if (flavor.equals (DataFlavor.stringFlavor))
            return toString();

        else if (flavor.equals (DataFlavor.getTextPlainUnicodeFlavor()))
            {
            // The "Unicode" charset encodes as UTF-16 with a byte-order mark. Any encoding failure
            // is logged and then reported as an unsupported flavor.
            try
                { return new ByteArrayInputStream (toString().getBytes ("Unicode")); }
            catch (Exception e)
                {
                Toolbox.logException (e);
                throw new UnsupportedFlavorException (flavor);
                }
            }
        // Any flavor other than the three supported ones is rejected.
        throw new UnsupportedFlavorException (flavor);
        }
    
////////////////////////////////////
//
// Registrar facility
//
    public static void addConnectionListener (ConnectionListener listener)
        { typeTag.addListener (listener); }

    /**
     * Removes a listener from the shared type tag registry.
     */
    public static void removeConnectionListener (ConnectionListener listener)
        { typeTag.removeListener (listener); }

    /**
     * Fires the event through the shared type tag, reaching the listeners added with
     * addConnectionListener.
     */
    public static void addNotifier (ModelEvent e)
        { typeTag.fireEvent (e); }

    ////////////////////////////////////
    //
    // Connection factory
    //
    public static void setPending (Parameter parameter)
        { pendingStart = parameter; }

    /**
     * The pending start is dropped when the registry no longer finds a device for its network. It
     * is also dropped when the registry maps that network to a different device object. Callers
     * therefore get either null or a parameter whose device is still registered.
     */
    public static Parameter getPending()
        {
        if (pendingStart != null)
            {
            Device device = DeviceRegistry.findDevice (pendingStart.device.getNetwork());
            if (device == null)
                pendingStart = null;
            }

        if (pendingStart != null)
            if (DeviceRegistry.findDevice (pendingStart.device.getNetwork()) != pendingStart.device)
                pendingStart = null;

        return pendingStart;
        }

    public static boolean hasPending()
        { return getPending() != null; }

    /**
     * Precondition: a pending start must exist, since it is dereferenced without a check. It stays
     * pending unless its definition status reaches DONE, so an unfinished attempt can be completed
     * by a later call.
     */
    public static void completePending (Parameter parameter)
        {
        pendingStart.connectTo (parameter);
        if (pendingStart.definition.status == ConnectionState.DONE)
            pendingStart = null;
        }

    /**
     * Both ends must be device-resident on equal devices. Any exception raised while checking,
     * including one from a null argument, is logged and yields false.
     */
    public static boolean areConnectable (Parameter source, Parameter target)
        {
        try {
            return source.device.equals (target.device)
                && source.isDeviceResident()
                && target.isDeviceResident();
            }
        catch (Exception ignore)
            { Toolbox.logException (ignore); return false; }
        }

    /**
     * Returns the allocated level as the connection handle. The level comes from the target
     * device, using its device pool for a resident target and its project pool otherwise.
     */
    public static int connect (Parameter source, Parameter target)
        {
        int level;
        if (target.isDeviceResident())
            level = target.device.allocateLevel (target);
        else
            level = target.device.allocateProjectLevel (target);
        int conn = -1;
        try {
            // When both devices share one network address and the source device is configured as
            // local, the loopback address is used as the destination instead.
            InetAddress destination = target.device.getNetwork().getAddress();
            if (destination.equals (source.device.getNetwork().getAddress()))
                if (source.device.getConfig().isLocal())
                    destination = NetworkHub.loopbackAddress;

            // A resident source is programmed with writeValue; otherwise readValue is used. Both
            // calls receive the larger scale of the two ends, the destination and the level.
            if (source.isDeviceResident())
                source.device.writeValue (source, maxScale (source, target), destination, level);
            else
                source.device.readValue (source, maxScale (source, target), destination, level);
            conn = level;
            return conn;
            }
        catch (Exception e)
            {
            // On failure the level just taken from the target device is returned to it before the
            // exception propagates, so a failed attempt does not keep a level allocated.
            target.device.releaseLevel (level);
            throw e;
            }
        }

    /**
     * Passes each end to its own definition and takes the larger of the two results as the scale
     * for connect.
     */
    private static double maxScale (Parameter source, Parameter target)
        {
        return Math.max
            (source.definition.createEditor (source),
             target.definition.createEditor (target));
        }

    /**
     * Autoscaling applies only when exactly one end is device-resident, which the exclusive-or
     * checks, and that device's project allows scaling. int to uint8 and uint8 to int always
     * qualify. uint8 to uint8 qualifies only when the ratio between the two ends differs from 1.
     */
    public static boolean isAutoscaleCandidate (Parameter source, Parameter target)
        {
        if (source.isDeviceResident() ^ target.isDeviceResident())
            {
            Parameter deviceParameter = (source.isDeviceResident() ? source : target);

            if (deviceParameter.device.getProject().allowsScaling())
                {
                if (source.definition.transfer == TransferType.intXfer
                 && target.definition.transfer == TransferType.uint8Xfer)
                    return true;

                if (source.definition.transfer == TransferType.uint8Xfer
                 && target.definition.transfer == TransferType.intXfer)
                    return true;

                if (source.definition.transfer == TransferType.uint8Xfer
                 && target.definition.transfer == TransferType.uint8Xfer)
                    {
                    Parameter projectParameter = source.isDeviceResident() ? target : source;
                    Parameter deviceNode = deviceParameter;
                    // A ratio of exactly 1 means the two uint8 ends already agree, so no scaling
                    // block is suggested.
                    double ratio = projectParameter.device.getRatio (projectParameter, deviceNode);
                    return ratio != 1;
                    }
                }
            }

        return false;
        }

    /**
     * Returns the connection level from connect, or -2 when the user cancels. A uint8 to uint8
     * link with factor 1 is connected directly without a block. Otherwise a function block of the
     * chosen kind is inserted on the resident device, and the connection runs between the block
     * and the other end.
     */
    public static int createAutoscaledConnection
       (Parameter source, Parameter target, boolean autoPlaceBlock)
        {
        // Runtime exceptions pass through unchanged, and every other throwable, including the
        // Exceptions thrown below for odd types or orientations, is rethrown as is through
        // sneakyThrow. The method therefore needs no throws clause.
        try {
        assert (source.isDeviceResident() ^ target.isDeviceResident());

        // function block kind: 790 int -> uint8, 789 uint8 -> int, 788 uint8 -> uint8
        int kind = -1;
        if (source.definition.transfer == TransferType.intXfer
         && target.definition.transfer == TransferType.uint8Xfer)
            kind = 790;
        else if (source.definition.transfer == TransferType.uint8Xfer
         && target.definition.transfer == TransferType.intXfer)
            kind = 789;
        else if (source.definition.transfer == TransferType.uint8Xfer
         && target.definition.transfer == TransferType.uint8Xfer)
            kind = 788;
        else
            throw new Exception ("unexpected types encountered in createAutoscaledConnection: "
                + source.definition.transfer + " -> " + target.definition.transfer);

        // Exactly one end is resident, as the assertion requires, so the two roles are split by
        // that one flag.
        boolean sourceResident = source.isDeviceResident();
        Parameter deviceParameter = (sourceResident ? source : target);
        Parameter projectParameter = (sourceResident ? target : source);

        double ratio = projectParameter.device.getRatio (projectParameter, deviceParameter);

        // The ratio is measured from the project end to the device end. When the device end is the
        // target it is inverted, so a ratio of 4 becomes 0.25 before it is offered as the default.
        if (!sourceResident)
            ratio = 1 / ratio;

        // Only the uint8 to uint8 kind offers the no-scale button. The returned NaN from a cancel
        // is the only non-finite value expected here.
        double scaleFactor = askScaleFactor (source, target, ratio, kind == 788);
        if (!Double.isFinite (scaleFactor)) // cancel
            return -2;
        else if (788 == kind && scaleFactor == 1)
            return Connection.connect (source, target); // no need to interpose a block
        else
            {
            Project project = deviceParameter.device.getProject();

            FunctionBlockType blockType = FunctionBlock.createBlock (kind, project);
            // The project reserves a run of slots for the block, starting at index. The offsets
            // below are counted from that index.
            int index = project.allocateIndex (blockType.slots);
            FunctionBlock block = new FunctionBlock (project, blockType, index);
            project.addBlock (block);

            Parameter deviceInput = null;
            Parameter deviceOutput = null;

            // With kind 790 and index 100 and a resident source: the source is linked to slot 102
            // (input offset 2), and the connection then starts from slot 103 (spacing 3). In every
            // case the factor is written to slot 100, since the output offset is 0.
            if (source == deviceParameter)
                {
                deviceInput = deviceParameter.device.getParameterAt (index + getInputOffset (kind));
                deviceParameter.device.setLink (source, deviceInput);

                source = deviceParameter.device.getParameterAt (index + getSpacing (kind));
                }
            else // target is device-resident
                {
                // Mirror case: the block slot at the spacing offset feeds the resident target, and
                // the connection is redirected to end at the block's input slot.
                deviceInput = deviceParameter.device.getParameterAt (index + getSpacing (kind));
                deviceParameter.device.setLink (deviceInput, target);

                target = deviceParameter.device.getParameterAt (index + getInputOffset (kind));
                }

            // The scale factor is stored in the block's output-offset slot, which is slot 0 for
            // all three block kinds.
            deviceOutput = deviceParameter.device.getParameterAt (index + getOutputOffset (kind));
            deviceOutput.setValue (scaleFactor);

        // -
        // Establish the connection...

            int conn = connect (source, target);

        // -
        // Analyze relative positions and orientation of the parameters to decide
        // how best to lay out the control block on the graphic...

            if (autoPlaceBlock)
                {
                UserData userData = deviceParameter.device.getUserData();
                Placement deviceBlock = userData.getOptions (deviceParameter.functionBlock);
                // The anchor sits at the resident parameter's offset within its own block, raised
                // by 10 units, at the same depth. The block is then placed relative to this
                // anchor.
                Placement controlBlock = new Placement
                    (deviceBlock.x + deviceParameter.functionBlock.getOffsetX (deviceParameter),
                     deviceBlock.y + deviceParameter.functionBlock.getOffsetY (deviceParameter) - 10,
                     deviceBlock.z);

                Orientation orientation = deviceParameter.getOrientation();

                Placement placement;
                // Each orientation picks a fixed shift from the anchor. For a resident source
                // facing right, an anchor at (200, 90) puts the block at (250, 90). Facing top
                // moves it to (250, -30). Any orientation other than the four sides aborts with an
                // exception.
                if (sourceResident)
                    {
                    if (orientation == Parameter.ORIENTATION_RIGHT)
                        placement = new Placement (controlBlock.x + 50, controlBlock.y, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_TOP)
                        placement = new Placement (controlBlock.x + 50, controlBlock.y - 120, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_LEFT)
                        placement = new Placement (controlBlock.x -150, controlBlock.y, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_BOTTOM)
                        placement = new Placement (controlBlock.x + 50, controlBlock.y + 60, controlBlock.z);
                    else
                        throw new Exception ("unexpected graphics orientation: " + orientation);
                    }
                else // deviceParameter is target
                    {
                    deviceInput = deviceParameter;
                    if (orientation == Parameter.ORIENTATION_RIGHT)
                        placement = new Placement (controlBlock.x + 50, controlBlock.y, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_TOP)
                        placement = new Placement (controlBlock.x - 150, controlBlock.y - 120, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_LEFT)
                        placement = new Placement (controlBlock.x -150, controlBlock.y, controlBlock.z);
                    else if (orientation == Parameter.ORIENTATION_BOTTOM)
                        placement = new Placement (controlBlock.x - 150, controlBlock.y + 60, controlBlock.z);
                    else
                        throw new Exception ("unexpected graphics orientation: " + orientation);
                    }
                // After placement the block's links are recorded in the diagram data of the
                // resident device, the source device and the target device. The source and target
                // data are then reset.
                userData.configure
                    (block, placement, blockType.reversed, UserData.STATE_0);
                userData.addConnection (userData.getConnectionOf (deviceInput));

                UserData sourceData = source.device.getUserData();
                sourceData.addConnection (sourceData.createConnection (target, conn));
                sourceData.reset();

                UserData targetData = target.device.getUserData();
                targetData.addConnection (targetData.getConnectionOf (target));
                targetData.reset();
                }

            return conn;
            }
        } catch (RuntimeException e)
            { throw e; }
          catch (Throwable e)
            { throw sneakyThrow (e); }
        
        }
        
    /**
     * All three block kinds use input offset 2, output offset 0, and a spacing of 4, except kind
     * 790, which uses 3. Any other kind maps to 0 in every table.
     */
    private static int getInputOffset (int kind)
        {
        switch (kind)
            {
            case 788:
                return 2;
            case 789:
                return 2;
            case 790:
                return 2;
            default:
                return 0;
            }
        }

    private static int getOutputOffset (int kind)
        {
        switch (kind)
            {
            case 788:
                return 0;
            case 789:
                return 0;
            case 790:
                return 0;
            default:
                return 0;
            }
        }

    private static int getSpacing (int kind)
        {
        switch (kind)
            {
            case 788:
                return 4;
            case 789:
                return 4;
            case 790:
                return 3;
            default:
                return 0;
            }
        }

    /**
     *
     *  @param advanced When true, also offer a "no scale" option, which returns 1,
     *                  besides "Proceed" and "Cancel".
     *
     *  @return The chosen scale factor, or NAN if the user elects to cancel.
     */

    private static double askScaleFactor
      (Parameter source, Parameter destination, double ratio, boolean advanced)
        {
        // The title text and the button set depend on advanced, which the caller sets only for
        // uint8 to uint8 links.
        JLabel title = new JLabel (Toolbox.getString (
            advanced ? "INFO_AUTOSCALE_CONN_OPT" : "INFO_AUTOSCALE_CONN"));
        title.setFont (new Font ("sanserif", Font.BOLD, 14));

        JLabel sourceLabel = new JLabel (source.describe());

        JLabel arrowLabel = new JLabel ("->");

        JLabel destinationLabel = new JLabel (destination.describe());

        JLabel factorLabel = new JLabel ("Scaler:");

        // The spinner starts at the computed ratio and is bounded to the range 0 to 10000. Its
        // value is what Proceed returns.
        ScalerSpinner spinner = new ScalerSpinner (ratio, 0, 10000);

        JLabel note = new JLabel (Toolbox.getString ("NOTE_AUTOSCALE_CONN"));
        note.setFont (new Font ("sanserif", Font.ITALIC, 12));

        // The grid has four rows: the title across three columns; the source, an arrow and the
        // destination; the label and the spinner; and the note across three columns.
        JPanel panel = new JPanel (new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints ();
        constraints.insets = new Insets (5, 5, 5, 5);

            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 3;
            panel.add (title, constraints);

            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            panel.add (sourceLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            panel.add (arrowLabel, constraints);

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            panel.add (destinationLabel, constraints);

            // gridwidth is not reset here, so it keeps the value 1 set for row 1.
            constraints.gridx = 0;
            constraints.gridy = 2;
            panel.add (factorLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 2;
            panel.add (spinner, constraints);

            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.gridwidth = 3;
            panel.add (note, constraints);

        if (advanced)
            {
            String[] options = { Toolbox.getString ("BUTTON_PROCEED"),
                                 Toolbox.getString ("BUTTON_NO_SCALE"),
                                 Toolbox.getString ("BUTTON_CANCEL") };

            // Cancel is the default button. Closing the window returns -1, which falls to the
            // cancel branch and yields NaN.
            int choice = JOptionPane.showOptionDialog
               (null,
                panel,
                Toolbox.getString ("LABEL_AUTOSCALE_CONN"),
                JOptionPane.OK_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon ("wrenchWarn.jpg"),
                options,
                options [2]); // default = cancel

            // Choice 0 returns the spinner's value, choice 1 returns 1 so the caller connects
            // without a block, and any other choice returns NaN.
            switch (choice)
                {
                case 0: // proceed
                    return spinner.getScale();

                case 1: /* no scale */
                    if (advanced)
                        return 1;
                    else
                        return Double.NaN;  // cancel

                default: // cancel
                    return Double.NaN;
                }
            }
        else // not advanced
            {
            String[] options = { Toolbox.getString ("BUTTON_PROCEED"),
                                 Toolbox.getString ("BUTTON_CANCEL") };

            // In the two-button form, only choice 0 proceeds. Closing the window or pressing
            // Cancel both give NaN, which the caller turns into -2.
            int choice = JOptionPane.showOptionDialog
               (null,
                panel,
                Toolbox.getString ("LABEL_AUTOSCALE_CONN"),
                JOptionPane.OK_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon ("wrenchWarn.jpg"),
                options,
                options [1]); // default = cancel

            switch (choice)
                {
                case 0: // proceed
                    return spinner.getScale();

                default: // cancel
                    return Double.NaN;
                }
            }
        }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
        {
        // The cast to T is unchecked and erased at run time, so the original throwable leaves
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
        }

    }
