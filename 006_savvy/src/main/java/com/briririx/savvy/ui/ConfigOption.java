package com.briririx.savvy.ui;

/**
 * A device variant offered in the options panels: a label with the model flags and
 * extra flags that selecting it sets.
 */
public class ConfigOption
{
    final String name;
    final int modelFlags;
    final int extraFlags;

    public ConfigOption(String name, int modelFlags, int extraFlags)
    {
        this.name = name;
        this.modelFlags = modelFlags;
        this.extraFlags = extraFlags;
    }

    /** The combo boxes show the label. */
    public String toString()
    {
        return name;
    }
}
