package com.briririx.savvy.connections;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A symbol made of fixed shapes, shared by every user; release() leaves the shapes alone.
 */
public class ShapeArray extends Symbol {

    public ShapeArray(Shape2 shape) {
        super(shape, true);
    }

    public ShapeArray(Shape2[] shapes) {
        super(new ArrayList(Arrays.asList(shapes)), true);
    }
}
