/*
 * Hands out a fresh ParameterIterator over the owning block's parameters each time it is iterated.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

class ParameterIterable implements Iterable {

    final FunctionBlock owner;

    ParameterIterable(FunctionBlock fb) {
        this.owner = fb;
    }

    @Override
    public Iterator iterator() {
        return new ParameterIterator(this.owner);
    }

}
