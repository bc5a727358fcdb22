/*
 * Holds two Parameter references, first and second, and shares two comparators that sort pairs by
 * the name of one member.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

import java.util.Comparator;

/**
 * Container for pairing two Parameters together.
 */
class ParameterPair {
    Parameter first;
    Parameter second;

    /**
     * Shared stateless instances; the constructor accepts null members, and the comparators treat
     * a null member as an empty name.
     */
    public static final Comparator byFirst = new ByFirstComparator();
    public static final Comparator bySecond = new BySecondComparator();

    ParameterPair(Parameter a, Parameter b) {
        this.first = a;
        this.second = b;
    }
}
