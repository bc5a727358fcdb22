package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

/**
 * Holds a parameter together with a modified flag and an intermediate value.
 */
class ParameterState {
    /**
     * Starts unmodified with amount 0 until a caller changes it.
     */
    boolean modified = false;
    double amount = 0;
    Parameter parameter;

    ParameterState(Parameter p) {
        parameter = p;
    }
}
