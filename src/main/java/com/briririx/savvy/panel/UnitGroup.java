/*
 * Pairs a base unit with its alternates, for display in the dialog's common tab and for encoding
 * through UnitsDialog.encodeUnits.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Unit;

class UnitGroup {

    public final Unit baseUnit;
    public final Unit[] alternates;

    public UnitGroup(Unit baseUnit, Unit[] alternates) {
        this.baseUnit = baseUnit;
        this.alternates = alternates;
    }

    /**
     * Names joined by " | " form the combo text; getLabel builds the same layout from symbols.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(baseUnit.name);
        for (Unit alternate : alternates) {
            buf.append(" | ");
            buf.append(alternate.name);
        }
        return buf.toString();
    }

    public String getLabel() {
        StringBuffer buf = new StringBuffer();
        buf.append(baseUnit.symbol);
        for (Unit alternate : alternates) {
            buf.append(" | ");
            buf.append(alternate.symbol);
        }
        return buf.toString();
    }

    /**
     * The byte format is defined entirely by encodeUnits.
     */
    public byte[] encode() {
        return UnitsDialog.encodeUnits(baseUnit, alternates);
    }
}
