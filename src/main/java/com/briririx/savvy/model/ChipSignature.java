package com.briririx.savvy.model;

/**
 * A processor part that the dwM7 reports: its name, its chip id (with the low five revision bits
 * cleared) and the variant code that tells parts with the same chip id apart.
 */
class ChipSignature {

    final String name;
    final int chipId;
    final int variant;

    ChipSignature(String name, int chipId, int variant) {
        this.name = name;
        this.chipId = chipId;
        this.variant = variant;
    }
}
