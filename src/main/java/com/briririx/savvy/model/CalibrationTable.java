package com.briririx.savvy.model;

import lombok.SneakyThrows;

/**
 * Collects offset and span calibration tests per mode and computes the calibration bytes from them.
 */
class CalibrationTable {

	private static final int TEST_COUNT = 12;

	private static final int CHANNEL_COUNT = 4;

	private static final double GAIN_ADJUSTMENT = 4.194304E06;

	/**
	 * Indexed by mode 0-11. buildCalibrationBytes needs every slot filled in both arrays.
	 */
	private CalibrationTest[] offsetTests = new CalibrationTest[12]; // some may be null

	private CalibrationTest[] spanTests = new CalibrationTest[12]; // some may be null

	/**
	 * Adds a test; a test for a mode that already has one of the same type is an error.
	 */
	@SneakyThrows
	public void addTest( CalibrationTest test ) {
		// Modes outside 0-11 are ignored without an error.
		if ( test.spec.mode < 0 || test.spec.mode >= TEST_COUNT ) {
			// can't handle this mode
		}
		else if ( test.spec.type == TestKind.OFFSET ) {
			if ( offsetTests[ test.spec.mode ] != null ) {
				throw new Exception( "offset test already exists for " + test.spec.mode );
			}
			else {
				this.offsetTests[ test.spec.mode ] = test;
			}
		}
		else if ( test.spec.type == TestKind.SPAN ) {
			if ( spanTests[ test.spec.mode ] != null ) {
				throw new Exception( "span test already exists for " + test.spec.mode );
			}
			else {
				this.spanTests[ test.spec.mode ] = test;
			}
		}
	}

	@SneakyThrows
	public byte[] buildCalibrationBytes( FactoryLogger sink ) {

		byte[] flashBytes = new byte[ TEST_COUNT * CHANNEL_COUNT * 2 * 2 ]; // 192 bytes

		double curOffset = 0, curGain = 0, spanGain = 0;
		int index;
		double xa, ya, xb, yb; // macro terms
		int ixa, iya; // macro terms

		for ( int mode = 0; mode < TEST_COUNT; mode++ ) {
			sink.println( "\n\t" + "mode " + mode + " (" + this.offsetTests[ mode ].spec.label + ", "
					+ this.spanTests[ mode ].spec.label + ")" );
			for ( int chan = 0; chan < CHANNEL_COUNT; chan++ ) {
				xa = offsetTests[ mode ].spec.reference;
				ya = offsetTests[ mode ].readings[ chan ].value;
				xb = spanTests[ mode ].spec.reference;
				yb = spanTests[ mode ].readings[ chan ].value;

				// Fits a line through (xa, ya) and (xb, yb), so xa and xb must differ. Example: xa
				// 0, ya 0, xb 1000, yb 999 gives offset 0, spanGain 1000/999, and delta gain
				// round(4194304/999) = 4199.
				curOffset = ( xa * yb - xb * ya ) / ( xb - xa );
				spanGain = xb / ( yb + curOffset );
				curGain = ( spanGain - 1 ) * GAIN_ADJUSTMENT;

				ixa = (int) Math.round( curOffset );
				iya = (int) Math.round( curGain );

				// Both values must fit a signed 16-bit field.
				if ( ( ixa < Short.MIN_VALUE ) || ( ixa > Short.MAX_VALUE ) ) {
					throw new Exception(
							"offset outside limits for calibration " + mode + "; channel " + ( chan + 1 ) + ": "
									+ ixa );
				}
				else if ( ( iya < Short.MIN_VALUE ) || ( iya > Short.MAX_VALUE ) ) {
					throw new Exception( "deltaGain outside limits for calibration " + mode
							+ "; channel " + ( chan + 1 ) + ": " + iya );
				}

				sink.println( "\t" + "\t" + "channel " + ( chan + 1 ) + "\t" + "offset = " + ixa + "\t"
						+ "delta gain = " + iya );
				// Four bytes per channel and 16 per mode; for example, mode 1, channel 2 starts at
				// byte 24.
				index = mode * CHANNEL_COUNT * 2 * 2 + chan * 2 * 2;
				// each value is stored low byte first
				flashBytes[ index + 0 ] = (byte) ( ixa & 0xFF );
				flashBytes[ index + 1 ] = (byte) ( ( ixa >> 8 ) & 0xFF );
				flashBytes[ index + 2 ] = (byte) ( iya & 0xFF );
				flashBytes[ index + 3 ] = (byte) ( ( iya >> 8 ) & 0xFF );
			}
		}

		return flashBytes;
	}
}
