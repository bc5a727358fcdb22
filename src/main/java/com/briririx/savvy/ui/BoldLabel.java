/*
 * A JLabel drawn in the bold variant of its default font.
 */
package com.briririx.savvy.ui;

import java.awt.Font;

import javax.swing.JLabel;

class BoldLabel extends JLabel
{
	BoldLabel(String text)
	{
		super(text);
		setFont(getFont().deriveFont(Font.BOLD));
	}
}
