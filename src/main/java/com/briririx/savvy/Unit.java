/*
 * Declares a fixed catalogue of measurement units as static constants, grouped by physical
 * quantity. Each group declares one BaseUnit, then plain Units that point at it with a factor and
 * an optional offset, then a UnitCategory that bundles them and checks those links. Static fields
 * initialize top to bottom, so a base must precede the units and category that use it, and every
 * category must precede the categories array. A mismatched base throws from the UnitCategory
 * constructor during class initialization, so the first use of Unit fails.
 */
package com.briririx.savvy;

/**
 * Instances cannot change after construction: all five fields are final and set only by the
 * five-argument constructor, which the shorter one delegates to.
 */
public class Unit {

    public final String symbol;
    public final String name;
    /**
     * Null only for BaseUnit instances, whose constructor passes null; every other constant here
     * names the base of its own group.
     */
    public final BaseUnit baseUnit;
    /**
     * Counts how many of this unit make one base unit, e.g. inch uses 100/2.54 ≈ 39.37 inches per
     * meter; base units hold 1.
     */
    public final double factor;
    /**
     * Zero except for temperatures; the temperature constants fit unit = base × factor + offset,
     * e.g. 100 °C × 9/5 + 32 = 212 °F.
     */
    public final double offset;

    // Acceleration
    public static final BaseUnit metersPerSecondSquared = new BaseUnit("m/s\u00b2", "Meters per Second Squared");
    /**
     * Reuses the feet-per-meter length factor 100/2.54/12 ≈ 3.2808, because only the length part
     * differs from the base.
     */
    public static final Unit feetPerSecondSquared = new Unit("ft/s\u00b2", "Feet per Second Squared", metersPerSecondSquared, 100.0/2.54/12);
    /**
     * 1/9.80665 ≈ 0.10197, so 9.80665 m/s² comes out as exactly 1 g-force.
     */
    public static final Unit gForce = new Unit("g\u2080", "g-force", metersPerSecondSquared, 1/9.80665);
    /**
     * Construction checks that both units reference metersPerSecondSquared itself; the base is
     * kept in its own field, not in the array.
     */
    public static final UnitCategory accelerationUnits = new UnitCategory("Acceleration", metersPerSecondSquared,
            new Unit[]{feetPerSecondSquared, gForce});

    // Angle
    public static final BaseUnit radian = new BaseUnit("rad", "Radian");
    /**
     * 180/π ≈ 57.296 degrees per radian, so π rad corresponds to 180°.
     */
    public static final Unit degree = new Unit("\u00b0", "Degree", radian, 180/Math.PI);
    public static final UnitCategory angleUnits = new UnitCategory("Angle", radian, new Unit[]{degree});

    // Angular Velocity
    public static final BaseUnit radiansPerSecond = new BaseUnit("rad/s", "Radians per Second");
    /**
     * 60/(2π) ≈ 9.5493: one radian per second is that many revolutions per minute.
     */
    public static final Unit revolutionsPerMinute = new Unit("rpm", "Revolution Per Minute", radiansPerSecond, 9.549296587306475);
    /**
     * 1/(2π) ≈ 0.15915, the rpm factor divided by 60.
     */
    public static final Unit revolutionsPerSecond = new Unit("rps", "Revolution Per Second", radiansPerSecond, 0.15915494309137826);
    public static final UnitCategory angularVelocityUnits = new UnitCategory("Angular Velocity", radiansPerSecond,
                new Unit[]{revolutionsPerMinute, revolutionsPerSecond});

