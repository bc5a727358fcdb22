package com.briririx.savvy.model;

/**
 * Numeric parameter shown as a measured value (speed, time, rating...), edited like an analog one.
 */
public class MeterParameterType extends AnalogType {

    MeterParameterType() {
        super("TYPE_METER");
    }

    MeterParameterType(String s) {
        super(s);
    }
}
