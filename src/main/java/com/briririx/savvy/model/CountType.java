package com.briririx.savvy.model;

/**
 * A counter transfer type.
 */
public class CountType extends AbstractWordTransfer {
    /**
     * All behaviour comes from AbstractWordTransfer; only the display name key differs.
     */
    CountType() {
        super("XFER_COUNT");
    }
}
