/*
 * Text formatter for DoubleSpinner that parses input with Double.parseDouble and formats values
 * with one of the spinner's shared DecimalFormats.
 */
package com.briririx.savvy.ui;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

class DoubleSpinnerFormatter extends DefaultFormatter
{
    final DoubleSpinner spinner;

    DoubleSpinnerFormatter(DoubleSpinner spinner)
    { 
	super();
	this.spinner = spinner;
	setValueClass(Double.class);
    }

    public Object stringToValue(String text) throws ParseException
    {
	Object result;
	
	// A parse failure becomes a ParseException at offset 0.
	try
	    { result = Double.parseDouble(text); }
	catch (NumberFormatException e)
	    { throw new ParseException(text, 0); }
	return result;
    }
    
    public String valueToString(Object obj)
    {
	// The format is chosen by the spinner's current value, not by obj; above 1000 the 0.#E0
	// pattern turns 2500 into 2.5E3.
	DecimalFormat fmt = spinner.doubleValue() > 1000.0 ? DoubleSpinner.scientificFormat : 
	    DoubleSpinner.plainFormat;
	return fmt.format((Double) obj);
    }

}
