package com.briririx.savvy.model;

	/**
	 * Plain holder with public, mutable arrays: eight entries per channel array and two for spans.
	 */
	public class CalibrationData {

		public boolean calibrated = false;

		public int[] offsetValues = new int[8];

		public int[] gainValues = new int[8];

		public int[] offsetLimits = new int[8];

		public int[] spanOffsets = new int[2];

		public int[] spanGains = new int[2];

		// Calibration display values
		public int[] channelOffsets = new int[8];

		public int[] channelGains = new int[8];

		public int[] channelSpans = new int[8];

		public int[] channelLimits = new int[8];

		protected CalibrationData() {
		}

	}
