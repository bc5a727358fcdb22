package com.briririx.savvy.ui;

/**
 * A process that settles like a single lag.
 */
class FirstOrderPlant extends PlantType {

    FirstOrderPlant(AutotuneDialog2 owner) {
        super(owner, "First order", "first");
    }

    @Override
    int getCycles() {
        return 6;
    }
}
