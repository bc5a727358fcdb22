package com.briririx.savvy.model;

import java.util.Iterator;
import java.util.Objects;

class DeviceParameterIterable implements Iterable {
    final DeviceFunctionBlock block;

    DeviceParameterIterable(DeviceFunctionBlock block) {
        Objects.requireNonNull(block);
        this.block = block;
    }

    /**
     * Returns an iterator over the block's parameters.
     *
     * @return an Iterator.
     */
    public Iterator iterator() {
        // Each call starts a new iterator over the block's parameters.
        return new DeviceParameterIterator(block);
    }


}
