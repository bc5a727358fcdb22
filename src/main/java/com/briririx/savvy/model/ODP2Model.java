package com.briririx.savvy.model;

public class ODP2Model extends DriveModelBase {
	final int modelId;

	/** The frame size, 2 to 8, from the part number (-1 if unknown). */
	final int frameSize;

	private static int parseFrameIndex(String code) {
		switch (code.charAt(3)) {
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
		case '7':
			return 7;
		case '8':
			return 8;
		default:
			return -1;
		}
	}

	ODP2Model(int key, String description, int enclosure) {
		// The parsed frame digit goes to the superclass; the enclosure argument is stored in
		// modelId.
		super(key, description, parseFrameIndex(description));
		this.modelId = enclosure;
		this.frameSize = getFlags();
	}

	private int getVoltage() {
		switch (name.charAt(4)) {
		case '2':
			return 230;
		case '4':
			return 460;
		case '5':
			return 525;
		case '6':
			return 600;
		default:
			return -1;
		}
	}

	public boolean is230V() {
		return getVoltage() == 230;
	}

	public boolean is460V() {
		return getVoltage() == 460;
	}

	public boolean is525V() {
		return getVoltage() == 525;
	}

	public boolean is600V() {
		return getVoltage() == 600;
	}

	private int getBrakeCode() {
		switch (name.charAt(9)) {
		case '1':
			return 1;
		case '3':
			return 3;
		default:
			return -1;
		}
	}

	public boolean isSupported() {
		return true;
	}

	public boolean isSinglePhase() {
		return getBrakeCode() == 1;
	}

	public boolean isThreePhase() {
		return getBrakeCode() != 1;
	}

	private int getDutyCode() {
		switch (name.charAt(10)) {
		case 'K':
			return 1;
		case 'H':
			return 2;
		default:
			return -1;
		}
	}

	public boolean isHeavyDuty() {
		return getDutyCode() == 2;
	}

	/**
	 * Three digits at indices 5 to 7 are scaled by duty and size; e.g. "075" is 0.75 at heavy-duty
	 * size 2 to 4 sizes and 0.75 at normal size 2 (×0.01 gives 0.75 from "075"), but 75 at size 6.
	 */
	private double getPowerKw() {
		int value = -1;
		try {
			// Parse failure leaves -1, which is then scaled, so the result can be -0.1 or -0.01,
			// not just -1.
			value = Integer.parseInt(name.substring(5, 8));
		} catch (Exception ex) {
			// ignore exception
		}
		if (this.isHeavyDuty()) {
			switch (getFlags()) {
			case 2:
			case 3:
			case 4:
				return value * 0.1;
			case 5:
			case 6:
			case 7:
			case 8:
				return value;
			}
			return -1;

		} else {
			switch (getFlags()) {
			case 2:
				return value * 0.01;
			case 3:
			case 4:
			case 5:
				return value * 0.1;
			case 6:
			case 7:
			case 8:
				return value;
			}
			return -1;
		}
	}

	public String getDisplayName(boolean showDerate) {
		StringBuffer buffer = new StringBuffer();
		double value = getPowerKw();
		boolean derate = showDerate && getBrakeCode() == 3;
		if (derate) {
			value /= 2;
		}
		buffer.append(value);
		buffer.append(this.isHeavyDuty() ? " hp" : " kW");
		if (derate) {
			buffer.append(" (derated)");
		}
		return buffer.toString();
	}
}
