/*
 * Supplies a new HexFormatter for the stored bit length every time a formatted text field asks for
 * its default formatter.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

class HexFormatterFactory extends DefaultFormatterFactory
{
	private final int length;
	
	
	HexFormatterFactory(int length)
	{
		super();
		this.length = length;
	}
	
	
    @Override
	public JFormattedTextField.AbstractFormatter getDefaultFormatter()
    {
        return new HexFormatter(length);
    }
}
