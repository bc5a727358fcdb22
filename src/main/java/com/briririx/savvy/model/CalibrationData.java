package com.briririx.savvy.model;

	/**
	 * Plain holder with public, mutable arrays: eight entries per channel array and two for the TO7 input.
	 */
	public class CalibrationData {

		public boolean calibrated = false;

		public int[] aiOffset = new int[8];

		public int[] aiPosGain = new int[8];

		public int[] aiNegGain = new int[8];

		public int[] to7Offset = new int[2];

		public int[] to7Gain = new int[2];

		// Analog output values
		public int[] aoPosOffset = new int[8];

		public int[] aoPosGain = new int[8];

		public int[] aoNegOffset = new int[8];

		public int[] aoNegGain = new int[8];

		protected CalibrationData() {
		}

	}
