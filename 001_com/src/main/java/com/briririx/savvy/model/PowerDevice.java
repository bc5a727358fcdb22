/*
 * Holds a drive model together with one numeric value fixed at construction and a shared
 * two-decimal formatter.
 */
package com.briririx.savvy.model;

import java.text.DecimalFormat;

public class PowerDevice extends DriveModel {
	private final double value;

	private static final DecimalFormat FORMATTER = new DecimalFormat("#0.00");

	PowerDevice(int code, String displayCode, double value) {
		super(code, displayCode);
		this.value = value;
	}

}
