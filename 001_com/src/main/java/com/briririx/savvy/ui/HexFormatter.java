/*
 * Formats Long values as zero-padded upper-case hexadecimal with a 0x prefix, and parses text back
 * into a Long with or without that prefix.
 */
package com.briririx.savvy.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

class HexFormatter extends DefaultFormatter
{
	private final String format;
	
	
	HexFormatter(int bitLength)
	{
		// Uses one hex digit for every four bits, rounded down, with a minimum of two; 16 bits
		// gives "0x%04X", so 255 shows as 0x00FF, and 4 bits still gives two digits.
		int digits = bitLength / 4;
		
		// always show at least two hex digits
		if (digits < 2) digits = 2;
		
		format = "0x%0" + digits + "X";
		setValueClass(Long.class);
	}
    
	
    @Override
	public Object stringToValue(String str) throws ParseException
	{
        try
        {
        	if (str.startsWith("0x"))
        	{
				// Long.decode understands the 0x prefix
				return Long.decode(str);
        	}
        	
			// Text without the prefix is read as bare hex, so "FF" parses to 255; any malformed
			// text is reported as a ParseException at offset 0.
			return Long.parseLong(str, 16);
        }
        catch (NumberFormatException e)
        {
        	throw new ParseException(str, 0);
        }
    }
    
    
    @Override
	public String valueToString(Object value)
    {
        return String.format(format, ((Long) value).longValue());
    }
}
