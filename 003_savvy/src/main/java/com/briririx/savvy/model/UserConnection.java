package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Stored data of a user connection to a destination parameter, held by a Link.
class UserConnection implements Connection3 {
    private int dstBit = 0;
    private Parameter parameter = null;
    private InetAddress address = null;
    private int ref = -1;
    private HashMap offsets = new HashMap();
    private boolean split = false;
    private double srcX = 0;
    private double srcY = 0;
    private double dstX = 0;
    private double dstY = 0;
    private boolean invalid = false;

    /**
     * Creates a connection to the given destination parameter.
     *
     * @param destinationParameter the destination Parameter for the link.
     */
    public UserConnection(Link owner, Parameter destinationParameter) {
        this.owner = owner;
        // A null parameter is only reported here and then stored as it is, so later calls must
        // cope with a null parameter.
        if (destinationParameter == null) {
            System.err.println("ConnData constructor passed a null parameter");
            Thread.dumpStack();
        }
        this.parameter = destinationParameter;
        if (destinationParameter instanceof BitParameter) {
            // dstBit is stored one-based so that 0 can mean "whole parameter". Example: bit index
            // 0 is stored as 1, and readers undo this with dstBit - 1.
            this.dstBit = ((BitParameter) destinationParameter).bitIndex + 1;
        }
    }

    /**
     * Creates a connection to the given parameter, addressed by its device and the given ref.
     *
     * @param to the destination Parameter for the link.
     * @param id the ref of the remote part.
     */
    public UserConnection(Link owner, Parameter to, int id) {
        this.owner = owner;
        assert to != null;
        parameter = to;
        // The address comes from the parameter's own device, so this connection keeps both a
        // parameter and an address/ref pair. getEndpoint then prefers the address form.
        address = to.device.getNetworkNode().getInetAddress();
        ref = id;
    }

    /**
     * Creates the data for an existing connection.
     */
    public UserConnection(Link owner, Connection c) {
        this.owner = owner;
        this.dstBit = c.getLevel();
        parameter = c.getTargetParameter();
        // A null target parameter means the connection is remote. Only a RemoteNode can supply the
        // address and ref for it; any other kind throws.
        if (parameter == null) {
            // This is a remote link.
            if (!(c instanceof RemoteNode)) {
                throw new RuntimeException("UserData1000.ConnData constructor passed invalid connection " + c);
            }
            RemoteNode remote = (RemoteNode) c;
            address = remote.getRemoteAddress();
            ref = remote.getRemoteRef();
        }
    }

    /**
     * Reads a connection from a byte stream.
     *
     * @param os a byte stream to read this connection data from.
     */
    public UserConnection(Link owner, ByteStream os) {
        this.owner = owner;
        final int flags = os.readByte();
        // The top three bits of the flags byte are always 011, matching the 0x60 that save writes.
        // This is checked only when assertions are enabled.
        assert (flags & 0xE0) == 0x60;
        if ((flags & 0x10) != 0) {
            dstBit = os.readByte();
        }
        if ((flags & 1) != 0) {
            // The remote part of this connection is represented by an address and ref
            address = os.readAddress();
            ref = os.readByte();
            resolveParameter();
        } else {
            // When the id is not found, it is kept in ref and the connection is marked invalid.
            // writeXml then skips it, and equals and hashCode fall back to comparing ref.
            int id = os.readWord();
            parameter = owner.findParameter(id);
            if (parameter == null) {
                Toolbox.logDebug("Warning: unable to find parameter (ConnData constructor marking as invalid)" + id + " in " + owner.getDevice());
                ref = id;
                invalid = true;
            } else if (dstBit != 0) {
                parameter = parameter.getBit(dstBit - 1);
            }
        }
        // The fields are read in the same order that save writes them: flags, dstBit, address and
        // ref or id, offsets, then the source and destination points.
        int offsetCount = os.readByte();
        for (int i = 0; i < offsetCount; i++) {
            int index = os.readByte();
            double value = os.readDouble();
            // Going through setOffset drops any value between -0.5 and 0.5. The XML constructor
            // puts offsets into the map directly, so small values read from XML are kept.
            setOffset(index, value);
        }
        split = (flags & 8) != 0;
        if ((flags & 2) != 0) {
            srcX = os.readDouble();
            srcY = os.readDouble();
        }
        if ((flags & 4) != 0) {
            dstX = os.readDouble();
            dstY = os.readDouble();
        }
    }

