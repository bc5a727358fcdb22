/*
 * Walks the parameter entries of a device block's row in the map's value order and turns each
 * ParameterInfo into the device's Parameter at that index. remove keeps Iterator's default, which
 * throws.
 */
package com.briririx.savvy.model;

import java.util.Iterator;
import java.util.Objects;

class DeviceParameterIterator implements Iterator {
    private java.util.Iterator values;

    final DeviceFunctionBlock block;

    DeviceParameterIterator(DeviceFunctionBlock block) {
        Objects.requireNonNull(block);
        this.block = block;
        values = ((DataRow)block.deviceFlavor).parameters.values().iterator();
    }

    public Parameter nextParameter() {
        ParameterInfo paramInfo = (ParameterInfo)values.next();
        return block.getDevice().getParameter(paramInfo.index);
    }

    public boolean hasNext() {
        return values.hasNext();
    }

    public Object next() {
        return nextParameter();
    }
}
