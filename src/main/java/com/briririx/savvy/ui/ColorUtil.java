package com.briririx.savvy.ui;

import java.awt.Color;

/**
 * Colour codes stored in panel tiles: an index into the 16 PaletteColor values, or packed RGB.
 */
public class ColorUtil {

	/**
	 * The palette colour of an index; an index outside 0 to 15 wraps into the palette.
	 */
	public static Color fromIndex(int index) {
		return PaletteColor.fromIndex(index & 0x0F).color;
	}

	/**
	 * The colour a multi-state value selects (the value is a palette index).
	 */
	public static Color colorFor(int value) {
		return fromIndex(value);
	}

	/**
	 * The palette index of the colour nearest to c, for storing in a tile.
	 */
	public static int toInt(Color c) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < PaletteColor.VALUES.length; i++) {
			Color p = PaletteColor.VALUES[i].color;
			long dr = p.getRed() - c.getRed(), dg = p.getGreen() - c.getGreen(), db = p.getBlue() - c.getBlue();
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	/**
	 * A colour from a packed 0xRRGGBB value.
	 */
	public static Color toColor(int rgb) {
		return new Color(rgb & 0xFFFFFF);
	}

	/**
	 * The packed 0xRRGGBB value of a colour (toColor's inverse).
	 */
	public static int toRgb(Color c) {
		return c.getRGB() & 0xFFFFFF;
	}
}
