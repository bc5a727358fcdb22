package com.briririx.savvy.connections;

/**
 * A filter on the kind of entry (0 all, 1 function blocks, 2 connections), on its placement
 * (0 either, 1 placed on the sheet, 2 not placed), on the activation of a block and on the
 * resolution of a connection (0 either, 1 yes, 2 no; both are the entry's isActive). Entries that
 * can't be dragged always pass.
 */
class EntryFilter implements DisplayAction
{
    EntryFilter(String name, int kind)
    {
        this(name, kind, 0);
    }

    EntryFilter(String name, int kind, int placement)
    {
        this(name, kind, placement, 0, 0);
    }

    EntryFilter(String name, int kind, int placement, int activation)
    {
        this(name, kind, placement, activation, 0);
    }

    EntryFilter(String name, int kind, int placement, int activation, int resolution)
    {
        this.name = name;
        this.kind = kind;
        this.placement = placement;
        this.activation = activation;
        this.resolution = resolution;
    }

    public String toString()
    {
        return name;
    }

    public boolean accepts(DeviceEntry entry)
    {
        if (entry == null)
            return false;
        if (!entry.isDraggable())
            return true;
        if (kind == 1 && !(entry instanceof ProgramEntry))
            return false;
        if (kind == 2 && !(entry instanceof ConnectionEntry))
            return false;
        if (placement != 0 && entry.isAvailable() != (placement == 1))
            return false;
        if (activation != 0 && entry.isActive() != (activation == 1))
            return false;
        if (resolution != 0 && entry.isActive() != (resolution == 1))
            return false;
        return true;
    }

    private final String name;
    private final int kind;
    private final int placement;
    private final int activation;
    private final int resolution;
}
