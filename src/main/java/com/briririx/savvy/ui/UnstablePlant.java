package com.briririx.savvy.ui;

/**
 * A process that runs away without control: short perturbations only.
 */
class UnstablePlant extends PlantType {

    UnstablePlant(AutotuneDialog2 owner) {
        super(owner, "Unstable", "unstable");
    }

    @Override
    int getCycles() {
        return 4;
    }
}
