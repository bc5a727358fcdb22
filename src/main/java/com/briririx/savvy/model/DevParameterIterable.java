/*
 * Hands out a fresh DevParameterIterator over the owning device block's parameters each time it is
 * iterated.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

class DevParameterIterable implements Iterable {

    final DeviceFunctionBlock owner;

    DevParameterIterable(DeviceFunctionBlock fb) {
        this.owner = fb;
    }

    @Override
    public Iterator iterator() {
        return new DevParameterIterator(this.owner);
    }

}
