package com.briririx.savvy.model;

/**
 * One calibration/test step of an analog input module: the calibration mode it belongs to, offset
 * or span, the expected reading, and the three channel configuration registers as byte pairs.
 */
public class TestStep {

    /** Calibration mode 0-11 (-1 for a step that is not a calibration point). */
    final int mode;
    final TestKind type;
    /** The reading expected from the reference input. */
    final double reference;
    final String label;
    final int reg0Low, reg0High, reg1Low, reg1High, reg2Low, reg2High;
    /** Further step settings, as given by the step table. */
    final int setupCode;
    final boolean setupFlag;
    /** Settling time before the step is read, in ms; 0 for the default. */
    final int settleMillis;

    TestStep(int mode, TestKind type, double reference, String label, int reg0Low, int reg0High,
            int reg1Low, int reg1High, int reg2Low, int reg2High, int setupCode, boolean setupFlag) {
        this(mode, type, reference, label, reg0Low, reg0High, reg1Low, reg1High, reg2Low, reg2High,
                setupCode, setupFlag, 0);
    }

    TestStep(int mode, TestKind type, double reference, String label, int reg0Low, int reg0High,
            int reg1Low, int reg1High, int reg2Low, int reg2High, int setupCode, boolean setupFlag,
            int settleMillis) {
        this.mode = mode;
        this.type = type;
        this.reference = reference;
        this.label = label;
        this.reg0Low = reg0Low;
        this.reg0High = reg0High;
        this.reg1Low = reg1Low;
        this.reg1High = reg1High;
        this.reg2Low = reg2Low;
        this.reg2High = reg2High;
        this.setupCode = setupCode;
        this.setupFlag = setupFlag;
        this.settleMillis = settleMillis;
    }

    @Override
    public String toString() {
        return label;
    }
}
