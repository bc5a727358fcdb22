package com.briririx.savvy.ui;

/**
 * A process whose response starts after a delay.
 */
class DeadTimePlant extends PlantType {

    DeadTimePlant(AutotuneDialog2 owner) {
        super(owner, "Dead time", "deadtime");
    }

    @Override
    int getCycles() {
        return 8;
    }
}
