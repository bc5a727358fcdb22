package com.briririx.savvy.model;

/**
 * AC voltage classes, with their nominal value in volts.
 */
public enum Voltage {
   V230(230.0),
   V400(400.0),
   V525(525.0),
   V600(600.0);

   /**
    * The nominal value in volts, for example 400.0 for V400.
    */
   public final double volts;

   Voltage(double volts) { this.volts = volts; }
}