    // Area
    public static final BaseUnit squareMeter = new BaseUnit("m\u00b2", "Square Meter");
    /**
     * Square of the feet-per-meter factor: 3.28084² ≈ 10.7639.
     */
    public static final Unit squareFoot = new Unit("sq ft", "Square Foot", squareMeter, 10.763910416709722);
    /**
     * Square of the yards-per-meter factor: (1/0.9144)² ≈ 1.19599.
     */
    public static final Unit squareYard = new Unit("sq yd", "Square Yard", squareMeter, 1.1959905612424908);
    /**
     * Square of the inches-per-meter factor: (100/2.54)² ≈ 1550.003.
     */
    public static final Unit squareInch = new Unit("sq in", "Square Inch", squareMeter, 1550.0031000062002);
    public static final UnitCategory areaUnits = new UnitCategory("Area", squareMeter,
                new Unit[]{squareFoot, squareYard, squareInch});

    // Density
    public static final BaseUnit kilogramPerCubicMeter = new BaseUnit("kg/m\u00b3", "Kilogram per Cubic Meter");
    /**
     * One kg/m³ is 2.20462 lb spread over 35.3147 ft³, giving ≈ 0.062428 pcf.
     */
    public static final Unit poundsPerCubicFoot = new Unit("pcf", "Pounds per Cubic Foot", kilogramPerCubicMeter, 0.06242797372531442);
    /**
     * The pcf factor times 27 cubic feet per cubic yard: 0.062428 × 27 ≈ 1.6856.
     */
    public static final Unit poundsPerCubicYard = new Unit("pcy", "Pounds per Cubic Yard", kilogramPerCubicMeter, 1.6855549959512968);
    /**
     * The pcf factor divided by 1728 cubic inches per cubic foot: ≈ 3.6127e-05.
     */
    public static final Unit poundsPerCubicInch = new Unit("pci", "Pounds per Cubic Inch", kilogramPerCubicMeter, 3.612729814775342e-05);
    /**
     * 2.20462 lb per kilogram divided by 264.172 gallons per cubic meter ≈ 0.0083454.
     */
    public static final Unit poundsPerGallon = new Unit("lb/gal", "Pounds per Gallon", kilogramPerCubicMeter, 0.008345406354526214);
    public static final UnitCategory densityUnits = new UnitCategory("Density", kilogramPerCubicMeter,
                new Unit[]{poundsPerCubicFoot, poundsPerCubicYard, poundsPerCubicInch, poundsPerGallon});

    // Energy
    public static final BaseUnit joule = new BaseUnit("J", "Joule");
    /**
     * Prefixed units divide: 1 J is 1/1000 kJ, so 2500 J reads as 2.5 kJ.
     */
    public static final Unit kilojoule = new Unit("kJ", "Kilojoule", joule, 1/1000.0);
    public static final Unit megajoule = new Unit("MJ", "Megajoule", joule, 1/1000000.0);
    public static final Unit btu = new Unit("Btu", "British Thermal Unit", joule, 0.0009480434279733486);
    /**
     * The Btu factor divided by 100,000 Btu per therm.
     */
    public static final Unit therm = new Unit("thm", "Therm", joule, 9.480434279733487e-09);
    /**
     * 1 kWh is 1000 W × 3600 s = 3.6 MJ, so one joule is 1/3,600,000 kWh.
     */
    public static final Unit kilowattHour = new Unit("kWh", "Kilowatt Hours", joule, 1/(1000*3600.0));
    public static final UnitCategory energyUnits = new UnitCategory("Energy", joule,
                new Unit[]{kilojoule, megajoule, btu, therm, kilowattHour});

    // Force
    public static final BaseUnit newton = new BaseUnit("N", "Newton");
    public static final Unit poundForce = new Unit("lbf", "Pound-force", newton, 0.22480892365533914);
    /**
     * Shares the 9.80665 divisor with gForce, so 9.80665 N reads as 1 kgf.
     */
    public static final Unit kilogramForce = new Unit("kgf", "Kilogram-force", newton, 1/9.80665);
    public static final Unit poundal = new Unit("pdl", "Poundal", newton, 7.233011464323171);
    public static final UnitCategory forceUnits = new UnitCategory("Force", newton,
                new Unit[]{poundForce, kilogramForce, poundal});

