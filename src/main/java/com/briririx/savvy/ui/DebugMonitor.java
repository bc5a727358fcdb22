package com.briririx.savvy.ui;

/**
 * Monitor of named debug settings: the table columns and the value format shared by
 * ParameterTableModel and Setting.
 */
class DebugMonitor {

    /** Name, value and level, as Setting holds them. */
    static final Object[] COLUMN_NAMES = { "Name", "Value", "Level" };

    static String formatHex(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }
}
