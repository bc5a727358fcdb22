package com.briririx.savvy.model;

/**
 * A rating row of the ODE3 tables: the index within its frame, the frame size, the kW and hp
 * ratings (in hundredths), the supply voltage and any further option codes of the row.
 */
class ModelSpec {

    final int index;
    final int frame;
    final int kw100;
    final int hp100;
    final int volts;
    final int[] options;

    ModelSpec(int index, int frame, int kw100, int hp100, int volts, int... options) {
        this.index = index;
        this.frame = frame;
        this.kw100 = kw100;
        this.hp100 = hp100;
        this.volts = volts;
        this.options = options;
    }
}
