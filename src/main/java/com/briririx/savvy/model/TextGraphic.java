/*
 * Places named, styled text: font, palette color, size and underline.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.PaletteColor;

import java.awt.Font;

public interface TextGraphic extends XmlWritable, GraphicPlacement, Named {
	Font getFont();
	PaletteColor getStyle();
	int getSize();
	boolean isUnderlined();
}
