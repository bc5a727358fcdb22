/*
 * Decodes a drive table entry. Character 3 of the description gives the phase count passed to the
 * superclass, and characters 4 and 10 of name give the voltage and brake code. The brake code
 * decides both phase predicates and whether getDisplayName halves the rating. getDisplayName also
 * adds a special suffix for a fixed set of ids.
 */
package com.briririx.savvy.model;

public class ModelEntry extends DriveModelBase {
	public final int type;

	public final int deviceId;

	public final double kw;

	public final double hp;

	public final int sortIndex;

	/** The frame size, from the part number (-1 if unknown). */
	final int frameSize;

	private static int parsePhases(String key) {
		switch (key.charAt(3)) {
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		default:
			return -1;
		}
	}

	ModelEntry(int key, String description, int code, int flags, double kw,
			double hp, int index) {
		super(key, description, parsePhases(description));
		this.type = code;
		this.deviceId = flags;
		this.kw = kw;
		this.hp = hp;
		this.sortIndex = index;
		// Copied from getFlags() once at construction, so it does not follow later changes.
		this.frameSize = getFlags();
	}

	private int getVoltage() {
		switch (name.charAt(4)) {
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

	public boolean is115V() {
		return getVoltage() == 115;
	}

	public boolean is230V() {
		return getVoltage() == 230;
	}

	public boolean is460V() {
		return getVoltage() == 460;
	}

	public boolean isEnclosureSealed() {
		// Bit 0x10 of deviceId marks a sealed enclosure.
		return (this.deviceId & 0x10) != 0;
	}

	private int getBrakeCode() {
		switch (name.charAt(10)) {
		case '1':
			return 1;
		case '3':
			return 3;
		default:
			return -1;
		}
	}

	public boolean isSupported() {
		// Exactly five ids are reported as unsupported, and every other id is supported.
		return !(id == 48
				|| id == 53
				|| id == 56 || id == 129
				|| id == 132);
	}

	public boolean isSinglePhase() {
		// Brake code 3 rules out single-phase and code 1 rules out three-phase, while an
		// unrecognised code (-1) makes both predicates true.
		return getBrakeCode() != 3;
	}

	public boolean isThreePhase() {
		return getBrakeCode() != 1;
	}

	/** The table's last column: 1 for the hp-rated entries, 0 for the kW-rated ones. */
	public boolean isRatedInHp() {
		return sortIndex == 1;
	}

	public String getDisplayName(boolean derate, boolean hpunits) {
		double value = hpunits ? this.hp : this.kw;
		// Halving needs both the derate request and brake code 3; for example, kw 1.5 with id 40
		// gives "0.75 kW (derated)", while the listed ids get the longer suffix.
		boolean shouldDerate = derate && getBrakeCode() == 3;
		if (shouldDerate) {
			value /= 2;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(value);
		buffer.append(hpunits ? " hp" : " kW");
		if (shouldDerate) {
			boolean isIp05 = id == 20
					|| id == 21
					|| id == 33
					|| id == 34
					|| id == 35
					|| id == 96
					|| id == 97
					|| id == 109
					|| id == 110
					|| id == 111;
			if (isIp05) {
				buffer.append(" (derated, IP20 only)");
			} else {
				buffer.append(" (derated)");
			}
		}
		return buffer.toString();
	}
}
