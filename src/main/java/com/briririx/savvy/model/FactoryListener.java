package com.briririx.savvy.model;

import com.briririx.savvy.connections.Interactor;

/**
 * A placeholder that stands for a device or parameter not yet known, until the directory
 * holds the real one.
 */
public interface FactoryListener {

    /** The real object now known for this placeholder, or null while there is none. */
    Interactor resolveTarget();
}
