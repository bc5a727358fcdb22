package com.briririx.savvy;

/**
 * Splits one line of a parameter file into its fields, keeping the empty ones.
 */
class FieldTokenizer extends DelimitedTokenizer
{
	FieldTokenizer(String line, String delim)
	{
		super(line, delim);
	}
}
