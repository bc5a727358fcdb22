package com.briririx.savvy.ui;

/**
 * Holds no state or behaviour.
 */
class ReservedPlaceholder {

  // no methods or fields
}
