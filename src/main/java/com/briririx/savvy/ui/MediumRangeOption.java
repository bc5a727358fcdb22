package com.briririx.savvy.ui;

/**
 * An option representing the medium range of process time constants
 */
public class MediumRangeOption extends RangeOption {
    final AutotuneDialog owner;

    MediumRangeOption(final AutotuneDialog owner) {
        super(owner, "Medium", "2s < \u03c4 < 20s");
        this.owner = owner;
    }

    @Override
    public double getRatio() {
        // Fixed ratio returned for the 2 s to 20 s time constant range.
        return 6.0;
    }
}
