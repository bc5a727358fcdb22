package com.briririx.savvy.model;

/**
 * A device model known by its code and a display label.
 */
public class LabelledModel extends Device$Model {

    public LabelledModel(int code, String label) {
        super(code, label);
    }
}