    // Frequency
    public static final BaseUnit hertz = new BaseUnit("Hz", "Hertz");
    /**
     * Divides by 1000, while the per-minute and per-hour rates below multiply.
     */
    public static final Unit kilohertz = new Unit("kHz", "Kilohertz", hertz, 1/1000.0);
    /**
     * A rate of 1 Hz is 60 events per minute, so the factor is 60 rather than 1/60.
     */
    public static final Unit perMinute = new Unit("per min", "Per Minute", hertz, 60);
    public static final Unit perHour = new Unit("per hour", "Per Hour", hertz, 3600);
    public static final UnitCategory frequencyUnits = new UnitCategory("Frequency", hertz,
                new Unit[]{kilohertz, perMinute, perHour});

    // Heat Flow
    public static final BaseUnit wattsPerSquareMeter = new BaseUnit("W/m\u00b2", "Watts per Square Meter");
    public static final Unit kilowattsPerSquareMeter = new Unit("kW/m\u00b2", "Kilowatts per Square Meter", wattsPerSquareMeter, 1/1000.0);
    public static final Unit btusPerHourSquareFoot = new Unit("Bth/hr-ft\u00b2", "Btus per Hour - Square Foot", wattsPerSquareMeter, 0.3169984054980204);
    public static final UnitCategory heatFlowUnits = new UnitCategory("Heat Flow", wattsPerSquareMeter,
                new Unit[]{kilowattsPerSquareMeter, btusPerHourSquareFoot});

    // Length
    public static final BaseUnit meter = new BaseUnit("m", "Meter");
    /**
     * 100/2.54 turns one meter into ≈ 39.370 inches.
     */
    public static final Unit inch = new Unit("in", "Inch", meter, 100.0/2.54);
    public static final Unit foot = new Unit("ft", "Foot", meter, 100.0/2.54/12);
    /**
     * 1/0.9144 ≈ 1.0936 yards per meter.
     */
    public static final Unit yard = new Unit("yd", "Yard", meter, 1/0.9144);
    public static final UnitCategory lengthUnits = new UnitCategory("Length", meter,
                new Unit[]{inch, foot, yard});

    // Mass
    public static final BaseUnit kilogram = new BaseUnit("kg", "Kilogram");
    public static final Unit tonne = new Unit("t", "Tonne", kilogram, 1e-03);
    /**
     * Pounds per kilogram; shortTon and longTon below derive from it.
     */
    public static final Unit pound = new Unit("lb", "Pound", kilogram, 2.2046224760379585);
    /**
     * The pound factor divided by 2000 pounds per short ton.
     */
    public static final Unit shortTon = new Unit("tn", "Short Ton", kilogram, 1.102311359527999e-03);
    /**
     * The pound factor divided by 2240 pounds per long ton.
     */
    public static final Unit longTon = new Unit("LT", "Long Ton", kilogram, 9.842064392690496e-04);
    public static final UnitCategory massUnits = new UnitCategory("Mass", kilogram,
                new Unit[]{tonne, pound, shortTon, longTon});

    // Mass Flow
    public static final BaseUnit kilogramsPerSecond = new BaseUnit("kg/s", "Kilograms per Second");
    /**
     * Time in the denominator multiplies: 1 kg/s is 60 kg/min.
     */
    public static final Unit kilogramsPerMinute = new Unit("kg/min", "Kilograms per Minute", kilogramsPerSecond, 60);
    public static final Unit kilogramsPerHour = new Unit("kg/hr", "Kilograms per Hour", kilogramsPerSecond, 3600);
    public static final Unit poundsPerSecond = new Unit("lbs/s", "Pounds per Second", kilogramsPerSecond, 2.2046224760379585);
    /**
     * The pound factor times 60: 2.20462 × 60 ≈ 132.277.
     */
    public static final Unit poundsPerMinute = new Unit("lbs/min", "Pounds per Minute", kilogramsPerSecond, 132.27734856810994);
    /**
     * The pound factor times 3600: 2.20462 × 3600 ≈ 7936.64.
     */
    public static final Unit poundsPerHour = new Unit("lbs/hr", "Pounds per Hour", kilogramsPerSecond, 7936.640843747463);
    public static final UnitCategory massFlowUnits = new UnitCategory("Mass Flow", kilogramsPerSecond,
                new Unit[]{kilogramsPerMinute, kilogramsPerHour, kilogramsPerHour,
                    poundsPerSecond, poundsPerMinute, poundsPerHour});

