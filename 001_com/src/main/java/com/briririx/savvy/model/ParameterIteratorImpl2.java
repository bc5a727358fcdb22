/*
 * Iterates over the parameter values of a function block description in ascending id order.
 * valueFor looks up the device parameter with the id of the value last returned by next, so next
 * must be called first.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

class ParameterIteratorImpl2 implements ParameterIterator {

    Iterator iterator;
    ParameterValue current;
    final FunctionBlockDevice owner;

    ParameterIteratorImpl2(FunctionBlockDevice owner) {
        this.owner = owner;
        iterator = owner.parametersById.values().iterator();
        current = null;
    }
    
    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }
    
    @Override
    public ParameterValue next() {
        current = (ParameterValue)iterator.next();
        return current;
    }
    
    @Override
    public Parameter valueFor(FunctionBlock block) {
        return block.getDevice().findParameter(current.id);
    }

}
