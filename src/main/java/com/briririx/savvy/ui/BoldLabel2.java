package com.briririx.savvy.ui;

import java.awt.Font;

import javax.swing.JLabel;

 /**
  * A label with italic font 
  */
class BoldLabel2 extends JLabel {
	BoldLabel2(String text) {
		super(text);
		// Despite the name, the derived style is italic, not bold.
		setFont(getFont().deriveFont(Font.ITALIC));
	}
}
