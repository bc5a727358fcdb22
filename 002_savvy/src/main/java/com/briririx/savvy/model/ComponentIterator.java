/*
 * Steps through a DeviceRecord's ports: isReady holds while index is below portCount, getConfig
 * fetches the current port's template and advances index, and getParameter, called after
 * getConfig, offsets fb.index by index - 1.
 */
package com.briririx.savvy.model;

// Implementation of parameter source iterating over
// a component's interface
class ComponentIterator implements ParameterSource {
    int index;
    ConnectionTemplate current;
    final DeviceRecord owner;

    ComponentIterator(DeviceRecord owner) {
        this.owner = owner;
        index = 0;
        current = null;
    }


    @Override
    public boolean isReady() {
        return index < owner.portCount;
    }


    @Override
    public ConnectionTemplate getConfig() {
        return (current = ResolvableBlocks.lookup(owner.id, index++, null));
    }


    @Override
    public Parameter getParameter(FunctionBlock fb) {
        return fb.getDevice().getParameterFrom(fb.index + index - 1, fb, current);
    }
}
