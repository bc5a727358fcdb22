package com.briririx.savvy.model;

/**
 * A parameter kind with one special value that may lie outside the range; ui/ValueSpinnerPanel
 * leaves that value as it is instead of clamping it to a limit.
 */
public interface SpecialValueKind {

    double getSpecialValue();
}
