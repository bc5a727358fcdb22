package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

/**
 * Placeholder parameter with no real value: never read back, shown or written.
 */
public class DummyDataType extends ParamType {

    DummyDataType() {
        super("TYPE_DUMMY");
    }

    public DObject getValueType() {
        return DObject.STANDARD;
    }

    public boolean isReadable() {
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isDisplayable() {
        return false;
    }
}
