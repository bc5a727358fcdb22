/*
 * Interprets a drive from fixed character positions in its strings. Character 6 of the display
 * code gives the phase count passed to the superclass. In modelName, character 7 gives the
 * voltage, characters 8 to 10 a three-digit power figure, character 12 the brake code and
 * character 13 the enclosure letter. Each private decoder returns -1 for an unrecognised
 * character, and the public predicates and describePower build on those decoders. matchesCode
 * unpacks a packed integer into size, voltage, duty, derate and index fields and checks each
 * against the decoded name, stopping at the first mismatch. Only the power parse absorbs a
 * too-short name; the charAt calls throw instead.
 */
package com.briririx.savvy.model;

public class ParsedDrive extends DriveModel {
	public final int poles;

	public final int enclosure;

	/**
	 * Static because it runs inside the super(...) call, before any field of this object exists;
	 * characters '1' to '3' map to themselves and anything else to -1.
	 */
	private static int parsePhases(String displayCode) {
		switch(displayCode.charAt(6)) {
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * The phase count is derived from displayCode before the superclass is built, while poles and
	 * enclosure are stored exactly as passed.
	 */
	ParsedDrive(int code, String displayCode, int poles, int enclosure) {
		super(code, displayCode, parsePhases(displayCode));
		this.poles = poles;
		this.enclosure = enclosure;
	}

	/**
	 * Nominal voltage taken from the model name
	 */
	private int getVoltage() {
		// Only '1', '2' and '4' are recognised, so a '3' or any other character yields -1, which
		// none of the isVoltage predicates accept.
		switch (modelName.charAt(7)) {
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

	public boolean isVoltage115() {
		return getVoltage() == 115;
	}

	public boolean isVoltage230() {
		return getVoltage() == 230;
	}

	public boolean isVoltage460() {
		return getVoltage() == 460;
	}

	private int getBrakeCode() {
		// Only '1' and '3' are recognised; the resulting -1 for anything else lets matchesCode
		// skip its brake check.
		switch (modelName.charAt(12)) {
		case '1':
			return 1;
		case '3':
			return 3;
		default:
			return -1;
		}
	}

	public boolean isFilterPresent() {
		return true;
	}

	public boolean hasBrake() {
		// True for code 3 and also for the unrecognised code -1, so only an explicit '1' at index
		// 12 means no brake.
		return getBrakeCode() != 1;
	}

	private int getEnclosureCode() {
		// 'K' maps to 1 and 'H' to 2, and only 2 counts as heavy duty, so any other letter reads
		// as not heavy duty.
		switch (modelName.charAt(13)) {
		case 'K':
			return 1;
		case 'H':
			return 2;
		default:
			return -1;
		}
	}

	public boolean isHeavyDuty() {
		return getEnclosureCode() == 2;
	}

	private double getPowerKw() {
		// The value stays -1 when characters 8 to 10 are missing or not an integer, because the
		// parse exception is swallowed; -1 matches no case below, so the method then returns -1.
		int value = -1;
		try {
			value = Integer.parseInt(modelName.substring(8, 11));
		} catch (Exception ex) {
			// ignore exception
		}
		// The same digits mean different powers depending on frame size: '150' gives 1.5 in sizes
		// 1 and 2 but 15.0 in size 3, and '075' gives 0.75 in size 1 but 7.5 in size 3.
		switch (getSize()) {
		case 1:
			switch (value) {
			case 5:
				return 0.5;
			case 10:
				return 1.0;
			case 15:
				return 1.5;
			case 20:
				return 2.0;
			case 37:
				return 0.37;
			case 75:
				return 0.75;
			case 150:
				return 1.5;
			}
			break;
		case 2:
			switch (value) {
			case 7:
				return 0.75;
			case 15:
				return 1.5;
			case 20:
				return 2.0;
			case 30:
				return 3.0;
			case 50:
				return 5.0;
			case 110:
				return 1.1;
			case 150:
				return 1.5;
			case 220:
				return 2.2;
			case 400:
				return 4.0;
			}
			break;
		case 3:
			switch (value) {
			case 40:
				return 4.0;
			case 50:
				return 5.0;
			case 55:
				return 5.5;
			case 75:
				return 7.5;
			case 100:
				return 10.0;
			case 110:
				return 11.0;
			case 150:
				return 15.0;
			}
			break;
		}
		// Reached for sizes outside 1 to 3 and for digit values missing from the chosen size's
		// table.
		return -1;
	}

	/**
	 * Halves the power only when showDerate is set and the brake code is 3; for example, '015' in
	 * size 1 prints "0.75 kW", or " hp" for heavy-duty names, and an unparsed power prints as
	 * -1.0.
	 */
	public String describePower(boolean showDerate) {
		StringBuffer buffer = new StringBuffer();
		double value = getPowerKw();
		boolean derate = showDerate && getBrakeCode() == 3;
		if (derate) {
			value /= 2;
		}
		buffer.append(value);
		buffer.append(this.isHeavyDuty() ? " hp" : " kW");
		return buffer.toString();
	}

	/**
	 * Keyed by phase (1 versus any other count), frame size, heavy-duty flag and index;
	 * single-phase covers only sizes 1 and 2, three-phase sizes 1 to 3, and every unlisted
	 * combination returns NaN.
	 */
	private double lookupRatedCurrent(boolean is1Phase, int size,
			boolean heavyDuty, int idx) {
		if (is1Phase) {
			switch (size) {
			case 1:
				if (heavyDuty) {
					switch (idx) {
					case 0:
						return 0.5;
					case 1:
						return 0.5;
					case 2:
						return 1.0;
					default:
						return Double.NaN;
					}
				} else {
					switch (idx) {
					case 0:
						return 0.37;
					case 1:
						return 0.37;
					case 2:
						return 0.75;
					default:
						return Double.NaN;
					}
				}
			case 2:
				if (heavyDuty) {
					switch (idx) {
					case 0:
						return 0.75;
					case 1:
						return 1.5;
					default:
						return Double.NaN;
					}
				} else {
					switch (idx) {
					case 0:
						return 0.55;
					case 1:
						return 1.1;
					default:
						return Double.NaN;
					}
				}
			default:
				return Double.NaN;
			}
		}
		// 3 phase
		else {
			switch (size) {
			case 1:
				if (heavyDuty) {
					switch (idx) {
					case 0:
						return 0.5;
					case 1:
						return 1.0;
					case 2:
						return 0.5;
					case 3:
						return 1.0;
					case 4:
						return 2.0;
					case 5:
						return 1.0;
					case 6:
						return 2.0;
					default:
						return Double.NaN;
					}
				} else {
					switch (idx) {
					case 0:
						return 0.37;
					case 1:
						return 0.75;
					case 2:
						return 0.37;
					case 3:
						return 0.75;
					case 4:
						return 1.5;
					case 5:
						return 0.75;
					case 6:
						return 1.5;
					default:
						return Double.NaN;
					}
				}
			case 2:
				if (heavyDuty) {
					switch (idx) {
					case 0:
						return 1.5;
					case 1:
						return 1.0;
					case 2:
						return 2.0;
					case 3:
						return 3.0;
					case 4:
						return 1.0;
					case 5:
						return 2.0;
					case 6:
						return 3.0;
					case 7:
						return 5.0;
					default:
						return Double.NaN;
					}
				} else {
					switch (idx) {
					case 0:
						return 1.0;
					case 1:
						return 0.75;
					case 2:
						return 1.5;
					case 3:
						return 2.2;
					case 4:
						return 0.75;
					case 5:
						return 1.5;
					case 6:
						return 2.2;
					case 7:
						return 4.0;
					default:
						return Double.NaN;
					}
				}
			case 3:
				if (heavyDuty) {
					switch (idx) {
					case 0:
						return 5.0;
					case 1:
						return 7.5;
					case 2:
						return 10.0;
					case 3:
						return 15.0;
					case 4:
						return 5.0;
					default:
						return Double.NaN;
					}
				} else {
					switch (idx) {
					case 0:
						return 4.0;
					case 1:
						return 5.5;
					case 2:
						return 7.5;
					case 3:
						return 11.0;
					case 4:
						return 4.0;
					default:
						return Double.NaN;
					}
				}
			default:
				return Double.NaN;
			}
		}
	}

	/*
	 * Checks whether this drive corresponds to the given model code and phase
	 * count.
	 */
	final boolean matchesCode(int code, int numPhases) {

		// Extract various features from code
		int size = (code & 0xf000) >> 12;
		// Bits 12-15 hold the size, 8-11 the voltage code, bit 4 heavy duty, bit 6 derate and bits
		// 0-3 the index; for example, 0x2251 gives size 2, voltage code 2, heavy duty, derated and
		// index 1.
		int voltageCode = (code & 0x0f00) >> 8;
		boolean heavyDuty = (code & 0x10) != 0;
		boolean derated = (code & 0x40) != 0;
		int idx = code & 0x0f;
		boolean is1Phase = numPhases == 1;

		// check phases - ODE-2 special case
		if (DeviceODE2.isODE2(this)) {
			// For drives DeviceODE2.isODE2 accepts, any phase count other than 1 rejects the
			// match; other drives skip this check.
			if (numPhases == 1) {
				// 1-phase is accepted
			} else {
				// must be 1-phase
				return false;
			}
		}

		// check size
		if (size != this.getSize()) {
			return false;
		}

		// check voltage
		if (voltageCode == 0 && DeviceODE2.isODE2(this)) {
			// Voltage code 0 is accepted only for ODE2 drives at 115 V, because for other drives
			// it reaches the final else; codes 3 and 4 both require 460 V, and codes 7 to 15 fail.
			if (getVoltage() == 115)
				;
			else
				return false;
		} else if (voltageCode == 1) {
			if (getVoltage() == 115)
				;
			else
				return false;
		} else if (voltageCode == 2) {
			if (getVoltage() == 230)
				;
			else
				return false;
		} else if (voltageCode == 3 || voltageCode == 4) {
			if (getVoltage() == 460)
				;
			else
				return false;
		} else if (voltageCode == 5) {
			if (getVoltage() == 525)
				;
			else
				return false;
		} else if (voltageCode == 6) {
			if (getVoltage() == 575)
				;
			else
				return false;
		} else {
			return false;
		}

		// check brake
		int brakeCode = this.getBrakeCode();
		// A derated code demands brake code 1 and any other code demands 3, unless the brake
		// character was unrecognised.
		if (brakeCode != -1) {
			if (derated) {
				// derated codes require brake code 1
				if (brakeCode != 1) {
					return false;
				}
			} else {
				// other codes require brake code 3
				if (brakeCode != 3) {
					return false;
				}
			}
		}

		// check enclosure
		if (heavyDuty != this.isHeavyDuty()) {
			// The code's bit 4 must agree with whether character 13 is 'H'.
			return false;
		}

		// check power rating
		if (this.getPowerKw() != lookupRatedCurrent(is1Phase, size, heavyDuty,
				idx)) {
			// This is an exact double comparison, so a NaN from an unlisted entry always fails;
			// for example, three-phase size 2, index 3, not heavy duty looks up 2.2, which equals
			// the power for digits '220'.
			return false;
		}

		return true;
	}

};
