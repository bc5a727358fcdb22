package com.briririx.savvy.ui;

/**
 * A process that ramps while its input is held (a level or a position).
 */
class IntegratingPlant extends PlantType {

    IntegratingPlant(AutotuneDialog2 owner) {
        super(owner, "Integrating", "integrating");
    }

    @Override
    int getCycles() {
        return 4;
    }
}
