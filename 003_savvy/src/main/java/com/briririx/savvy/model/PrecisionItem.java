/*
 * Model entry that adds an index and a scale factor, fixed at construction, to the id and label
 * kept by DeviceModelEntry.
 */
package com.briririx.savvy.model;

import java.text.DecimalFormat;

/**
 * DeviceModelEntry carrying an index and a scale factor.
 */
public class PrecisionItem extends DeviceModelEntry {

    final int index;
    final double scale;

    final private static DecimalFormat TWO_DECIMALS = new DecimalFormat("#0.00");

    PrecisionItem(int id, String label, int index, double scale) {
        super(id, label);
        this.index = index;
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

}
