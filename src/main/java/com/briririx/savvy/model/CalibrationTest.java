package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressDialog;

import java.io.IOException;

/**
 * One step of the XAIO test and calibration run on a device: the step, and the four channel
 * readings that CalibrationTable turns into calibration bytes.
 */
class CalibrationTest {

    final DeviceFactoryTestable device;
    final TestStep spec;
    /** The reading of each channel 0-3 once the step has run. */
    final NamedValue[] readings = new NamedValue[4];

    CalibrationTest(DeviceFactoryTestable device, TestStep spec) {
        this.device = device;
        this.spec = spec;
    }

    /**
     * Runs the step on all channels; false when a reading is outside its limits.
     */
    boolean run(FactoryLogger log, ProgressDialog pd, boolean calibrate) throws IOException {
        throw new IOException("XAIO calibration step \"" + spec.label
                + "\" is not available: no part gives the registers the channel readings are read from");
    }
}
