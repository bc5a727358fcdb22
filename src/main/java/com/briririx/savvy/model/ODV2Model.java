package com.briririx.savvy.model;

/**
 * An ODV2 drive model; its part number reads like an ODP2 one (frame, voltage, power, phases).
 */
public class ODV2Model extends ODP2Model {

    ODV2Model(int index, String name, int modelId) {
        super(index, name, modelId);
    }
}
