/*
 * A JLabel drawn bold in ViewUtils' pale blue, used for the keywords of transition labels.
 */
package com.briririx.savvy.ui;

import java.awt.Font;

import javax.swing.JLabel;

class StyledLabel extends JLabel {
		StyledLabel(String text) 
		{
			super(text);
			setFont(getFont().deriveFont(Font.BOLD));
			setForeground(ViewUtils.COLOR_PALE_BLUE);
		}
}
