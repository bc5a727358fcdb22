package com.briririx.savvy.ui;

/**
 * Superclass of the ranges of process time constants offered by the autotuner.
 */
public abstract class RangeOption {

    /**
     * Short descriptive name of the range.
     */
    public final String name;

    /**
     * Human-readable description of the range.
     */
    public final String description;

    RangeOption(AutotuneDialog owner, String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Returns the ratio used for this range.
     */
    public abstract double getRatio();
}
