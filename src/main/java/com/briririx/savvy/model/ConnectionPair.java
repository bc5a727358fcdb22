package com.briririx.savvy.model;

/**
 * A fixed link between two parameters of one drive, such as an error code and the parameter that
 * holds its detail; it is always in effect, so it has no delay.
 */
public class ConnectionPair extends Connection {

    private final Parameter source;
    private final Parameter target;

    public ConnectionPair(Parameter source, Parameter target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public Parameter getSource() {
        return source;
    }

    @Override
    public Parameter getTarget() {
        return target;
    }

    @Override
    public double getDelay() {
        return 0;
    }

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionPair))
            return false;
        ConnectionPair other = (ConnectionPair) o;
        return other.source == source && other.target == target;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(source) * 31 + System.identityHashCode(target);
    }
}
