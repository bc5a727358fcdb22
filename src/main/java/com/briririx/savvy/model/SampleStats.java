/*
 * Holds 40 int samples that callers fill in; computeStats scans them once, updating min and max
 * and storing the integer mean.
 */
package com.briririx.savvy.model;

/**
 * Minimum, maximum and mean of a set of samples.
 */
class SampleStats {

	int[] samples = new int[ 40 ];

	int mean = 0;

	int min = Integer.MAX_VALUE;

	int max = Integer.MIN_VALUE;

	public void computeStats() {
		int sum = 0;
		for ( int i = 0; i < samples.length; i++ ) {
			if ( samples[ i ] < min ) {
				min = samples[ i ];
			}
			if ( samples[ i ] > max ) {
				max = samples[ i ];
			}
			sum += samples[ i ];
		}
		// Integer division truncates toward zero: a sum of 7 over 40 samples gives a mean of 0.
		mean = sum / samples.length;
	}

}
