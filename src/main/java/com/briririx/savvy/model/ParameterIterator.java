/*
 * Steps through a block's parameter slots from offset 0 up to its type's count, registering each
 * parameter on the device as it goes.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

class ParameterIterator implements Iterator {

    private int position;
    final FunctionBlock owner;

    ParameterIterator(FunctionBlock fb) {
        this.owner = fb;
        this.position = 0;
    }

    public Parameter nextParameter() {
        ParameterInfo info = FbeParameters.getParameterInfo(this.owner.blockType.id,
                                                            this.position,
                                                            null);
        // Each next call registers the parameter on the device at the block's base id plus the
        // current offset.
        Parameter p = this.owner.getDevice().addParameter(this.owner.baseId + this.position,
                                                          this.owner,
                                                          info);
        // The offset advances by half the range size, for example by 2 slots for a range of size
        // 4.
        this.position += info.range.getSize() / 2;
        return p;
    }

    @Override
    public boolean hasNext() {
        return this.position < this.owner.blockType.number;
    }

    @Override
    public Object next() {
        return nextParameter();
    }

}
