/*
 * Reads drive ratings from fixed character positions of a model code: frame size from character 6,
 * which is passed to DriveModelBase, voltage from 7, power digits from 8 to 10, phase count from
 * 12 and unit letter from 13. Unrecognized characters give -1, so the voltage checks return false
 * and isMultiPhase returns true. A code shorter than 14 characters makes the phase and unit
 * lookups throw StringIndexOutOfBoundsException.
 */
package com.briririx.savvy.model;

/**
 * Drive attributes decoded from the characters of a model code.
 */
public class ModelCodeSpec extends DriveModelBase {


	final int sequence;

	// character 6 of the model code
	private static int getFrameSize(String modelCode) {
		switch (modelCode.charAt(6)) {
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

	private final String modelCode;

	ModelCodeSpec( int code, String displayKey, String modelCode, int sequence ) {
		// The frame size must be known before super runs, hence the static helper; a code shorter
		// than seven characters throws here.
		super( code, displayKey, getFrameSize(modelCode) );
		this.sequence = sequence;
		this.modelCode = modelCode;
	}

	/* Voltage Rating */
	private int getVoltage() {// 7
		switch (modelCode.charAt(7)) {
		case '2': return 230;
		case '4': return 460;
		case '5': return 525;
		case '6': return 600;
		default:
		return -1;
		}
	}

	public boolean is230V() {
		return ( getVoltage() == 230 );
	}

	public boolean is460V() {
		return ( getVoltage() == 460 );
	}

	public boolean is525V() {
		return ( getVoltage() == 525 );
	}

	public boolean is600V() {
		return ( getVoltage() == 600 );
	}

	private int getPhases() { // 12
		switch (modelCode.charAt(12)) {
		case '1': return 1;
		case '3': return 3;
		default:
		return -1;
		}
	}

	/**
	 * Returns true for every code; the model code is not consulted.
	 */
	public boolean isCompatible() {
		return true;
	}

	/**
	 * Any phase character other than '1', including unrecognized ones that give -1, counts as
	 * multi-phase.
	 */
	public boolean isMultiPhase() {
		return ( getPhases() != 1 );
	}

	private int getUnitCode() {// 13
		switch (modelCode.charAt(13)) {
		case 'H': return 2; // horsepower
		case 'K': return 1; // kilowatts
		default:
		return -1;
		}
	}

	public boolean isHorsepower() {
		return ( getUnitCode() == 2 );
	}

	private double getPower() {// 8-10
		// power stays -1 when characters 8 to 10 do not parse as an integer, because the exception
		// is swallowed; the scaling below then yields a negative result.
		int power = -1;
		try {
			power = Integer.parseInt( modelCode.substring( 8, 11 ) );
		}
		catch ( Exception e ) {
		}

		// getFlags() (the frame) sets the decimal place: when it is 3, "075" gives 7.5 hp; when it is 6, it
		// gives 75 hp.
		if ( isHorsepower() ) {
			switch ( getFlags() ) {
				case 2:
				case 3:
				case 4:
					return power * 1.0e-1;
				case 5:
				case 6:
				case 7:
				case 8:
					return (double) power;
			}
		}
		else {
			// Any unit letter other than H, including unknown ones, takes this kilowatt scaling:
			// "075" gives 0.75 kW at frame 2, 7.5 at frames 3 to 5 and 75 at frames 6 to 8.
			switch ( getFlags() ) {
				case 2:
					return power * 1.0e-2;
				case 3:
				case 4:
				case 5:
					return power * 1.0e-1;
				case 6:
				case 7:
				case 8:
					return (double) power;
			}
		}
		// Reached only when the frame character was not 2 to 8, so getFrameSize returned -1.
		return -1;

	}

	public String format( boolean multiphase ) {
		StringBuffer result = new StringBuffer();

		double value = getPower();
		// Halved only when the caller asks and character 12 is '3': "075" at frame 6 in hp gives
		// 75.0, then 37.5 hp.
		if ( multiphase && ( getPhases() == 3 ) ) {
			value /= 2;
		}
		// Appending a double uses Double.toString, so whole values keep a trailing .0, as in "75.0
		// hp".
		result.append( value );

		result.append( isHorsepower() ? " hp" : " kW" );
		return result.toString();
	}

}
