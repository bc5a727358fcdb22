package com.briririx.savvy;

import java.util.Locale;

/**
 * A country of the buyer's address: its ISO code, shown by its name.
 */
public class Country
{
	public final String code;

	public Country(String code)
	{
		this.code = code;
	}

	public static String codeOf(Country country)
	{
		return country == null ? "" : country.code;
	}

	@Override
	public String toString()
	{
		return new Locale("", code).getDisplayCountry();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Country && ((Country) o).code.equals(code);
	}

	@Override
	public int hashCode()
	{
		return code.hashCode();
	}
}
