package com.briririx.savvy.model;

/**
 * Phases of a device test sequence; order of constants matters if ordinal() is used.
 */
public enum TestPhase {

    MAIN,
    CHECK_CPU,
    CHECK_USB,
    USE_CAL,
    DO_CAL,
    CLEAR_CAL,
    LIST_CAL,
    SOAK
}
