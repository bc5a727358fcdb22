/*
 * Kinds of change made to an edge: delete, move or add.
 */
package com.briririx.savvy.ui;

public enum EdgeAction {
    DELETE, MOVE, ADD
}
