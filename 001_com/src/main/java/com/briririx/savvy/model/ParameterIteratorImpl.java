package com.briririx.savvy.model;

// Iterates across the array elements of an array parameter.
class ParameterIteratorImpl implements ParameterIterator {

    /**
     * Counts from 0 up to elementCount. next has no bounds check of its own.
     */
    int i;  // index of next element
    ParameterValue current;  // current element
    final ParameterInfo owner;

    ParameterIteratorImpl(ParameterInfo owner) {
        this.owner = owner;
        i = 0;
        current = null;
    }
    
    @Override
    public boolean hasNext() {
        return i < owner.elementCount;
    }
    
    @Override
    public ParameterValue next() {
        current = ParameterFactory.create(owner.id, i++, null);
        return current;
    }
    
    @Override
    public Parameter valueFor(FunctionBlock block) {
        // i was already advanced by next, so i - 1 is the index of current within the block.
        return block.getDevice().createParameter(block.index + i - 1, block, current);
    }

}
