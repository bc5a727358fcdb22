package com.briririx.savvy.model;

import java.util.Vector;

/**
 * A list of parameters, ready to show in a JList.
 */
public class ParameterList extends Vector {
}
