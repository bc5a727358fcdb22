package com.briririx.savvy.model;

import com.briririx.savvy.connections.Interactor;

import java.awt.datatransfer.DataFlavor;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One parameter of a device: its table entry (info) bound to the device, or the function block,
 * that holds it. The value is kept as the raw bytes of the entry's transfer type; the entry's
 * kind (ParamType) gives scale, format, units and limits.
 */
public class Parameter extends Interactor implements EventSource, Comparable {

    // Directions of a parameter in a function block.
    public static final int DIR_NONE = 0;
    public static final int DIR_INPUT = 1;
    public static final int DIR_OUTPUT = 2;
    public static final int DIR_INTERNAL = 3;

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
    /** Values of the parameters this one depends on, as last seen. */
    public double[] dependentValues = new double[0];

    private byte[] value;
    private byte[] storedValue;
    private final ListenerRegistry listeners = new ListenerRegistry(this);
    private final List connections = new ArrayList();
    private final List dependencies = new ArrayList();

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
        this.id = info.id;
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

    public static void copyValue(Parameter source, Parameter target) {
        target.setValue(source.getValue());
    }

    public boolean isFbe() {
        return isFbeParameter(id);
    }

    public boolean isFunctionBlock() {
        return group != null;
    }

    // ------------------------------------------------------------ names

    public String getName() {
        return info.name;
    }

    public String getLongName() {
        return info.label != null ? info.label : getName();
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

    /** Sets the value and sends it to the device. */
    public void setValue(double d) {
        setRawValue(info.range.encodeValue(d));
        try {
            device.sendParameter(id);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The value in display units (scaled) or raw. */
    public double getDoubleValue(boolean scaled) {
        return scaled ? getValue() * getScale() : getValue();
    }

    /** Reads the value back from the device. */
    public void refresh() throws InterruptedException {
        info.kind.refresh(this);
        device.refreshParameter(id);
    }

    /** The value last saved with the document (the stored image of the device), or NaN. */
    public double getStoredValue() {
        return storedValue == null ? Double.NaN : info.range.decodeValue(storedValue);
    }

    public void setStoredValue(double d) {
        storedValue = Double.isNaN(d) ? null : info.range.encodeValue(d);
    }

    public boolean isStored() {
        return storedValue != null;
    }

    public double getDefaultValue() {
        return info.kind.getDefaultValue(this);
    }

    public boolean isAtDefault() {
        return getValue() == getDefaultValue();
    }

    /** Value of a label, or NaN where the text is no label of this parameter. */
    public double parseValue(String text) {
        ValueEntry[] entries = getValueEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getText().equals(text)) {
                return entries[i].getValue();
            }
        }
        return Double.NaN;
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

    public ValueEntry[] getValueEntries() {
        return info.enums;
    }

    public String formatValue(double v) {
        return info.kind.format2(this, v, false, true);
    }

    public String toDisplayString(double v) {
        return info.kind.format2(this, v, true, true);
    }

    public String getValueText() {
        return toDisplayString(getValue());
    }

    // ------------------------------------------------------------ kind

    public double getScale() {
        return info.kind.getScale(this);
    }

    public DecimalFormat getFormat() {
        return info.kind.getFormat(this);
    }

    public String getUnit() {
        return info.kind.getUnit(this);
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

    public void initialize() {
        info.kind.initialize(this);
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

    public boolean isEditable() {
        return info.kind.isEditable() && isWritable();
    }

    public boolean isLocked() {
        return info.kind.isLocked(this);
    }

    public boolean isAvailable() {
        return info.kind.isAvailable(this);
    }

    public boolean isHidden() {
        return !info.kind.isDisplayable();
    }

    // ------------------------------------------------------------ links

    /** The connections that end at or start from this parameter. */
    public List getConnections() {
        return Collections.unmodifiableList(connections);
    }

    public void addConnection(Connection c) {
        if (!connections.contains(c)) {
            connections.add(c);
            fireEvent(new DeviceEvent(this, 21));
        }
    }

    public void removeConnection(Connection c) {
        if (connections.remove(c)) {
            fireEvent(new DeviceEvent(this, 21));
        }
    }

    /** The parameters whose values this one's value is derived from. */
    public List getDependencies() {
        return dependencies;
    }

    /** Takes the current values of the parameters this one depends on. */
    public void updateDependencies() {
        double[] v = new double[dependencies.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Parameter) dependencies.get(i)).getValue();
        }
        dependentValues = v;
    }

    // ------------------------------------------------------------ events

    @Override
    public boolean addListener(Listener l) {
        return listeners.addListener(l);
    }

    @Override
    public boolean removeListener(Listener l) {
        return listeners.removeListener(l);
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
