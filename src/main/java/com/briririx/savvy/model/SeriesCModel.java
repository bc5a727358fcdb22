/*
 * Decodes a drive model's ratings from fixed character positions in its name. Index 6 gives the
 * flags passed to the base class, index 7 the voltage, indexes 8 to 10 the power digits, index 12
 * the phase count and index 13 the duty letter. describePower formats the decoded power.
 * matchesCode checks a packed integer code against the same fields and compares the decoded power
 * with the tables in lookupPowerValue. Each getter re-reads the name, which must have at least
 * fourteen characters or charAt throws StringIndexOutOfBoundsException.
 */
package com.briririx.savvy.model;

/** A drive model whose ratings are decoded from its catalog string. */

public class SeriesCModel extends DriveModelBase {

  /**
   * Holds the constructor's size argument; matchesCode takes its frame from the code and the
   * flags, not from this field.
   */
  public final int frameSize;
  public final int enclosureSize;

  /**
   * Index 6 of '1' to '3' gives that number and anything else gives -1. The result becomes the
   * flags, so it picks the power table and must equal the frame nibble in matchesCode.
   */
  private static int parsePhaseCode( String e ) {
    switch( e.charAt(6) ) {
    case '1': return 1;
    case '2': return 2;
    case '3': return 3;
    default:
      return -1;
    }
  }

  SeriesCModel(int code, String name, int size, int wideness) {
    super(code, name, parsePhaseCode(name));
    this.frameSize = size;
    this.enclosureSize = wideness;
  }

  /**
   * Maps '1' to 115, '2' to 230 and '4' to 460; any other character gives -1.
   */
  private int getVoltageRating() {
    // The voltage rating is a single digit
    switch( this.name.charAt(7) ) {
    case '1':
      return 115;
    case '2':
      return 230;
    case '4':
      return 460;
    default:
      return -1;
    }
  }

  public boolean isVoltage115() { return this.getVoltageRating()==115; }
  public boolean isVoltage230() { return this.getVoltageRating()==230; }
  public boolean isVoltage460() { return this.getVoltageRating()==460; }

  /**
   * Maps '1' to 1 and '3' to 3; anything else gives -1.
   */
  private int getPhaseCount() {
    // The phase is a single digit.  One, or three.
    switch( this.name.charAt(12) ) {
    case '1':
      return 1;
    case '3':
      return 3;
    default:
      return -1;
    }
  }

  public boolean isRated() { return true; }
  /**
   * Only a count of exactly 1 gives false, so an unrecognized character (-1) counts as
   * three-phase.
   */
  public boolean isThreePhase() { return getPhaseCount() == 1 ? false : true; }

  /**
   * 'H' gives 2 and 'K' gives 1; only 2 makes isHeavyDuty true.
   */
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
   * Parses the three digits at indexes 8 to 10 and maps them through the table chosen by the
   * flags. For example, flags 1 with "075" gives 0.75 and flags 3 with "055" gives 5.5. A
   * non-numeric or short field leaves -1, which no table lists, so the result is -1.0, as it is
   * for any unlisted value or flag.
   */
  private double getPowerValue() {
    int powerVal = -1;
    try {
      powerVal = Integer.parseInt( this.name.substring(8, 11) );
    } catch (Exception ex) { }

    switch( this.getFlags() ) {
    case 1:
      switch( powerVal ) {
      case  5: return 0.5;
      case 10: return 1.0;
      case 15: return 1.5;
      case 20: return 2.0;
      case 37: return 0.37;
      case 75: return 0.75;
      case 150: return 1.5;
      default: return -1.0;
      }

    case 2:
      switch( powerVal ) {
      case  7: return 0.75;
      case 15: return 1.5;
      case 20: return 2.0;
      case 30: return 3.0;
      case 50: return 5.0;
      case 110: return 1.1;
      case 150: return 1.5;
      case 220: return 2.2;
      case 400: return 4.0;
      default: return -1.0;
      }

    case 3:
      switch( powerVal ) {
      case 40: return 4.0;
      case 50: return 5.0;
      case 55: return 5.5;
      case 75: return 7.5;
      case 100: return 10.0;
      case 110: return 11.0;
      case 150: return 15.0;
      default: return -1.0;
      }

    default: return -1.0;
    }
  }

  /**
   * For example, power 4.0 with '3' at index 12 and halveThreePhase true yields "2.0 kW", or "2.0
   * hp" when index 13 is 'H'.
   */
  public String describePower(boolean halveThreePhase) {
    StringBuffer sb = new StringBuffer();
    double power = this.getPowerValue();
    if( halveThreePhase && this.getPhaseCount()==3 ) power /= 2;
    sb.append( power );
    sb.append( this.isHeavyDuty() ? " hp" : " kW" );
    return sb.toString();
  }
  
