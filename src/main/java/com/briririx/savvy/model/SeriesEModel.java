/*
 * Holds a drive model's ratings as given to the constructor and formats its power. The flags
 * argument decides the rest: any value but 1 makes isFiltered and hasBrake true and lets
 * describePower halve the power.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/** A drive model whose ratings are given explicitly to the constructor. */

public class SeriesEModel extends DriveModelBase {

  /** The power value of this model; halved by <tt>describePower()</tt> on request. */
  final double power;
  /** 1 means heavy duty */
  final int heavyness;
  /** 1 means enclosed */
  private final int enclosureCode;
  private final int optionCode;
  /** Supply voltage */
  final int voltage;

  SeriesEModel(int code, String name, int standardOrFiltered, double p, int heavyness, int enclosureCode, int optionCode, int voltage) {
    super(code, name, standardOrFiltered);
    this.power = p;
    this.heavyness = heavyness;
    this.enclosureCode = enclosureCode;
    this.optionCode = optionCode;
    this.voltage = voltage;
  }

  public boolean is230V() { return this.voltage==230; }
  /**
   * 400 V is grouped with 460 V.
   */
  public boolean is460V() { return this.voltage==460 || this.voltage==400; }
  public boolean is525V() { return this.voltage==525; }
  public boolean is575V() { return this.voltage==575; }

  public boolean isStandard() { return true; }
  public boolean isFiltered() { return phases != 1; }

  public boolean isHeavyDuty() { return heavyness==1; }

  public boolean hasBrake() { return phases != 1; }

  public boolean isEnclosed() { return enclosureCode == 1; }

  /**
   * For example, power 5.5 with flags 3 and halveThreePhase true gives "2.75 kW". Flags 1 adds the
   * no-brake string after the unit.
   */
  public String describePower(boolean halveThreePhase) {
    StringBuffer sb = new StringBuffer();
    double powerVal = this.power;
    if( halveThreePhase && this.phases != 1 ) powerVal /= 2;
    sb.append( powerVal );
    sb.append( this.isHeavyDuty() ? " hp" : " kW" );
    if( !this.hasBrake() ) sb.append( Toolbox.getString("STRING_NO_BRAKE") );
    return sb.toString();
    }
}
