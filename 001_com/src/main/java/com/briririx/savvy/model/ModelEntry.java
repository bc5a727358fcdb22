package com.briririx.savvy.model;

/**
 * Immutable link from a model code to frame size, kW/hp rating and voltage variant.
 */
public class ModelEntry {
	public final int code;

	public final FrameSize frameSize;

	public final PowerRatingPair powerRating;

	public final Voltage variant;

	ModelEntry(int code, FrameSize frameSize, PowerRatingPair powerRating,
			Voltage variant) {
		this.code = code;
		this.frameSize = frameSize;
		this.powerRating = powerRating;
		this.variant = variant;
	}

}
