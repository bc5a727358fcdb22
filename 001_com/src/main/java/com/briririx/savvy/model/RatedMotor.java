/*
 * Describes a motor model from stored table fields rather than by parsing its name, so each
 * predicate tests a field directly. describePower halves the rating when derating is requested for
 * any size other than 1, and appends a localized no-brake string for size-1 models.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class RatedMotor extends DriveModel {
	final double rating;
	final int enclosureCode;
	private final int fanFlag;
	private final int brakeCode;
	final int voltage;

	RatedMotor(int key, String description, int doublePole, double rating,
			int enclosureCode, int fanFlag, int brakeCode, int voltage) {
		super(key, description, doublePole);
		this.rating = rating;
		this.enclosureCode = enclosureCode;
		this.fanFlag = fanFlag;
		this.brakeCode = brakeCode;
		this.voltage = voltage;
	}

	public boolean isVoltage230() {
		return voltage == 230;
	}

	public boolean isVoltage460Class() {
		// Both 400 and 460 count as the 460 V class.
		return voltage == 400 || voltage == 460;
	}

	public boolean isVoltage525() {
		return voltage == 525;
	}

	public boolean isVoltage575() {
		return voltage == 575;
	}

	public boolean isSupported() {
		return true;
	}

	public boolean isBrakeRequired() {
		return size != 1;
	}

	public boolean isEnclosed() {
		return enclosureCode == 1;
	}

	public boolean hasBrakeOption() {
		return this.size != 1;
	}

	public boolean isHeavyDuty() {
		return this.fanFlag == 1;
	}

	public String describePower(boolean showDerate) {
		StringBuffer buffer = new StringBuffer();
		double value = this.rating;
		if (showDerate && this.size != 1) {
			value /= 2;
		}
		buffer.append(value);
		// The unit is "hp" when the enclosure code is 1 and "kW" otherwise, independent of the fan
		// flag.
		buffer.append(this.isEnclosed() ? " hp" : " kW");
		if (!this.hasBrakeOption()) {
			buffer.append(Toolbox.getString("STRING_NO_BRAKE"));
		}
		return buffer.toString();
	}
}
