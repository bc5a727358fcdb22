/*
 * Decodes a drive model's ratings from fixed positions in its name. Index 6 gives the series
 * number used as flags, index 7 the voltage, indexes 8 to 10 the power digits, index 12 the phase
 * and index 13 the duty letter. describePower scales the digits by series and duty and appends a
 * kW or hp unit.
 */
package com.briririx.savvy.model;

/** A drive model whose ratings are decoded from its catalog string. */

public class SeriesGModel extends DriveModelBase {

  final int frameSize;

  /**
   * Only '2' to '8' are recognized; any other character gives -1, which getPowerValue maps to
   * -1.0.
   */
  private static int parseSeries( String g ) {
    switch( g.charAt(6) ) {
    case '2': return 2;
    case '3': return 3;
    case '4': return 4;
    case '5': return 5;
    case '6': return 6;
    case '7': return 7;
    case '8': return 8;
    default:
      return -1;
    }
  }

  SeriesGModel(int code, String name, int frameSize) {
    super(code, name, parseSeries(name));
    this.frameSize = frameSize;
  }

  private int getVoltageCode() {
    // The voltage code is a single digit
    switch( this.name.charAt(7) ) {
    case '2': return 230;
    case '4': return 460;
    case '5': return 525;
    case '6': return 600;
    default:
      return -1;
    }
  }

  public boolean is230V() { return this.getVoltageCode()==230; }
  public boolean is460V() { return this.getVoltageCode()==460; }
  public boolean is525V() { return this.getVoltageCode()==525; }
  public boolean is600V() { return this.getVoltageCode()==600; }

  private int getPhaseCode() {
    // The phase code is a single digit.
    switch( this.name.charAt(12) ) {
    case '1': return 1;
    case '3': return 3;
    default: return -1;
    }
  }

  public boolean isStandard() { return true; }
  /**
   * Only phase character '1' means no brake, so an unrecognized character counts as having one.
   */
  public boolean hasBrake() { return this.getPhaseCode() != 1; }

  private int getEnclosureCode() {
    // The enclosure code is a single letter.
    switch( this.name.charAt(13) ) {
    case 'H':
      return 2;
    case 'K':
      return 1;
    default:
      return -1;
    }
  }

  public boolean isHeavyDuty() { return this.getEnclosureCode()==2; }

  /**
   * The series and duty pick a scale. For example, "150" on series 2 without 'H' gives 1.5, and on
   * series 7 it gives 150.0. Heavy-duty series 2 to 4 scale by 0.1.
   */
  private double getPowerValue() {
    int powerVal = -1;
    try {
      powerVal = Integer.parseInt( this.name.substring(8, 11) );
    } catch (Exception ex) { }

    if( this.isHeavyDuty() ) {
      switch( this.getFlags() ) {
      case 2:
      case 3:
      case 4:  return powerVal * 0.1;
      case 5:
      case 6:
      case 7:
      case 8: return powerVal;
      default: return -1.0;
      }
    } else {
      switch( this.getFlags() ) {
      case 2:  return powerVal * 0.01;
      case 3:
      case 4:
      case 5:  return powerVal * 0.1;
      case 6:
      case 7:
      case 8: return powerVal;
      default: return -1.0;
      }
    }
  }

  public String describePower(boolean halveThreePhase) {
    StringBuffer sb = new StringBuffer();
    double powerVal = this.getPowerValue();
    // Halving applies only when index 12 is '3'.
    if( halveThreePhase && this.getPhaseCode()==3 ) powerVal /= 2;
    sb.append( powerVal );
    sb.append( this.isHeavyDuty() ? " hp" : " kW" );
    return sb.toString();
  }

}
