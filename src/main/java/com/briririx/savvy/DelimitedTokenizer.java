/*
 * Splits a string on one character, the first of the delim argument, keeping empty tokens, so
 * "a,,b" yields "a", "", "b".
 */
package com.briririx.savvy;

import java.util.NoSuchElementException;

// Similar to java.util.StringTokenizer but returns
// empty tokens where two delimiters are adjacent.
public class DelimitedTokenizer
{
	private String s;
	private char delim;
	/**
	 * Index of the last delimiter consumed: -1 before the first call, Integer.MAX_VALUE once the
	 * final token is returned.
	 */
	private int pos = -1;

	protected DelimitedTokenizer(String arg, String delim)
	{
		super();
		this.s = arg;
		this.delim = delim.charAt(0);
	}

	public String nextToken()
	{
		if (pos == Integer.MAX_VALUE)
			throw new NoSuchElementException(s);
		int oldPos = pos;
		pos = s.indexOf(delim, oldPos + 1);
		if (pos == -1)
		{
			pos = Integer.MAX_VALUE;
			return s.substring(oldPos + 1);
		}
		else
			return s.substring(oldPos + 1, pos);
	}

	public int countTokens()
	{
		// Counts over the whole string regardless of tokens already read.
		if (s == null || s.equals(""))
			return 0;

		int count = 1;
		int pos = -1;
		while ((pos = s.indexOf(delim, pos + 1)) != -1)
			count++;

		return count;
	}

	public boolean hasMoreTokens()
	{
		return pos != Integer.MAX_VALUE;
	}
}