    /**
     * Reads a connection from its XML element. A parameter id is first mapped through the device; if that gives 0,
     * the id is used as it is.
     *
     * @param owner the owner link of this connection.
     * @param e the XML DOM node representing this connection.
     * @param d the device used to map the parameter id.
     * @param dv the value passed to the device when mapping the parameter id.
     */
    @SneakyThrows
    public UserConnection(Link owner, Element e, Device d, int dv) {
        this.owner = owner;
        if (e.hasAttribute("dst-bit")) {
            dstBit = Integer.parseInt(e.getAttribute("dst-bit"));
        }
        if (!e.hasAttribute("id")) {
            // The remote part is given by its address and ref.
            address = InetAddress.getByName(e.getAttribute("ip-address"));
            ref = Integer.parseInt(e.getAttribute("ref"));
            resolveParameter();
        } else {
            // The parameter is given by its id.
            int id = Integer.parseInt(e.getAttribute("id"));
            int newID = d.mapParameterId(dv, d.getDeviceType().getCode(), id);
            // A mapped id of 0 means the device has no mapping for this id, so the id from the
            // file is used unchanged.
            if (newID == 0) {
                newID = id;
            }
            parameter = owner.findParameter(newID);
            if (parameter == null) {
                // Unlike the byte-stream reader, an unknown id here is not marked invalid. The
                // checked exception is thrown through @SneakyThrows, and construction fails.
                throw new Exception("Warning: Unable to find parameter " + newID + " in " + d);
            }
            if (dstBit != 0) {
                parameter = parameter.getBit(dstBit - 1);
            }
        }
        if (e.hasAttribute("split")) {
            split = e.getAttribute("split").equals("true");
        }
        if (e.hasAttribute("src-x")) {
            srcX = Double.parseDouble(e.getAttribute("src-x"));
        }
        if (e.hasAttribute("src-y")) {
            srcY = Double.parseDouble(e.getAttribute("src-y"));
        }
        if (e.hasAttribute("dst-x")) {
            dstX = Double.parseDouble(e.getAttribute("dst-x"));
        }
        if (e.hasAttribute("dst-y")) {
            dstY = Double.parseDouble(e.getAttribute("dst-y"));
        }
        NodeList children = e.getElementsByTagName("offset");
        for (int i = 0, count = children.getLength(); i < count; i++) {
            Element o = (Element) children.item(i);
            offsets.put(Integer.valueOf(o.getAttribute("index")), Double.valueOf(o.getAttribute("value")));
        }
    }

    /**
     * Copies another connection, taking the matching parameter from the copy its holder is mapped to.
     */
    private UserConnection(Link owner, Connection3 other, HashMap map) {
        this.owner = owner;
        UserConnection copy = (UserConnection) other;
        dstBit = copy.dstBit;
        // The copy must have a non-null parameter, and the map must contain its holder. A remote
        // connection that has no parameter cannot be copied this way. Address and ref are not
        // copied.
        parameter = copy.parameter.holder.counterpart(copy.parameter, (ParameterHolder) map.get(copy.parameter.holder));
        offsets = new HashMap(copy.offsets);
        split = copy.split;
        srcX = copy.srcX;
        srcY = copy.srcY;
        dstX = copy.dstX;
        dstY = copy.dstY;
    }

