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

    /**
     * True when the capabilities hold this variant's model flags, as verifyDevice stores them
     * (with bit 0x4000 added).
     */
    public boolean matches(com.briririx.savvy.model.DeviceType type, com.briririx.savvy.model.FbCapabilities caps)
    {
        return (caps.getHardwareCapability() & ~0x4000) == modelFlags;
    }

    /** The combo boxes show the label. */
    public String toString()
    {
        return name;
    }
}
