package com.briririx.savvy.model;

/**
 * Empty abstract base that adds nothing to SyntheticData.
 */
public abstract class SyntheticBase extends SyntheticData {
}

// end of SyntheticBase.java
