/*
 * Declares the three drag-event states DRAG_OVER, DRAG_EXIT and DROP as enum constants.
 */
package com.briririx.savvy.ui;

/**
 * Typesafe enumeration.
 */
enum DragState
{
    DRAG_OVER, DRAG_EXIT, DROP
}