    // Power
    public static final BaseUnit watt = new BaseUnit("W", "Watt");
    public static final Unit kilowatt = new Unit("kW", "Kilowatt", watt, 1/1000.0);
    public static final Unit megawatt = new Unit("MW", "Megawatt", watt, 1/1000000.0);
    /**
     * ≈ 1/745.7, so 745.7 W reads as about 1 hp.
     */
    public static final Unit horsepower = new Unit("hp", "Horsepower", watt, 0.0013410236569983331);
    public static final Unit btusPerHour = new Unit("Btu/hr", "Btus per Hour", watt, 3.412886465451299);
    public static final Unit btusPerMinute = new Unit("Btu/min", "Btus per Minute", watt, 0.056907099160620284);
    public static final Unit btusPerSecond = new Unit("Btu/sec", "Btus per Second", watt, 0.0009484514151930824);
    public static final UnitCategory powerUnits = new UnitCategory("Power", watt,
                new Unit[]{kilowatt, megawatt, horsepower, btusPerHour, btusPerMinute, btusPerSecond});

    // Pressure
    public static final BaseUnit pascal = new BaseUnit("Pa", "Pascal");
    public static final Unit kilopascal = new Unit("kPa", "Kilopascal", pascal, 1/1000.0);
    public static final Unit megapascal = new Unit("MPa", "Megapascal", pascal, 1/1000000.0);
    /**
     * ≈ 1/6894.76, so 6894.76 Pa reads as about 1 psi.
     */
    public static final Unit poundsPerSquareInch = new Unit("psi", "Pounds per Square Inch", pascal, 0.00014503774389728312);
    /**
     * The psi factor times 144 square inches per square foot ≈ 0.020885.
     */
    public static final Unit poundsPerSquareFoot = new Unit("psf", "Pounds per Square Foot", pascal, 0.02088543378837124);
    public static final UnitCategory pressureUnits = new UnitCategory("Pressure", pascal,
                new Unit[]{kilopascal, megapascal, poundsPerSquareInch, poundsPerSquareFoot});

    // Temperature
    public static final BaseUnit celsius = new BaseUnit("\u00b0C", "Celsius");
    /**
     * Same size degree as Celsius, shifted: 0 °C gives 0 × 1 + 273.15 = 273.15 K.
     */
    public static final Unit kelvin = new Unit("K", "Kelvin", celsius, 1, 273.15);
    public static final Unit fahrenheit = new Unit("\u00b0F", "Fahrenheit", celsius, 9/5.0, 32);
    /**
     * Fahrenheit-sized degree with an absolute zero: −273.15 °C × 9/5 + 491.67 = 0 R.
     */
    public static final Unit rankine = new Unit("R", "Rankine", celsius, 9/5.0, 491.67);
    public static final UnitCategory temperatureUnits = new UnitCategory("Temperature", celsius,
                new Unit[]{kelvin, fahrenheit, rankine});

    // Time
    public static final BaseUnit second = new BaseUnit("s", "Seconds");
    /**
     * Longer periods divide: 90 s × 1/60 = 1.5 min.
     */
    public static final Unit minute = new Unit("min", "Minutes", second, 1/60.0);
    public static final Unit hour = new Unit("hr", "Hours", second, 1/3600.0);
    /**
     * 86,400 seconds per day, 24 × 3600.
     */
    public static final Unit day = new Unit("day", "Days", second, 1/86400.0);
    public static final UnitCategory timeUnits = new UnitCategory("Time", second,
                new Unit[]{minute, minute, hour, day});

