package com.briririx.savvy.connections;

/**
 * A choice of which entries an entry list shows; its toString is the name offered in the list's
 * filter menu.
 */
public interface DisplayAction
{
    boolean accepts(DeviceEntry entry);
}
