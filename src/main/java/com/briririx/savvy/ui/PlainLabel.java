/*
 * A JLabel that passes its text through with default styling.
 */
package com.briririx.savvy.ui;

import javax.swing.JLabel;

class PlainLabel extends JLabel
{ 
	PlainLabel(String text)
	{
		super(text);
	}
}
