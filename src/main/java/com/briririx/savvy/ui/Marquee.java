/*
 * Pairs a fill color with an outline color to style one kind of drag marquee.
 */
package com.briririx.savvy.ui;

import java.awt.Color;

class Marquee {
	final Color fillColor;
	final Color outlineColor;

	private final String label;

	Marquee(Color pFill, Color pOutline, String pLabel) {
		this.fillColor = pFill;
		this.outlineColor = pOutline;
		label = pLabel;
	}
}
