package com.briririx.savvy.ui;

/** A single entry of a {@link RouteTable}: a type, a unit and a target. */
class RouteEntry {

    final RouteTable owner;
    int typeIndex, unitIndex;
    int target;

    RouteEntry(RouteTable owner, int typeIndex, int unitIndex, int target) {
        this.owner = owner;
        this.typeIndex = typeIndex;
        this.unitIndex = unitIndex;
        this.target = target;
    }

    RouteEntry(RouteTable owner, byte[] data, int offset) {
        this.owner = owner;
        // Low nibble of byte 0 is the type and high nibble the unit, so both lie in 0 to 15; byte
        // 1 is the target as 0 to 255.
        typeIndex = data[offset] & 0x0F;
        // Unsigned shift with the mask keeps the unit non-negative even when the byte is negative.
        unitIndex = (data[offset] & 0xF0) >>> 4;
        target = data[offset + 1] & 0xFF;
    }

    /** Describes the type, unit and target of this entry. */
    @Override
    public String toString() {
        StringBuffer bb = new StringBuffer();
        bb.append(owner.typeName(typeIndex));
        bb.append(" ");
        // unitIndex is used directly as an array index, so unitNames must hold an entry for every
        // nibble value that can occur.
        bb.append(RouteTable.unitNames[unitIndex]);
        bb.append(" -> ");
        bb.append(owner.targetName(target));
        return bb.toString();
    }

    /** Provides a more compact label, describing the source endpoint
     * but not the destination.
     */
    public String describe() {
        StringBuffer bb = new StringBuffer();
        bb.append(owner.typeName(typeIndex));
        bb.append(" ");
        bb.append(RouteTable.unitNames[unitIndex]);

        return bb.toString();
    }
}
