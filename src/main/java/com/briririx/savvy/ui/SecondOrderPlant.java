package com.briririx.savvy.ui;

/**
 * A process with two lags (an S-shaped step response).
 */
class SecondOrderPlant extends PlantType {

    SecondOrderPlant(AutotuneDialog2 owner) {
        super(owner, "Second order", "second");
    }

    @Override
    int getCycles() {
        return 8;
    }
}
