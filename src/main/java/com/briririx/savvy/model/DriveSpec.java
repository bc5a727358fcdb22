/*
 * Drive description that passes its code and display key to DriveModelBase and keeps size, phase
 * count, brake, encoder and filter flags, variant and option as final fields; size, variant and
 * option are package-visible, and the rest are private.
 */
package com.briririx.savvy.model;

public class DriveSpec extends DriveModelBase {

	final int size;

	private final int phases;

	private final boolean hasBrake;

	private final boolean hasEncoder;

	final int variant;

	final int option;

	private final boolean hasFilter;

	DriveSpec( int code, String displayKey, int size, int phases, boolean hasBrake,
			boolean hasEncoder, int variant, int option, boolean hasFilter ) {
		super( code, displayKey );
		this.size = size;
		this.phases = phases;
		this.hasBrake = hasBrake;
		this.hasEncoder = hasEncoder;
		this.variant = variant;
		this.option = option;
		this.hasFilter = hasFilter;
	}

}
