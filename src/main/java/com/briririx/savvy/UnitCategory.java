/*
 * Groups one base unit with its alternatives and rejects, by reference comparison, any unit whose
 * base differs. Position 0 always means the base: getAllUnits builds a fresh array with the base
 * first.
 */
package com.briririx.savvy;

public class UnitCategory {
    public final String name;
    public final BaseUnit baseUnit;
    public final Unit[] units;

    public UnitCategory(String name, BaseUnit baseUnit, Unit[] units) {
        this.name = name;
        this.baseUnit = baseUnit;
        this.units = units;

        for (Unit u : units) {
            if (u.baseUnit != baseUnit) {
                throw new RuntimeException("wrong base unit for " + u + " in " + name);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public Unit[] getAllUnits() {
        Unit[] allUnits = new Unit[units.length + 1];
        int j = 0;
        allUnits[j++] = baseUnit;
        for (Unit u : units) {
            allUnits[j++] = u;
        }
        return allUnits;
    }

    /**
     * Matches getAllUnits positions, e.g. getUnit(2) returns units[1]; negative or too-large
     * indexes throw.
     */
    public Unit getUnit(int i) {
        if (i == 0) {
            return baseUnit;
        } else {
            return units[i-1];
        }
    }
}
