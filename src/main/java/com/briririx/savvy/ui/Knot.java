/*
 * Holds a curve point as integer x and y, plus a flag set while it is dragged. It can be decoded
 * from four bytes as two little-endian signed 16-bit values.
 */
package com.briririx.savvy.ui;

import java.util.Comparator;

public class Knot {
	int x,y;
	public static final Comparator byX=Comparator.comparingInt(k -> ((Knot) k).x);

	Knot(int x, int y) {
		this.x=x; this.y=y;
	}
	Knot(byte[] bytes, int offset) {
		x=(bytes[offset] &0xFF) | ((bytes[offset+1]&0xFF)<<8);
		if (x>Short.MAX_VALUE) { x -= (1 << 16); }
		y=(bytes[offset+2] &0xFF) | ((bytes[offset+3]&0xFF)<<8);
		if (y>Short.MAX_VALUE) { y -= (1 << 16); }
	}

	public String toString() { return " Knot @ ("+x+", "+y+")"; }
	
	boolean dragging=false;
}