  /**
   * Gives the expected power for a frame, duty and power index; alternate selects a second,
   * shorter set of tables. Unlisted combinations return NaN, and because NaN never equals any
   * double, matchesCode then returns false.
   */
  private double lookupPowerValue(boolean alternate, int frameSize, boolean isHeavyDuty, int powerIndex) {
    if( alternate ) {
      switch( frameSize ) {
      case 1: // Frame 1
	if( isHeavyDuty ) {
	  switch( powerIndex ) {
	  case 0: return 0.5;
	  case 1: return 0.5;
	  case 2: return 1.0;
	  default: return Double.NaN;
	  }
	} else {
	  switch( powerIndex ) {
	  case 0: return 0.37;
	  case 1: return 0.37;
	  case 2: return 0.75;
	  default: return Double.NaN;
	  }
	}
      case 2: // Frame 2
	if( isHeavyDuty ) { 
	  switch( powerIndex ) {
	  case 0: return 0.75;
	  case 1: return 1.5;
	  default: return Double.NaN;
	  }
	} else {
	  switch( powerIndex ) {
	  case 0: return 0.55;
	  case 1: return 1.1;
	  default: return Double.NaN;
	  }
	}
	// Not handled: Frame 3
      default:
	return Double.NaN;
      }
    } else {
      switch( frameSize ) {
      case 1: // Frame 1
	if( isHeavyDuty ) {
	  switch( powerIndex ) {
	  case 0: return 0.5;
	  case 1: return 1.0;
	  case 2: return 0.5;
	  case 3: return 1.0;
	  case 4: return 2.0;
	  case 5: return 1.0;
	  case 6: return 2.0;
	  default: return Double.NaN;
	  }
	} else {
	  switch( powerIndex ) {
	  case 0: return 0.37;
	  case 1: return 0.75;
	  case 2: return 0.37;
	  case 3: return 0.75;
	  case 4: return 1.5;
	  case 5: return 0.75;
	  case 6: return 1.5;
	  default: return Double.NaN;
	  }
	}
      case 2: // Frame 2
	if( isHeavyDuty ) { 
	  switch( powerIndex ) {
	  case 0: return 1.5;
	  case 1: return 1.0;
	  case 2: return 2.0;
	  case 3: return 3.0;
	  case 4: return 1.0;
	  case 5: return 2.0;
	  case 6: return 3.0;
	  case 7: return 5.0;
	  default: return Double.NaN;
	  }
	} else {
	  switch( powerIndex ) {
	  case 0: return 1.0;
	  case 1: return 0.75;
	  case 2: return 1.5;
	  case 3: return 2.2;
	  case 4: return 0.75;
	  case 5: return 1.5;
	  case 6: return 2.2;
	  case 7: return 4.0;
	  default: return Double.NaN;
	  }
	}
      case 3: // Frame 3
	if( isHeavyDuty ) { 
	  switch( powerIndex ) {
	  case 0: return 5.0;
	  case 1: return 7.5;
	  case 2: return 10.0;
	  case 3: return 15.0;
	  case 4: return 5.0;
	  default: return Double.NaN;
	  }
	} else {
	  switch( powerIndex ) {
	  case 0: return 4.0;
	  case 1: return 5.5;
	  case 2: return 7.5;
	  case 3: return 11.0;
	  case 4: return 4.0;
	  default: return Double.NaN;
	  }
	}
      default:
	return Double.NaN;
      }
    }
  }
  
  /**
   * Example: with aDrive not 1, 0x2213 gives frame 2, selector 2 (230 V), heavy duty, three-phase
   * and power index 3, so the expected power is 3.0. A name with '2' at indexes 6 and 7, "030" at
   * 8 to 10, '3' at 12 and 'H' at 13 matches. An aDrive of 1 selects the alternate tables.
   */
  final boolean matchesCode(int code, int aDrive) {

    /* The code packs frame size, voltage, duty, phase and a power index */
    int codeFrameSize = (code & 0xf000) >> 12;
    // Bits 8 to 11 act as a voltage selector and are checked against getVoltageRating below.
    int codeEnclosureSize = (code & 0xf00) >> 8;
    // Bit 4 marks heavy duty, bit 6 marks single phase, and the low four bits index the power
    // table.
    boolean codeHD = (code & 0x10) != 0;
    boolean codePhaseCode1 = (code & 0x40) != 0;
    int powerIndex = code & 0xf;
    boolean alternate = (aDrive==1);

    // When DeviceODE2.isODE2Model accepts this model, only aDrive 1 can match.
    if ( DeviceODE2.isODE2Model(this) && aDrive != 1 ) return false;

    // The frame nibble must equal the flags read from index 6.
    if( codeFrameSize != this.getFlags() ) return false;

    // Voltage selector in the code must agree with the catalog string
    if( codeEnclosureSize == 0 && DeviceODE2.isODE2Model(this) ) {
      // Selector 0 needs 115 V, but only for ODE2 models; for other models it fails. Selectors 1
      // and 2 need 115 V and 230 V, 3 and 4 need 460 V, and values above 6 fail.
      if( this.getVoltageRating() != 115 ) return false;
    } else if( codeEnclosureSize == 1 ) {
      if( this.getVoltageRating() != 115 ) return false;
    } else if( codeEnclosureSize == 2 ) {
      if( this.getVoltageRating() != 230 ) return false;
    } else if( codeEnclosureSize != 3 && codeEnclosureSize != 4 ) {
      if( codeEnclosureSize == 5 ) {
        if( this.getVoltageRating() != 525 ) return false;
      } else {
        if( codeEnclosureSize != 6 ) return false;
        if( this.getVoltageRating() != 575 ) return false;
      }
    } else if( this.getVoltageRating() != 460 ) {
      return false;
    }

    // An unrecognized phase character skips this check; otherwise a set bit 6 needs one phase and
    // a clear bit 6 needs three.
    int phaseCount = this.getPhaseCount();
    if( phaseCount != -1 ) {
      if( codePhaseCode1 ) {
        if( phaseCount != 1 ) return false;
      } else if( phaseCount != 3 ) {
        return false;
      }
    }

    if( codeHD != this.isHeavyDuty() ) return false;

    // Both values come from literal table entries, so equal ratings compare exactly.
    if( this.getPowerValue() != this.lookupPowerValue( alternate, codeFrameSize, codeHD, powerIndex ) ) return false;

    return true;
  }

}
