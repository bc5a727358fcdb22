package com.briririx.savvy.model;

/**
 * Two-state parameter operated as a switch (see MomentaryType).
 */
public class SwitchParameterType extends BooleanType {

    SwitchParameterType(String s) {
        super(s);
    }
}
