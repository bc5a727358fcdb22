/*
 * Walks a device block's parameter descriptions in ascending index order and turns each one into
 * the device's live Parameter for that index.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

class DevParameterIterator implements Iterator {

    private Iterator iterator;
    final DeviceFunctionBlock owner;

    DevParameterIterator(DeviceFunctionBlock fb) {
        this.owner = fb;
        // The cast requires the block's type to be a FunctionBlockDevInfo; the map's TreeMap
        // ordering gives the ascending index order.
        FunctionBlockDevInfo info = (FunctionBlockDevInfo) this.owner.blockType;
        this.iterator = info.parameters3.values().iterator();
    }

    public Parameter nextParameter() {
        ParameterInfo info = (ParameterInfo) this.iterator.next();
        return this.owner.getDevice().getParameter(info.index);
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public Object next() {
        return nextParameter();
    }

}
