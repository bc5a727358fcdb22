/*
 * Label that shows its text in an italic variant of its inherited font.
 */
package com.briririx.savvy.ui;

import java.awt.Font;

import javax.swing.JLabel;

class ItalicLabel extends JLabel {
  
  ItalicLabel(String text) {
	super(text);
	Font f = getFont();
	f =f.deriveFont(Font.ITALIC);
	setFont(f);
  }
	
}
