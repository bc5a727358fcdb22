package com.briririx.savvy.model;

/**
 * Checks a value before it is written to a function-block parameter (Device.isValidValue).
 */
public interface ParameterValidator {
    boolean isValid(Parameter parameter, double value);
}
