/*
 * Immutable record tying an integer code to a frame size, a kW/hp rating pair and a voltage
 * variant.
 */
package com.briririx.savvy.model;

public class DriveRating {
	public final int code;

	public final FrameSize frameSize;

	public final PowerRatingPair powerRating;

	public final Voltage variant;

	DriveRating(int code, FrameSize frameSize, PowerRatingPair powerRating,
			Voltage variant) {
		this.code = code;
		this.frameSize = frameSize;
		this.powerRating = powerRating;
		this.variant = variant;
	}

}