    // Torque
    public static final BaseUnit newtonMeter = new BaseUnit("N\u00b7m", "Newton-Meter");
    /**
     * One newton-meter is ≈ 0.73756 pound-feet.
     */
    public static final Unit poundFoot = new Unit("lb-ft", "Pound-foot", newtonMeter, 0.7375610331754953);
    public static final UnitCategory torqueUnits = new UnitCategory("Torque", newtonMeter,
                new Unit[]{poundFoot});

    // Speed
    public static final BaseUnit metersPerSecond = new BaseUnit("m/s", "Meters per Second");
    /**
     * Equals 3.6 up to floating-point rounding: 10 m/s reads as about 36 km/hr.
     */
    public static final Unit kilometersPerHour = new Unit("km/hr", "Kilometers per Hour", metersPerSecond, 3.599999999999997);
    /**
     * Same value as the foot factor, 100/(12 × 2.54) ≈ 3.2808.
     */
    public static final Unit feetPerSecond = new Unit("fps", "Feet per second", metersPerSecond, 100/(12*2.54));
    /**
     * The yard factor times 60 seconds: 1.09361 × 60 ≈ 65.617.
     */
    public static final Unit yardsPerMinute = new Unit("yd/min", "Yards per Minute", metersPerSecond, 65.61679790026247);
    /**
     * 3600 seconds divided by 1609.344 meters per mile ≈ 2.23694.
     */
    public static final Unit milesPerHour = new Unit("mph", "Miles per Hour", metersPerSecond, 2.2369362920544025);
    /**
     * 3600 seconds divided by 1852 meters per nautical mile ≈ 1.94384.
     */
    public static final Unit knots = new Unit("kn", "Knots", metersPerSecond, 1.9438444924406062);
    public static final UnitCategory speedUnits = new UnitCategory("Speed", metersPerSecond,
                new Unit[]{kilometersPerHour, feetPerSecond, yardsPerMinute, milesPerHour, knots});

    // Volume
    public static final BaseUnit cubicMeter = new BaseUnit("m\u00b3", "Cubic Meter");
    public static final Unit liter = new Unit("L", "Liter", cubicMeter, 1000.0);
    /**
     * Cube of the feet-per-meter factor: 3.28084³ ≈ 35.3147.
     */
    public static final Unit cubicFoot = new Unit("cu ft", "Cubic Foot", cubicMeter, 35.31466672148859);
    /**
     * Cube of the yards-per-meter factor: 1.09361³ ≈ 1.30795.
     */
    public static final Unit cubicYard = new Unit("cu yd", "Cubic Yard", cubicMeter, 1.3079506193143922);
    /**
     * Eight pints per gallon: 264.172 × 8 ≈ 2113.38.
     */
    public static final Unit pint = new Unit("pt", "Pint (US)", cubicMeter, 2113.3765215914696);
    /**
     * Four quarts per gallon: 264.172 × 4 ≈ 1056.69.
     */
    public static final Unit quart = new Unit("qt", "Quart (US)", cubicMeter, 1056.6882607957348);
    public static final Unit gallon = new Unit("gal", "Gallon (US)", cubicMeter, 264.1720523581484);
    public static final Unit acreFoot = new Unit("ac\u00b7ft", "Acre Foot", cubicMeter, 0.0008107098727865005);

    public static final UnitCategory volumeUnits = new UnitCategory("Volume", cubicMeter,
                new Unit[]{liter, cubicFoot, cubicYard, pint, quart, gallon, acreFoot});

