package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.util.List;

/**
 * Receiving end of a connection; the source side is looked up in Directory by this device's IP
 * address and index.
 */
public class DestinationConnection extends Connection {

    Device device;
    int index;
    protected int connectionId;

    protected DestinationConnection(Device d, int i, int id) {
        device = d;
        index = i;
        connectionId = id;
    }

    @Override
    public Parameter getSource() {
        // Returns null when no endpoint is registered for this address and index.
        Connection c = Directory.findEndpoint(device.getAddress().getInetAddress(),
                index);
        if (c != null) return c.getSource();
        else return null;
    }

    @Override
    public boolean isRequired() {
        List<?> l = Directory.findEndpoints(device.getAddress().getInetAddress(),
                index);
        // True only when more than one endpoint shares this address and index.
        return l.size() > 1;
    }

    @Override
    public Parameter getTarget() {
        return device.getParameter(connectionId);
    }

    @Override
    public double getDelay() {
        Connection c = Directory.findEndpoint(device.getAddress().getInetAddress(),
                index);
        // Without a source endpoint the delay reads as 0.0.
        if (c != null) return c.getDelay();
        else return 0.0;
    }

    @Override
    public boolean isRepeatable() { return true; }

    /** Sets the transmission period on the source connection for this index.
     */
    @Override
    public void setDelay(double period) {
        Connection c = Directory.findEndpoint(device.getAddress().getInetAddress(),
                index);
        // With no source endpoint the checked Exception escapes undeclared, so callers must be
        // ready for it despite the signature.
        if (c != null) c.setDelay(period);
        else throw sneakyThrow(new Exception(Toolbox.getString("ERR_CHANGE_PERIOD_NO_SOURCE")));
    }

    @Override
    public void execute() throws InterruptedException {
        // The local side is pushed before the source endpoint is executed.
        performExecute();
        propagateSource();
    }

    void propagateSource() throws InterruptedException {
        Connection c = Directory.findEndpoint(device.getAddress().getInetAddress(),
                index);
        if (c != null) c.performExecute();
    }

    @Override
    public void performExecute() {
        device.pushFbe(index);
        if (device.hasUserData()) {
            device.getUserData().connectionExecuted(this);
        }
    }

    /** Returns true if this DestinationConnection could be "merged"
     * with another Connection.
     * @param o the Connection being evaluated for merge
     * @return true if this can be merged with the other Connection
     */
    @Override
    public boolean canMerge(Connection o) {
        if (o instanceof IpSourceConnection) {
            IpSourceConnection c = (IpSourceConnection)o;
            // Merges only with an IP source whose port equals this index and whose address matches
            // this device.
            return index == c.port && c.address.equals(device.getAddress().getInetAddress());
        } else return false;
    }

    /** Returns the index of the "external" IP Data source to which this
     * DestinationConnection corresponds.
     * @return the numeric index
     */
    public int getIndex() { return index; }

    @Override
    public boolean isTimed() {
        return isOutgoingIndex(index);
    }

    @Override
    public void dump(Device dev, PrintWriter out) {
        // Only untimed connections are written out.
        if (!isTimed()) {
            out.print("\t\t<dst-conn ref=\"");
            out.print(index);
            out.print("\" id=\"");
            out.print(connectionId);
            out.print("\" dst-name=\"");
            // Throws if the target parameter cannot be found for connectionId.
            XmlUtil.printEscaped(out, getTarget().info.name);
            out.print("\"/>");
            out.print("\r\n");
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception through without a throws clause.
        throw (T) thrown;
    }

}

// end of DestinationConnection.java