    /**
     * Write XML identifying this connection.
     *
     * @param writer a PrintWriter to write the XML to.
     */
    @Override
    public void writeXml(PrintWriter writer) {
        // An invalid connection writes nothing at all, not even an empty element.
        if (invalid) {
            // Don't write out invalid connections.
            return;
        }
        if (isLocal()) {
            writer.print("\t\t\t<user-connection id=\"");
            writer.print(parameter.id);
        } else {
            writer.print("\t\t\t<user-connection ip-address=\"");
            writer.print(getAddress().getHostAddress());
            writer.print("\" ref=\"");
            // If getRef finds no ref it returns -1 and marks the connection invalid, but it still
            // writes a ref attribute here.
            try {
                writer.print(getRef());
            } catch (Exception e) {
                writer.print("<unknown>");
            }
        }
        if (dstBit != 0) {
            writer.print("\" dst-bit=\"");
            writer.print(dstBit);
        }
        if (split) {
            writer.print("\" split=\"true");
        }
        // Zero coordinates and a false split are left out. The reader's defaults of 0 and false
        // give back the same values.
        if (srcX != 0) {
            writer.print("\" src-x=\"");
            writer.print(srcX);
        }
        if (srcY != 0) {
            writer.print("\" src-y=\"");
            writer.print(srcY);
        }
        if (dstX != 0) {
            writer.print("\" dst-x=\"");
            writer.print(dstX);
        }
        if (dstY != 0) {
            writer.print("\" dst-y=\"");
            writer.print(dstY);
        }
        writer.print("\">\r\n");
        Iterator i = offsets.entrySet().iterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry) i.next();
            writer.print("\t\t\t\t<offset index=\"");
            writer.print(e.getKey());
            writer.print("\" value=\"");
            writer.print(e.getValue());
            writer.print("\"/>\r\n");
        }
        writer.print("\t\t\t</user-connection>");
    }

    /**
     * Writes a record identifying this connection as:
     *
     * <pre>
     *      flags               // 0x60, plus 0x10=dstBit, 0x01=remote, 0x08=split, 0x02=source point,
     *                          // 0x04=destination point
     *      dstBit              // only if 0x10 is set
     *      address, ref        // if the connection is remote
     *      parameter id        // else
     *      number of offsets, then index and value of each offset
     *      source x, source y  // only if 0x02 is set
     *      destination x, y    // only if 0x04 is set
     * </pre>
     *
     * @param os a byte stream to write this data to.
     */
    public void save(ByteStream os) {
        final boolean saveRRID = !isLocal();
        int flags;
        // A remote connection with no known address writes no record, so it is left out of the
        // stream entirely.
        if (saveRRID && getAddress() == null) {
            // Do nothing.
            return;
        }
        // The position of the flags byte is saved so that setBits can fill in the flags after the
        // optional fields have been written.
        flags = os.position;
        os.writeByte(0x60);
        if (dstBit != 0) {
            os.writeByte(dstBit);
            os.setBits(flags, 0x10);
        }
        if (saveRRID) {
            os.writeAddress(getAddress());
            os.writeByte(getRef());
            os.setBits(flags, 0x1);
        } else {
            os.writeWord(parameter.id);
        }
        // The offset count and each index are written as single bytes, so both are assumed to fit
        // in one byte.
        os.writeByte(offsets.size());
        Iterator i = offsets.entrySet().iterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry) i.next();
            os.writeByte(((Integer) e.getKey()).intValue());
            os.writeDouble(((Double) e.getValue()).doubleValue());
        }
        if (split) {
            os.setBits(flags, 0x8);
        }
        // A point is written only when it is not (0, 0). One zero coordinate alone still writes
        // the pair.
        if ((srcX != 0) || (srcY != 0)) {
            os.writeDouble(srcX);
            os.writeDouble(srcY);
            os.setBits(flags, 0x2);
        }
        if ((dstX != 0) || (dstY != 0)) {
            os.writeDouble(dstX);
            os.writeDouble(dstY);
            os.setBits(flags, 0x4);
        }
    }

    public boolean isLocal() {
        // A connection is local only when its parameter belongs to the owner link's own device. A
        // null parameter is never local.
        return (parameter != null) && (parameter.device == owner.getDevice());
    }

    public boolean isDirect() {
        if (parameter != null) {
            // Look at the first connection source. If that source parameter is local, then this is a direct link.
            List incoming = parameter.getConnections();
            // Only the first incoming connection is looked at. A parameter with no incoming
            // connections counts as not direct.
            if ((incoming != null) && (incoming.size() != 0)) {
                Parameter sourceParameter = ((Connection) incoming.get(0)).getSourceParameter();
                return ((sourceParameter != null) && (sourceParameter.device == owner.getDevice()));
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Looks up the parameter of the remote part from its address and ref.
     */
    private void resolveParameter() {
        if (address != null) {
            // The action's links are searched first and the project's links second. The parameter
            // stays null if neither one has the ref.
            Device remoteDevice = DeviceRegistry.findDevice(address);
            if (remoteDevice != null) {
                Action action = remoteDevice.getAction();
                if (action != null) {
                    ParameterLink parameterLink = action.findLink(ref);
                    if (parameterLink != null) {
                        parameter = parameterLink.getLinkedParameter();
                    }
                }
                if (parameter == null) {
                    Project project = remoteDevice.getProject();
                    if (project != null) {
                        ParameterLink parameterLink = project.getLink(ref);
                        if (parameterLink != null) {
                            parameter = parameterLink.getLinkedParameter();
                        }
                    }
                }
            }
        }
    }

    @Override
    public InetAddress getAddress() {
        if (address != null) {
            return address;
        }
        if (parameter != null) {
            return parameter.device.getNetworkNode().getInetAddress();
        }
        // Neither an address nor a parameter is known.
        invalid = true;
        return null;
    }

    @Override
    public int getRef() {
        if (ref != -1) {
            return ref;
        }
        if (parameter != null) {
            // We have a local parameter which should have a remote parameterLink connected. Take the ref from there.
            List incoming = parameter.getConnections();
            if ((incoming != null) && (incoming.size() >= 1)) {
                Object sourceConnection = incoming.get(0);
                // If the source is a ParameterLink then this is a remote link. Otherwise it's a local one.
                if (sourceConnection instanceof ParameterLink) {
                    return ((ParameterLink) sourceConnection).getLinkRef();
                }
            }
        }
        // When no ref can be found, the connection is marked invalid and -1 is returned, the same
        // value used for "unset".
        invalid = true;
        return -1;
    }

    @Override
    public Parameter getParameter() {
        if (parameter == null) {
            resolveParameter();
        }
        return parameter;
    }

    public Parameter getFirstSource() {
        if (parameter != null) {
            List incoming = parameter.getConnections();
            if ((incoming != null) && (incoming.size() >= 1)) {
                Connection sourceConnection = (Connection) incoming.get(0);
                if (sourceConnection != null) {
                    return sourceConnection.getSourceParameter();
                }
            }
        }
        return null;
    }

    @Override
    public Endpoint getEndpoint() {
        if ((address != null) && (ref != -1)) {
            return new Endpoint(address, ref);
        }
        return new Endpoint(parameter, dstBit);
    }

    @Override
    public double getOffset(int phase) {
        Double offset = (Double) offsets.get(phase);
        return (offset == null) ? 0 : offset.doubleValue();
    }

    @Override
    public void setOffset(int phase, double offset) {
        // An offset whose size is under 0.5 counts as none: it is removed, so only values at or
        // beyond ±0.5 are stored.
        if ((offset > -.5) && (offset < .5)) {
            offsets.remove(phase);
        } else {
            offsets.put(phase, offset);
        }
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    @Override
    public void setSplit(boolean split) {
        this.split = split;
    }

    @Override
    public double getSrcX() {
        return srcX;
    }

    @Override
    public double getSrcY() {
        return srcY;
    }

    @Override
    public void setSrc(double x, double y) {
        srcX = x;
        srcY = y;
    }

    @Override
    public double getDstX() {
        return dstX;
    }

    @Override
    public double getDstY() {
        return dstY;
    }

    @Override
    public void setDst(double x, double y) {
        dstX = x;
        dstY = y;
    }

    public void copyFrom(UserConnection copy) {
        // The map is copied, so later offset changes on either connection do not affect the other.
        offsets = new HashMap(copy.offsets);
        srcX = copy.srcX;
        srcY = copy.srcY;
        dstX = copy.dstX;
        dstY = copy.dstY;
    }

    public void reset() {
    }

    public boolean isActive() {
        return true;
    }

    public void describe(StringBuffer buffer) {
        buffer.append("destination = ");
        if (parameter != null) {
            buffer.append(parameter);
        } else {
            if (address != null) {
                buffer.append(address.getHostAddress());
            }
            buffer.append(" / ");
            buffer.append(ref);
        }
        if (dstBit != 0) {
            buffer.append(".b");
            buffer.append(dstBit);
        }
        buffer.append(" ");
        Iterator i = offsets.entrySet().iterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry) i.next();
            buffer.append("[");
            buffer.append(e.getKey());
            buffer.append(": ");
            buffer.append(e.getValue());
            buffer.append("], ");
        }
        if (isSplit()) {
            buffer.append(" src(");
            buffer.append(srcX);
            buffer.append(", ");
            buffer.append(srcY);
            buffer.append("), dst(");
            buffer.append(dstX);
            buffer.append(", ");
            buffer.append(dstY);
            buffer.append(")");
        }
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        describe(s);
        return s.toString();
    }

    /**
     * Deep-compare the other object with this object.
     *
     * @param other the object to compare with this object.
     * @return true if the other object is a connection with identical data.
     */
    public boolean equals(Object other) {
        if (!(other instanceof UserConnection)) {
            return false;
        }
        UserConnection o = (UserConnection) other;
        if (dstBit != o.dstBit) {
            return false;
        }
        // Which identity fields are compared depends on this object's fields: the parameter first,
        // then the address and ref, then the ref alone. The same order is used in hashCode so that
        // equal objects hash the same.
        if (parameter != null) {
            if (!parameter.equals(o.parameter)) {
                return false;
            }
        } else if (address != null) {
            if (!address.equals(o.address)) {
                return false;
            }
            if (ref != o.ref) {
                return false;
            }
        } else {
            if (ref != o.ref) {
                return false;
            }
        }
        if (!offsets.equals(o.offsets)) {
            return false;
        }
        if (split != o.split) {
            return false;
        }
        if (srcX != o.srcX) {
            return false;
        }
        if (srcY != o.srcY) {
            return false;
        }
        if (dstX != o.dstX) {
            return false;
        }
        if (dstY != o.dstY) {
            return false;
        }
        return true;
    }

    /**
     * Generate a hashCode based on the same values as are included in the equals method to ensure that they will always
     * be identical when equals == true.
     *
     * @return a hashCode for equality comparisons.
     */
    public int hashCode() {
        int h = 17;
        // The parameter's hash replaces the seed rather than being mixed into it, in line with
        // equals comparing only the parameter in that case.
        if (parameter != null) {
            h = parameter.hashCode();
        } else if (address != null) {
            h = h * 37 + address.hashCode();
            h = h * 37 + ref;
        } else {
            h = ref;
        }
        h = 37 * (629 + h) + dstBit;
        h = 37 * (629 + h) + offsets.hashCode();
        h = 37 * (629 + h) + ((split) ? 1 : 0);
        long longValue = Double.doubleToLongBits(srcX);
        h = 37 * (629 + h) + (int) (longValue ^ (longValue >>> 32));
        longValue = Double.doubleToLongBits(srcY);
        h = 37 * (629 + h) + (int) (longValue ^ (longValue >>> 32));
        longValue = Double.doubleToLongBits(dstX);
        h = 37 * (629 + h) + (int) (longValue ^ (longValue >>> 32));
        longValue = Double.doubleToLongBits(dstY);
        h = 37 * (629 + h) + (int) (longValue ^ (longValue >>> 32));
        return h;
    }

    final Link owner;

}
