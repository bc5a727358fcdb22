/*
 * Label that keeps the default font unchanged; Instruction.addRows uses it for its text row.
 */
package com.briririx.savvy.ui;

import javax.swing.JLabel;

class PlainLabel extends JLabel {

  PlainLabel(String text) {
	super(text);
  }
  
}
