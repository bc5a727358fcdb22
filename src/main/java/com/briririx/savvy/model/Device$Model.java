package com.briririx.savvy.model;

import java.io.PrintWriter;

/**
 * The model of a device: its id within the device type, its name and the function-block
 * capabilities that come with it.
 */
public class Device$Model {

    public static final Device$Model UNKNOWN = new Device$Model(-1, "?");
    public static final Device$Model DEFAULT = new Device$Model(0, null);

    protected final int id;
    public final String name;
    private FbCapabilities capabilities;

    public Device$Model(int id, String name) {
        this(id, name, null);
    }

    public Device$Model(int id, String name, FbCapabilities capabilities) {
        this.id = id;
        this.name = name;
        this.capabilities = capabilities;
    }

    /** A copy that may be changed without changing the original. */
    public Device$Model(Device$Model other) {
        this(other.id, other.name, other.capabilities);
    }

    /** The id of the model within its device type; also the index of per-model table entries. */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FbCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(FbCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public void writeXml(PrintWriter out) {
        out.print("\t\t<!-- Model: " + this + " (" + id + ") -->\r\n");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device$Model && ((Device$Model) o).id == id
            && String.valueOf(name).equals(String.valueOf(((Device$Model) o).name));
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name == null ? String.valueOf(id) : name;
    }
}
