package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Represent a logic connection in an MC.
 */
public class McConnection extends Connection {

    protected Parameter from;
    protected Parameter to;

    protected McConnection(Parameter start, Parameter end) {
        from = start;
        to = end;
    }

    @Override
    public double getDelay() {
        // Fixed delay; every MC connection reports the same value.
        return 10.0;
    }

    /**
     * Return the source parameter of this connection.
     * @return the source parameter of this connection.
     */
    @Override
    public Parameter getSourceParameter() {
        return isEditable(from);
    }

    /**
     * Return the target parameter of this connection.
     * @return the target parameter of this connection.
     */
    @Override
    public Parameter getTargetParameter() {
        return isEditable(to);
    }

    // resolves the parameter (or its bit) that the given parameter's value refers to
    private Parameter isEditable(Parameter p) {
        // p's default value encodes a parameter code (decoded by DeviceMC) in addition to a bit
        // index in bits 16-23; index 0 means the whole parameter, n means bit n-1.
        Parameter q = p.device.getParameter(DeviceMC.codeFromValue(p.getDefaultValue()));
        int z = extractIndex(p);
        if (z != 0) {
            return q.getBit(z - 1);
        }
        return q;
    }

    @Override
    public int getMinLevel() {
        return extractIndex(from);
    }

    @Override
    public int getLevel() {
        return extractIndex(to);
    }

    private int extractIndex(Parameter param) {
        int a = (int) param.getDefaultValue();
        if (a == 0) {
            return 0;
        }
        // Example: 0x00030000 gives 3, which selects bit 2.
        return (a & 0x00FF0000) >> 16;
    }

    /**
     * Return the bit suffix of the source parameter.
     * @return the bit suffix of the source parameter.
     */
    @Override
    public String getLabel() { // overriding
        return suffixFor(from);
    }

    /**
     * Return the bit suffix of the target parameter.
     * @return the bit suffix of the target parameter.
     */
    @Override
    public String getName() { // overriding
        return suffixFor(to);
    }

    private String suffixFor(Parameter param) {
        int a = extractIndex(param);
        if (a == 0) {
            return "";
        }
        a -= 1;
        String r = isEditable(param).formatCustom(a);
        // Falls back to a numeric suffix like ".b2" when no custom bit name exists.
        if (r == null || r.equals("")) {
            return ".b" + a;
        }
        return "." + r;
    }

    public String getInternalConnName() {
        return Toolbox.getString("MC_INTERNAL_CONN");
    }

    /* overriding */
    @Override
    public void executeImpl() {
        // Both ends must live on the same MC; the assert checks that only when assertions are on.
        DeviceMC mc = (DeviceMC) to.device;
        assert (mc == from.device);
        Endpoint event = null;
        if (mc.isEventLogging()) {
            // The event is built before the values are zeroed, so it still resolves the target the
            // connection pointed at.
            event = new Endpoint(getTargetParameter(), 0);
        }
        // Both ends are cleared and sent inside one config-mode session; exiting earlier would
        // send them outside that session.
        mc.enterConfigMode();
        to.setValue(0.0);
        mc.sendParameter(to.id);
        from.setValue(0.0);
        mc.sendParameter(from.id);
        mc.exitConfigMode();

        if (event != null)
            mc.getEventLog().record(event);
    }

    /*--------------------------j.lang.Object------------------------------*/
    /**
     * Return <code>true</code> if <code>object</code> is an equivalent
     * McConnection.
     * @param object the Object to compare to this McConnection
     * @return <code>true</code> if <code>object</code> is an equivalent
     * McConnection; <code>false</code> otherwise.
     */
    public boolean equals(Object object) {
        // Equality compares only the raw from/to parameters; hashCode is not overridden alongside
        // it.
        if (!(object instanceof McConnection)) {
            return false;
        }
        McConnection other = (McConnection) object;
        if (!other.from.equals(from)) {
            return false;
        }
        if (!other.to.equals(to)) {
            return false;
        }
        return true;
    }

    /**
     * Return <code>false</code>.
     * @return <code>false</code>.
     */
    @Override
    public boolean isActive() {
        // MC connections never report themselves active.
        return false;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getSourceParameter());
        buf.append(getLabel());
        buf.append(" -> ");
        buf.append(getTargetParameter());
        buf.append(getName());
        buf.append(getInternalConnName());
        return buf.toString();
    }
}
