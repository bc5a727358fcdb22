package com.briririx.savvy.ui;

/**
 * A process model that ResponseSimulator runs the measured output through.
 */
interface ProcessModel {

    /**
     * Returns the values passed through this model's filter.
     */
    double[] filter(double[] values);

    /**
     * Returns the filter ratio of this model.
     */
    double getRatio();
}
