package com.briririx.savvy.model;

/**
 * A reserved id in the ODE3 model table: it holds the id's place but names no model, and
 * DeviceODE3.getModelEntries leaves it out.
 */
class ReservedModelEntry extends ModelEntry {

    ReservedModelEntry(int id) {
        super(id, null, -1, -1, 0, 0, 0);
    }
}
