package com.briririx.savvy.ui;

/** The value and an optional name for the point. */
class PointEntry {
    float value;   // point value
    String name;   // from the name register, or null
    final PositionPointDialog dialog;

    public PointEntry( PositionPointDialog arg, float value )
    {
        dialog = arg;
        // Always overwritten by the argument below; name starts null until the model fills it.
        this.value = 0;
        this.name = null;
        this.value = value;
    }

}
