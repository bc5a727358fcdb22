package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.ui.ChangeParameterNameMenuItem;
import com.briririx.savvy.ui.ChangeUserEnumMenuItem;
import com.briririx.savvy.ui.CopyParameterMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.OverlayPanel;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.ParameterRescaleMenuItem;
import com.briririx.savvy.ui.RemoveMenuItem;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.BoundedValue;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * One parameter of a device: its table entry (info) bound to the device, or the function block,
 * that holds it. The value is kept as the raw bytes of the entry's transfer type; the entry's
 * kind (ParamType) gives scale, format, units and limits.
 */
public class Parameter extends Interactor implements EventSource, Comparable, BoundedValue,
        java.awt.datatransfer.Transferable, java.awt.datatransfer.ClipboardOwner, PacketReceiver {

    // Directions of a parameter in a function block.
    public static final LabelKey DIR_NONE = new LabelKey("DIRECTION_NONE");
    public static final LabelKey DIR_INPUT = new LabelKey("DIRECTION_INPUT");
    public static final LabelKey DIR_OUTPUT = new LabelKey("DIRECTION_OUTPUT");
    public static final LabelKey DIR_INTERNAL = new LabelKey("DIRECTION_INTERNAL");

    // Protection levels of the parameter file.
    public static final ProtectionLevel OPERATE = new OperateProtection();
    public static final ProtectionLevel ENGINEER = new EngineerProtection();
    public static final ProtectionLevel PHANTOM = new PhantomProtection();
    public static final ProtectionLevel RESERVED = new ReservedProtection();
    public static final ProtectionLevel FACTORY = new FactoryProtection();
    public static final ProtectionLevel HIDDEN = new HiddenProtection();
    public static final ProtectionLevel IMPORT = new ImportProtection();
    public static final ProtectionLevel NO_EXPORT = new NoExportProtection();
    public static final ProtectionLevel OPAQUE = new OpaqueProtection();

    // How a connection's end attaches to a parameter's connector.
    public static final LabelKey ATTACH_DEFAULT = new LabelKey("ATTACH_DEFAULT");
    public static final LabelKey ARROW_ATTACHMENT = new LabelKey("ATTACH_ARROW");
    public static final LabelKey DIRECT_ATTACHMENT = new LabelKey("ATTACH_DIRECT");
    // Ends of a route that stop at an off-page connection label.
    public static final LabelKey FROM_LABEL = new LabelKey("ATTACH_FROM_LABEL");
    public static final LabelKey TO_LABEL = new LabelKey("ATTACH_TO_LABEL");

    /** Direction of a parameter that its block never shows (no connector, never hit). */
    public static final LabelKey GROUP_HIDDEN = new LabelKey("DIRECTION_HIDDEN");
    /** Protection of a placeholder entry of the parameter file: no access at all. */
    public static final ProtectionLevel DUMMY = new DummyProtection();

    // Sides on which a parameter's graphic is anchored.
    public static final Orientation UP = new Orientation("ORIENTATION_UP");
    public static final Orientation RIGHT = new Orientation("ORIENTATION_RIGHT");
    public static final Orientation DOWN = new Orientation("ORIENTATION_DOWN");
    public static final Orientation LEFT = new Orientation("ORIENTATION_LEFT");

    /** Flavor for dragging and copying a parameter within the program. */
    public static final DataFlavor parameterFlavor =
        new DataFlavor(Parameter.class, "Savvy Parameter");

    /** Orders parameters by id. */
    public static final Comparator COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            return Integer.compare(((Parameter) a).id, ((Parameter) b).id);
        }
    };

    /** Orders parameters by name, then by id. */
    public static final Comparator nameComparator = new Comparator() {
        public int compare(Object a, Object b) {
            int c = String.valueOf(((Parameter) a).getName())
                .compareToIgnoreCase(String.valueOf(((Parameter) b).getName()));
            return c != 0 ? c : COMPARATOR.compare(a, b);
        }
    };

    // First id of the parameters of a device's function-block program (the macro base).
    private static final int PROGRAM_BASE = 12288;

    public final ParameterInfo info;
    public final Device device;
    /** The function block that owns this parameter, or null for a table parameter. */
    public final FunctionBlock group;
    public final int id;

    /** Conversion factors of types with options; filled by initialize(). */
    public double[] factors = {1.0};
    /** The parameter that shares this one's connection events (Firmware), if any. */
    public Parameter peer;
    /** Checks values written to an FBE parameter; null accepts every value. */
    public ParameterValidator validator;
    /** Values of the parameters this one depends on, as last seen. */
    public double[] dependentValues = new double[0];

    private byte[] value;
    private final ListenerRegistry listeners = new ListenerRegistry(this);
    private final List connections = new ArrayList();

    protected Parameter() {
        this.info = null;
        this.device = null;
        this.group = null;
        this.id = -1;
    }

    public Parameter(ParameterInfo info, Device device) {
        this.info = info;
        this.device = device;
        this.group = null;
        this.id = info.index;
    }

    public Parameter(ParameterInfo info, FunctionBlock group, int id) {
        this.info = info;
        this.device = group.getDevice();
        this.group = group;
        this.id = id;
    }

    /** Ids from the program base up belong to the device's function-block program. */
    public static boolean isDeviceParameter(int id) {
        return id >= PROGRAM_BASE;
    }

    /** Negative ids are the device's own local (FBE) parameters. */
    public static boolean isFbeParameter(int id) {
        return id < 0;
    }

    /** Whether values of the two transfer types may pass over a connection unchanged. */
    public static boolean sameTransfer(TransferType a, TransferType b) {
        return a.getClass() == b.getClass() && a.getSize() == b.getSize();
    }

    public static void copyValue(Parameter source, Parameter target) {
        target.setValue(source.getValue());
    }

    public boolean isFbe() {
        return isFbeParameter(id);
    }

    /** Whether the parameter stands for an entry of its device's table (an unknown one does not). */
    public boolean isResolved() {
        return info != null;
    }

    public boolean isFunctionBlock() {
        return group != null;
    }

    /** Whether a parameter is being dragged: dragging one draws a wire from it. */
    public static boolean isWireDragging() {
        return DragController.getDragItem() instanceof Parameter;
    }

    /** Whether a dragged parameter hovers over another parameter, a possible end of the wire. */
    public static boolean isPeeking() {
        Interactor hover = DragController.getHoverItem();
        return isWireDragging() && hover instanceof Parameter && hover != DragController.getDragItem();
    }

    /** Whether a connection may start or end at this parameter. */
    public boolean isWirable() {
        return info.mayConnectInput || info.mayConnectOutput;
    }

    /** A read-only parameter keeps its value (and value set) fixed. */
    public boolean isFixed() {
        return !isWritable();
    }

    // ------------------------------------------------------------ names

    /** The user's name for it (ChangeParameterNameMenuItem) where there is one, else its own (a cleared name is none). */
    public String getName() {
        String label = device == null || device.getUserData() == null ? null : device.getUserData().getLabel(this);
        return label != null && label.length() > 0 ? label : info.name;
    }

    public boolean hasValidLabel() {
        return getName() != null && getName().trim().length() > 0;
    }

    public String getFullName() {
        return device == null ? getName() : device.getDisplayName() + " / " + getName();
    }

    /** The short name where the parameter is on the given device, else the full name. */
    public String getNameRelativeTo(Device d) {
        return d == device ? getName() : getFullName();
    }

    @Override
    public String describe() {
        return getFullName();
    }

    @Override
    public String toString() {
        return getName() + " (" + id + ")";
    }

    // ------------------------------------------------------------ value

    public byte[] getRawValue() {
        return value;
    }

    public void setRawValue(byte[] bytes) {
        value = bytes;
        fireEvent(new DeviceEvent(this, 20));
    }

    /** Raw value as the device reports it, or NaN while nothing has been read. */
    public double getValue() {
        return value == null ? Double.NaN : info.range.decodeValue(value);
    }

    /** Writes the value to the device in its transfer type, keeps it and has the device send it on. */
    public void setValue(double d) {
        try {
            device.writeValue(id, info.range, d);
            setRawValue(info.range.encodeValue(d));
            device.sendParameter(id);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets the value from its text in SI units (as exported); errors go to the listener, or are
     * thrown where there is none.
     */
    public void importValue(String text, ProgressListener listener) {
        try {
            info.range.setFromText(this, text);
        } catch (Exception e) {
            if (listener == null) {
                throw e;
            }
            listener.reportError(e);
        }
    }

    /** Takes the value of the parameter with the same id on the other device. */
    public void copyFrom(Device other) {
        Parameter source = other.getParameter(id);
        if (source != null) {
            setValue(source.getValue());
        }
    }

    /** The value in display units (scaled) or raw. */
    public double getDoubleValue(boolean scaled) {
        return scaled ? getValue() * getScale() : getValue();
    }

    /** Reads the value's bytes from the device (program blocks and the like). */
    public byte[] readFromDevice() {
        return device.readRaw(id, info.range);
    }

    /** Writes the bytes to the device, then keeps them as the value (program blocks and the like). */
    public void writeRaw(byte[] bytes) throws InterruptedException {
        device.writeRaw(id, info.range, bytes);
        setRawValue(bytes);
    }

    /** As writeRaw. */
    public void setData(byte[] bytes) throws InterruptedException {
        writeRaw(bytes);
    }

    /** As writeRaw (program imports, the editors' OK, a typed text). */
    public void setBytes(byte[] bytes) throws InterruptedException {
        writeRaw(bytes);
    }

    /** The reply to a poll of this parameter (IpDeviceAddress): a read response's value is taken. */
    public void receive(int packetTag, byte[] packet) {
        device.acknowledgeAsync(packetTag);
        byte[] payload = info.range.extractPayload(packet);
        if (payload != null) {
            setRawValue(payload);
        }
    }

    /** A phantom's poll (IpDeviceAddress): the value is read from the phantom's store; listeners hear only of a change. */
    public void updateFromDevice() {
        byte[] bytes = readFromDevice();
        if (!java.util.Arrays.equals(bytes, value)) {
            setRawValue(bytes);
        }
    }

    /** Reads the value back from the device. */
    public void refresh() throws InterruptedException {
        info.kind.refresh(this);
        setRawValue(readFromDevice());
    }

    /** Whether the device keeps the value (it is not transient). */
    public boolean isStored() {
        return !info.transientFlag;
    }

    public double getDefaultValue() {
        return info.kind.getDefaultValue(this);
    }

    public boolean isNonZero() {
        return getValue() != 0;
    }

    /** The flag bit of a ParamType.FLAG parameter (DeviceFunctionBlock). */
    public boolean isFlagSet() {
        throw new UnsupportedOperationException("flag bit is not available: no part says which bit of a flag parameter it is");
    }

    public boolean isAtDefault() {
        return getValue() == getDefaultValue();
    }

    /** Puts the value into the map, in the words its transfer type uses. */
    public void copyValuesTo(ValueMap vals) {
        info.range.writeValue(this, vals);
    }

    /** Throws where the value lies outside the parameter's limits or its device refuses it. */
    public void validateValue(double v) {
        if (Double.isNaN(v) || v < getMinimum() || v > getMaximum() || !device.isValidValue(this, v)) {
            throw new IllegalArgumentException(formatValue(v) + ": " + getName());
        }
    }

    /** Where the parameter is placed on its device's diagram, or null. */
    public UserGraphicPoint getPoint() {
        UserData data = device.getUserData();
        return data != null ? data.getPoint(this) : null;
    }

    /** The page of its placement point (0 without one), as FunctionBlock gives its own. */
    @Override
    public int getPage() {
        UserGraphicPoint p = getPoint();
        return p == null ? 0 : p.page;
    }

    /** Value of a label, else of the number as formatValue shows it (its format, over its scale); NaN where neither reads. */
    public double parseValue(String text) {
        ValueEntry[] entries = getValueEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getText().equals(text)) {
                return entries[i].getValue();
            }
        }
        Number n = getFormat().parse(text.trim(), new java.text.ParsePosition(0));
        return n == null ? Double.NaN : n.doubleValue() / getScale();
    }

    /** The label of a value, or null. */
    public String labelFor(double v) {
        ValueEntry[] entries = getValueEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getValue() == v) {
                return entries[i].getText();
            }
        }
        return null;
    }

    /** The labels of the values: the definition's, and over them the user's own names (the user data's options). */
    public ValueEntry[] getValueEntries() {
        java.util.Map names = device == null || device.getUserData() == null ? null : device.getUserData().getOptions(this);
        if (names == null || names.isEmpty()) return info.enums == null ? null : info.enums.getValues();
        java.util.TreeMap<Double, String> all = new java.util.TreeMap<Double, String>(names);
        for (ValueEntry e : info.enums == null ? new ValueEntry[0] : info.enums.getValues()) all.putIfAbsent(e.getValue(), e.getText());
        List<ValueEntry> entries = new ArrayList<ValueEntry>();
        all.forEach((v, text) -> entries.add(new ValueEntry(v, text)));
        return entries.toArray(new ValueEntry[0]);
    }

    /** The value as text, with or without its unit, and its label where it has one. */
    public String formatValue(double v, boolean withUnit, boolean withLabels) {
        return info.kind.format2(this, v, withUnit, withLabels);
    }

    public String formatValue(double v) {
        return formatValue(v, false, true);
    }

    public String getValueText() {
        return formatValue(getValue(), true, true);
    }

    /** Status text while the pointer is over the parameter: its name and value. */
    public String getHoverText() {
        return getName() + " = " + getValueText();
    }

    /** Id, name, value, limits, access and transfer type, as HTML for an info window. */
    public String getInfoHtml() {
        StringBuffer b = new StringBuffer("<html><body><b>");
        b.append(escapeHtml(getFullName())).append("</b> (").append(id).append(")<br>");
        b.append(escapeHtml(getValueText())).append("<br>");
        b.append(escapeHtml(formatValue(getMinimum(), true, false))).append(" .. ");
        b.append(escapeHtml(formatValue(getMaximum(), true, false))).append("<br>");
        b.append(escapeHtml(String.valueOf(info.access))).append(", ");
        b.append(escapeHtml(String.valueOf(info.range))).append("</body></html>");
        return b.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Writes the value as a parameter element of a saved device file (what Device.load reads). */
    public void writeValue(PrintWriter w) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        w.print("<parameter id=\"" + id + "\" name=\"");
        XmlUtil.printEscaped(w, getName());
        w.print("\" canonical-value=\"");
        info.range.printValue(w, value, this);
        w.print("\" value=\"");
        info.range.printFormatted(w, value, this);
        w.print("\"/>\r\n");
    }

    // ------------------------------------------------------------ kind

    /** The user's scaler, format and units where the user rescaled it (RescalePanel), else its kind's. */
    public double getScale() {
        return rescaled() ? device.getUserData().getScaler(this) : info.kind.getScale(this);
    }

    public DecimalFormat getFormat() {
        return rescaled() ? device.getUserData().getFormat(this) : info.kind.getFormat(this);
    }

    public String getUnit() {
        return rescaled() ? device.getUserData().getUnits(this) : info.kind.getUnit(this);
    }

    private boolean rescaled() {
        return device != null && device.getUserData() != null && !Double.isNaN(device.getUserData().getScaler(this));
    }

    public String getUnitLabel() {
        return info.kind.getUnitLabel(this);
    }

    public double getMinimum() {
        return info.kind.getMinimum(this);
    }

    public double getMaximum() {
        return info.kind.getMaximum(this);
    }

    /** Fills the factors of a kind with options from the parameters it depends on. */
    public void initialize() {
        updateDependencies();
        if (dependentValues.length > 0) {
            factors = dependentValues;
        }
        info.kind.initialize(this);
    }

    public boolean isIndexed() {
        return info.kind.isIndexed(this);
    }

    public boolean isReadable() {
        return info.kind.isReadable();
    }

    public boolean isWritable() {
        return info.kind.isWritable() && !isReadOnly();
    }

    public boolean isReadOnly() {
        return info.kind.isReadOnly(this);
    }

    /** Opens the editor that this parameter's kind provides for it. */
    public void showEditor(java.awt.event.MouseEvent e) {
        info.kind.edit(e, this);
    }

    /**
     * The popup of a parameter on a function block: info and copy, then name, rescale and value
     * names (unlocked devices with user data), then the items that its kind offers.
     */
    public JPopupMenu createPopupMenu(Point2D pos, MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        boolean unlocked = !device.isLocked();
        menu.add(new RemoveMenuItem(this));
        menu.add(new CopyParameterMenuItem(this));
        menu.addSeparator();
        if (device.hasUserData()) {
            menu.add(new ChangeParameterNameMenuItem(this, e.getComponent(), unlocked));
            if (info.kind.isIndexed(this)) {
                menu.add(new ParameterRescaleMenuItem(this, e.getComponent(), unlocked));
            }
        }
        if (info.kind.isNumeric(this)) {
            menu.add(new ChangeUserEnumMenuItem(this, Palette.getFrame(e.getComponent()), unlocked));
        }
        JMenuItem[] items = {
            info.kind.createMenuItem(this, e, false),
            info.kind.createConfigMenuItem(this, e, false),
            info.kind.createEditMenuItem(this, e, false),
            info.kind.createActionMenuItem(this, e, false),
        };
        boolean separated = false;
        for (JMenuItem item : items) {
            if (item != null) {
                if (!separated) {
                    Palette.addSeparatorIfNeeded(menu);
                    separated = true;
                }
                menu.add(item);
            }
        }
        return menu;
    }

    public boolean isEditable() {
        return info.kind.isEditable() && isWritable();
    }

    // ------------------------------------------------------------ on a page (DObject source)

    /** The value box of its kind with the value in it; the text follows the value. */
    @Override
    public Symbol buildSymbol(RenderContext rc) {
        ArrayList list = new ArrayList();
        list.add(info.kind.getValueType());
        list.add(new DString(rc, 60F, 25F, 116F, FontStyle.plainBody12, 1, this, getValueText()));
        return new Symbol(list);
    }

    /** Above the function block that holds it (300), below a device (500). */
    @Override
    public int getCursor() {
        return 400;
    }

    /** Name and value in the status bar while the pointer is over it. */
    @Override
    public void onMouseOver(Point2D p, MouseEvent e, DObject h) {
        h.setStatus(getHoverText());
        h.setCursor(Palette.FINGER_CURSOR);
    }

    @Override
    public void onMouseExit(DObject h) {
        h.setStatus("");
        h.setCursor((Cursor) null);
    }

    /** A click opens the editor of its kind beside it. */
    @Override
    public void onDrag(Point2D p, MouseEvent e, DObject h) {
        openConfig(e, h, null, info.rotation);
    }

    @Override
    public void onClick(Point2D p, MouseEvent e) {
        ViewUtils.showPopup(createPopupMenu(p, e), e);
    }

    /** Opens the editor over the area (the object's own where null) through the view's frame. */
    public void openConfig(MouseEvent e, DObject dobj, Area area, Orientation rotation) {
        dobj.dispatchOpen(this, area, rotation, false);
    }

    /** The editor of its kind, bound to the view; null where the kind has none. */
    @Override
    public ParameterEditorPanel menuAt(RenderContext rc, OverlayPanel panel) {
        ParameterEditorPanel editor = info.kind.createEditor(this);
        if (editor != null) {
            editor.bindGlassPane(rc, panel);
        }
        return editor;
    }

    /** Dragged as itself, as a device is: dropped on a chart it is traced. */
    @Override
    public Interactor hitTest(double x, double y) {
        return this;
    }

    @Override
    public int getFlags() {
        return 1;
    }

    @Override
    public java.awt.datatransfer.Transferable createTransferable() {
        return this;
    }

    public boolean isLocked() {
        return info.kind.isLocked(this);
    }

    public boolean isAvailable() {
        return info.kind.isAvailable(this);
    }

    /** Whether a status change makes the value be written back (Firmware.notifyParameterOfChange); none is. */
    public boolean isNotifying() {
        return false;
    }

    public boolean isHidden() {
        return !info.kind.isDisplayable();
    }

    /** Whether a panel shows the value on a meter: a bounded value that is only read. */
    public boolean isMeter() {
        return !isWritable() && getMaximum() > getMinimum();
    }

    /** Whether a panel shows the value on a bar: a bounded value that may be set. */
    public boolean isBar() {
        return isWritable() && getMaximum() > getMinimum();
    }

    // ------------------------------------------------------------ clipboard (CopyParameterMenuItem)

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { parameterFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return parameterFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
        return this;
    }

    public void lostOwnership(java.awt.datatransfer.Clipboard clipboard, java.awt.datatransfer.Transferable contents) {
    }

    // ------------------------------------------------------------ links

    /** The connections that end at or start from this parameter. */
    public List getConnections() {
        return Collections.unmodifiableList(connections);
    }

    /** The connections that end at this parameter. */
    public List getInputConnections() {
        List inputs = new ArrayList();
        for (Object c : connections) {
            if (((Connection) c).getTarget() == this) {
                inputs.add(c);
            }
        }
        return inputs;
    }

    /** The connections that start from this parameter. */
    public List getOutputConnections() {
        List outputs = new ArrayList();
        for (Object c : connections) {
            if (((Connection) c).getSource() == this) {
                outputs.add(c);
            }
        }
        return outputs;
    }

    public void addConnection(Connection c) {
        if (!connections.contains(c)) {
            connections.add(c);
            fireEvent(new DeviceEvent(this, 21));
        }
    }

    /** A target fed by more than one connection is a collision. */
    public boolean hasCollision() {
        return getInputConnections().size() > 1;
    }

    public void removeConnection(Connection c) {
        if (connections.remove(c)) {
            fireEvent(new DeviceEvent(this, 21));
        }
    }

    /** The parameters whose values this one's value is derived from: the options of its kind. */
    public List getDependencies() {
        List list = new ArrayList();
        int[] ids = info.kind.getOptions(this);
        for (int i = 0; ids != null && i < ids.length; i++) {
            Parameter p = device.getParameter(ids[i]);
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    /** The parameters of the device whose values are derived from this one. */
    public List getDependents() {
        List list = new ArrayList();
        for (Iterator it = device.getParameterMap().getSortedParameters().iterator(); it.hasNext();) {
            Parameter p = (Parameter) it.next();
            if (p.getDependencies().contains(this)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Takes the current values of the parameters this one depends on. */
    public void updateDependencies() {
        List deps = getDependencies();
        double[] v = new double[deps.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Parameter) deps.get(i)).getValue();
        }
        dependentValues = v;
    }

    /** Connects this parameter's value to the target, through the target device's program. */
    public void link(Parameter target) {
        target.device.linkParameters(target, this);
    }

    // ------------------------------------------------------------ events

    /** A listener (a view showing the value) has the device poll it; the last one leaving ends that. */
    @Override
    public boolean addListener(Listener l) {
        if (device != null) {
            device.registerPoll(this);
        }
        return listeners.addListener(l);
    }

    @Override
    public boolean removeListener(Listener l) {
        boolean removed = listeners.removeListener(l);
        if (removed && listeners.hasNoListeners() && device != null) {
            device.unregisterPoll(this);
        }
        return removed;
    }

    @Override
    public void fireEvent(DeviceEvent e) {
        listeners.fireEvent(e);
    }

    @Override
    public void notifyChanged() {
        fireEvent(new DeviceEvent(this, 20));
    }

    @Override
    public Device getDevice() {
        return device;
    }

    public int compareTo(Object o) {
        return COMPARATOR.compare(this, o);
    }
}
