package com.briririx.savvy.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.briririx.savvy.Unit;

/**
 * The units dialog stores a base unit and its alternatives (UnitsDialog.encodeUnits); the units
 * tile reads them back as scale and offset (UnitsTile.parseUnits), which the panel applies as
 * value * scale + offset.
 */
class UnitsTileConversionTest {

    private static ParameterOverride convert(Unit base, Unit alternative) {
        ArrayList list = UnitsTile.parseUnits(UnitsDialog.encodeUnits(base, new Unit[] {alternative}));
        assertEquals(1, list.size());
        return (ParameterOverride) list.get(0);
    }

    private static double shown(ParameterOverride o, double value) {
        return value * o.scale + o.offset;
    }

    @Test
    void massInTonnes() {
        assertEquals(1.0, shown(convert(Unit.kilogram, Unit.tonne), 1000.0), 1e-9);
        assertEquals(1.0, shown(convert(Unit.kilogram, Unit.shortTon), 907.18474), 1e-6);
        assertEquals(1.0, shown(convert(Unit.kilogram, Unit.longTon), 1016.0469088), 1e-6);
    }

    @Test
    void temperatureInRankine() {
        // 0 C is 491.67 R, 100 C is 671.67 R (Fahrenheit plus 459.67)
        ParameterOverride r = convert(Unit.celsius, Unit.rankine);
        assertEquals(491.67, shown(r, 0.0), 1e-9);
        assertEquals(671.67, shown(r, 100.0), 1e-9);
        assertEquals(shown(convert(Unit.celsius, Unit.fahrenheit), 37.0) + 459.67, shown(r, 37.0), 1e-9);
    }

    @Test
    void volumeInUsPints() {
        // a US quart is two US pints
        assertEquals(2.0, shown(convert(Unit.liter, Unit.pint), 1.0) / shown(convert(Unit.liter, Unit.quart), 1.0), 1e-9);
        assertEquals(2.11338, shown(convert(Unit.cubicMeter, Unit.pint), 0.001), 1e-5);
    }
}
