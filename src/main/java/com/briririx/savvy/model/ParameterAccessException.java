package com.briririx.savvy.model;

/**
 * Thrown when the device refuses access to one of its parameters (a connection-type error), so
 * callers can tell it apart from other device errors.
 */
public class ParameterAccessException extends Exception {

    public final int parameterId;

    public ParameterAccessException(int parameterId) {
        super("no access to parameter " + parameterId);
        this.parameterId = parameterId;
    }
}
