/*
 * Orientation that rotates among the four shared constants held in Parameter: next steps clockwise
 * through UP, RIGHT, DOWN and LEFT, previous steps back through them, and rotate180 moves to the
 * opposite side.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 
 * <p>Represents one of four orientations that can be rotated
 * clockwise, counterclockwise or by 180 degrees.</p>
 
 */

public class Orientation {
	
	Orientation(String k) {
		
		key = k;
		
	}
	
	public String toString() {
		
		return Toolbox.getString(key);
		
	}
	
	public Orientation next() {
		
		// Instances are compared by identity, so only the Parameter constants are recognised and
		// any other instance maps to UP.
		if (this == Parameter.UP) {
			return Parameter.RIGHT;
		} else if (this == Parameter.RIGHT) {
			return Parameter.DOWN;
		} else if (this == Parameter.DOWN) {
			return Parameter.LEFT;
		} else if (this == Parameter.LEFT) {
			return Parameter.UP;
		} else {
			return Parameter.UP;
		}
		
	}
	
	/**
	 * Turning end-for-end is a half turn, e.g. LEFT becomes RIGHT.
	 */
	public Orientation flip() {
		
		// Turn end-for-end
		
		return rotate180();
		
	}
	
	public Orientation rotate180() {
		
		if (this == Parameter.UP) {
			return Parameter.DOWN;
		} else if (this == Parameter.RIGHT) {
			return Parameter.LEFT;
		} else if (this == Parameter.DOWN) {
			return Parameter.UP;
		} else if (this == Parameter.LEFT) {
			return Parameter.RIGHT;
		} else {
			return Parameter.UP;
		}
		
	}
	
	public Orientation previous() {
		
		if (this == Parameter.UP) {
			return Parameter.LEFT;
		} else if (this == Parameter.RIGHT) {
			return Parameter.UP;
		} else if (this == Parameter.DOWN) {
			return Parameter.RIGHT;
		} else if (this == Parameter.LEFT) {
			return Parameter.DOWN;
		} else {
			return Parameter.UP;
		}
		
	}
	
	private final String key;
	
}
