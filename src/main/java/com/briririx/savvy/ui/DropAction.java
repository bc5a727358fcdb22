/*
 * Names the three kinds of drop: delete, move and add.
 */
package com.briririx.savvy.ui;

public enum DropAction {

    DELETE,
    MOVE,
    ADD

}
