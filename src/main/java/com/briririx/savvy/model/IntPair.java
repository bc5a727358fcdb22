/*
 * Immutable pair of ints; the constructor stores greater as first and equal as second.
 */
package com.briririx.savvy.model;

public class IntPair {

	public final int first;
	public final int second;

	public IntPair(int greater, int equal) {
		this.first = greater;
		this.second = equal;
	}

}