    // Volumetric Flow
    public static final BaseUnit cubicMeterPerSecond = new BaseUnit("m\u00b3/s", "Cubic Meter per Second");
    public static final Unit cubicMetersPerHour = new Unit("m\u00b3/hr", "Cubic Meter per Hour", cubicMeterPerSecond, 3599.9999712);
    public static final Unit litersPerSecond = new Unit("L/s", "Liters per Second", cubicMeterPerSecond, 1000.0);
    public static final Unit cubicFeetPerSecond = new Unit("cfs", "Cubic Feet per Second", cubicMeterPerSecond, 35.31466247128476);
    public static final Unit gallonsPerSecond = new Unit("gal/s", "Gallons (US) per Second", cubicMeterPerSecond, 264.172176857989);
    public static final Unit gallonsPerMinute = new Unit("gal/min", "Gallons (US) per Minute", cubicMeterPerSecond, 15850.322237051081);
    /**
     * Evaluated when the class initializes as the gal/s factor times 3600 ≈ 951,020.
     */
    public static final Unit gallonsPerHour = new Unit("gal/hr", "Gallons (US) per Hour", cubicMeterPerSecond, 264.172176857989*3600);

    public static final UnitCategory volumetricFlowUnits = new UnitCategory("Volumetric Flow", cubicMeterPerSecond,
                new Unit[]{cubicMetersPerHour, litersPerSecond, cubicFeetPerSecond, gallonsPerSecond, gallonsPerMinute, gallonsPerHour});

    // The common groups that the units tile dialog offers first.
    public static final Unit PRESET1_BASE = celsius;
    /**
     * Each preset pairs a base with units from its own category; the BASE entries are BaseUnit
     * constants widened to Unit.
     */
    public static final Unit PRESET1_ALT1 = fahrenheit;
    /**
     * Angular-velocity group, the same three units as angularVelocityUnits.
     */
    public static final Unit PRESET2_BASE = radiansPerSecond;
    public static final Unit PRESET2_ALT1 = revolutionsPerMinute;
    public static final Unit PRESET2_ALT2 = revolutionsPerSecond;
    /**
     * Length group, covering every unit in lengthUnits.
     */
    public static final Unit PRESET3_BASE = meter;
    public static final Unit PRESET3_ALT1 = inch;
    public static final Unit PRESET3_ALT2 = foot;
    public static final Unit PRESET3_ALT3 = yard;
    /**
     * Torque group, covering both units in torqueUnits.
     */
    public static final Unit PRESET4_BASE = newtonMeter;
    public static final Unit PRESET4_ALT1 = poundFoot;


    /**
     * Lists the categories in the order they are offered.
     */
    public static final UnitCategory[] categories = {
        accelerationUnits,
        angleUnits,
        angularVelocityUnits,
        areaUnits,
        densityUnits,
        energyUnits,
        forceUnits,
        frequencyUnits,
        heatFlowUnits,
        lengthUnits,
        massUnits,
        massFlowUnits,
        powerUnits,
        pressureUnits,
        temperatureUnits,
        timeUnits,
        torqueUnits,
        speedUnits,
        volumeUnits,
        volumetricFlowUnits
    };

    /**
     * Offset defaults to 0, which holds for every unit here except kelvin, fahrenheit and rankine.
     */
    public Unit(String symbol, String name, BaseUnit baseUnit, double factor) {
        this(symbol, name, baseUnit, factor, 0);
    }

    /**
     * Stores the arguments without checks, so a null base or a zero factor is accepted here; only
     * UnitCategory inspects the base link.
     */
    public Unit(String symbol, String name, BaseUnit baseUnit, double factor, double offset) {
        this.symbol = symbol;
        this.name = name;
        this.baseUnit = baseUnit;
        this.factor = factor;
        this.offset = offset;
    }

    /**
     * Returns the long name rather than the symbol, so text built from a unit shows "Degree", not
     * the symbol.
     */
    @Override
    public String toString() {
        return name;
    }
}
