/*
 * Fixed palette of sixteen named colors. Each holds an index, a key, a label looked up through
 * Toolbox.getString, and a Color built from a packed RGB int. VALUES lists them in index order, so
 * fromIndex is a direct array read and fromKey a linear search over keys. Equality and hashing use
 * only the index, and toString returns the label, which is what combo boxes and lists display.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Color;

public class PaletteColor {
	/**
	 * The first argument of each constant must equal its position in VALUES.
	 */
	public static final PaletteColor BLACK =
		new PaletteColor(
			 0, "black",		Toolbox.getString("BLACK"),			new Color(0));
	public static final PaletteColor DARK_GRAY =
		new PaletteColor(
			 1, "dark gray",	Toolbox.getString("DARK_GRAY"),		new Color(4210752));
	public static final PaletteColor GRAY =
		new PaletteColor(
			 2, "gray",			Toolbox.getString("GRAY"),			new Color(8421504));
	public static final PaletteColor LIGHT_GRAY =
		new PaletteColor(
			 3, "light gray",	Toolbox.getString("LIGHT_GRAY"),	new Color(12632256));
	public static final PaletteColor LIGHT_BROWN =
		new PaletteColor(
			 4, "light brown",	Toolbox.getString("LIGHT_BROWN"),	new Color(9466170));
	public static final PaletteColor BROWN =
		new PaletteColor(
			 5, "brown",		Toolbox.getString("BROWN"),			new Color(5647365));
	public static final PaletteColor DARK_GREEN =
		new PaletteColor(
			 6, "dark green",	Toolbox.getString("DARK_GREEN"),	new Color(25617));
	public static final PaletteColor GREEN =
		new PaletteColor(
			 7, "green",		Toolbox.getString("GREEN"),			new Color(2078484));
	public static final PaletteColor LIGHT_BLUE =
		new PaletteColor(
			 8, "light blue",	Toolbox.getString("LIGHT_BLUE"),	new Color(175082));
	public static final PaletteColor BLUE =
		new PaletteColor(
			 9, "blue",			Toolbox.getString("BLUE"),			new Color(212));
	public static final PaletteColor PURPLE =
		new PaletteColor(
			10, "purple",		Toolbox.getString("PURPLE"),		new Color(4587685));
	public static final PaletteColor DARK_RED =
		new PaletteColor(
			11, "dark red",		Toolbox.getString("DARK_RED"),		new Color(10815494));
	public static final PaletteColor RED =
		new PaletteColor(
			12, "red",			Toolbox.getString("RED"),			new Color(14485510));
	public static final PaletteColor PINK =
		new PaletteColor(
			13, "pink",			Toolbox.getString("PINK"),			new Color(15861892));
	public static final PaletteColor ORANGE =
		new PaletteColor(
			14, "orange",		Toolbox.getString("ORANGE"),		new Color(16737282));
	public static final PaletteColor YELLOW =
		new PaletteColor(
			15, "yellow",		Toolbox.getString("YELLOW"),		new Color(16577285));

	/**
	 * The order must match each constant's index, because fromIndex reads VALUES[index] directly;
	 * index 9 gives BLUE.
	 */
	public static final PaletteColor[] VALUES = {
		BLACK,		DARK_GRAY,	GRAY,		LIGHT_GRAY,
		LIGHT_BROWN,BROWN,		DARK_GREEN,	GREEN,
		LIGHT_BLUE,	BLUE,		PURPLE,		DARK_RED,
		RED,		PINK,		ORANGE,		YELLOW
	};

	public final int index;
	/**
	 * Fixed identifier that fromKey matches; it is separate from the display label.
	 */
	public final String key;
	public final String label;
	public final Color color;

	/**
	 * An index outside 0 to 15 throws ArrayIndexOutOfBoundsException rather than returning null.
	 */
	public static PaletteColor fromIndex(int index)
	{
		return VALUES[index];
	}

	/**
	 * Matches the key, not the label, and returns null for an unknown or null key.
	 */
	public static PaletteColor fromKey(String key)
	{
		for (int i = 0; i < VALUES.length; i++)
			if (VALUES[i].key.equals(key))
				return VALUES[i];
		return null;
	}

	private PaletteColor(int index, String key, String label, Color color)
	{
		this.index = index;
		this.key = key;
		this.label = label;
		this.color = color;
	}

	public String toString()
	{
		return label;
	}

	/**
	 * Instances with the same index are equal whatever their key, label or color; with a private
	 * constructor, only the sixteen constants can be created normally.
	 */
	public boolean equals(Object x)
	{
		if (!(x instanceof PaletteColor))
			return false;
		PaletteColor that = (PaletteColor)x;
		if (this.index != that.index)
			return false;
		return true;
	}

	public int hashCode()
	{
		return index;
	}
}
