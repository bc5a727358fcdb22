/*
 * One routing entry packed into two bytes, holding source, kind and destination indexes that are
 * turned into text through the owning MappingTable.
 */
package com.briririx.savvy.ui;

class RouteEntry
{

    int sourceIndex;
    int kindIndex;
    int destIndex;
    final MappingTable table;

    RouteEntry(MappingTable table, int sourceIndex, int kindIndex, int destIndex)
    {
        this.table = table;
        this.sourceIndex = sourceIndex;
        this.kindIndex = kindIndex;
        this.destIndex = destIndex;
    }

    RouteEntry(MappingTable table, byte data[], int i)
    {
        this.table = table;
        // low nibble: source, high nibble: kind, next byte: destination
        sourceIndex = data[i] & 0xf;
        // Example: bytes 0x23, 0x05 give source 3, kind 2, destination 5.
        kindIndex = (data[i] & 0xf0) >>> 4;
        destIndex = data[i + 1] & 0xff;
    }

    @Override
    public String toString()
    {
        // Gives "source kind -> destination", with names looked up by index.
        StringBuffer buffer = new StringBuffer();
        buffer.append(table.sourceName(sourceIndex));
        buffer.append(" ");
        buffer.append(MappingTable.KIND_NAMES[kindIndex]);
        buffer.append(" -> ");
        buffer.append(table.destinationName(destIndex));
        return buffer.toString();
    }

    /**
     * Same text as toString without the arrow and destination.
     */
    public String describeHead()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(table.sourceName(sourceIndex));
        buffer.append(" ");
        buffer.append(MappingTable.KIND_NAMES[kindIndex]);
        return buffer.toString();
    }
}
