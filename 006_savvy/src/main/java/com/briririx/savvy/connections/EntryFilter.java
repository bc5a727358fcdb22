package com.briririx.savvy.connections;

/**
 * A filter on the kind of entry (0 all, 1 function blocks, 2 connections) and on its placement
 * (0 either, 1 placed on the sheet, 2 not placed). Entries that can't be dragged always pass.
 */
class EntryFilter implements DisplayAction
{
    EntryFilter(String name, int kind)
    {
        this(name, kind, 0);
    }

    EntryFilter(String name, int kind, int placement)
    {
        this.name = name;
        this.kind = kind;
        this.placement = placement;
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
        if (placement == 1)
            return entry.isAvailable();
        if (placement == 2)
            return !entry.isAvailable();
        return true;
    }

    private final String name;
    private final int kind;
    private final int placement;
}
