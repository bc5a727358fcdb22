/*
 * Label that shows its text in a bold variant of its inherited font.
 */
package com.briririx.savvy.ui;

import java.awt.Font;

import javax.swing.JLabel;

class BoldLabel extends JLabel {
  
  BoldLabel(String text) {
	super(text);
	Font f = getFont();
	f =f.deriveFont(Font.BOLD);
	setFont(f);
  }
	
}
