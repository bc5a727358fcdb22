/*
 * Numeric spinner model tied to the range of a 4-, 8-, 16- or 32-bit integer, signed or unsigned,
 * which keeps its value as a Long. The bounds are computed on demand from the bit length: unsigned
 * runs from 0 to 2^n−1 and signed from −2^(n−1) to 2^(n−1)−1. Stepping stops at a bound instead of
 * wrapping, and configure changes the width and clamps the current value.
 */
package com.briririx.savvy.ui;

import javax.swing.SpinnerNumberModel;

class BitLengthSpinnerModel extends SpinnerNumberModel
{
	private int bitLength;
	private boolean unsigned;
	private Long current = 0L;
	
	BitLengthSpinnerModel(int length, boolean unsigned)
	{
		super();
		switch (length)
		{
		case 4:
		case 8:
		case 16:
		case 32:
			bitLength = length;
			this.unsigned = unsigned;
			break;
		default:
			throw new IllegalArgumentException("length invalid");
		}
	}
	
	/**
	 * Unlike the constructor, this does not check the length; an unsupported value shows up as the
	 * exception from getSpan during the bound checks.
	 */
	public void configure(int length, boolean unsigned)
	{
		bitLength = length;
		this.unsigned = unsigned;
		
		// For example, a value of 200 reconfigured to signed 8-bit is clamped to 127.
		if (current < getLowerBound())
		{
			current = getLowerBound();
		}
		else if (current > getUpperBound())
		{
			current = getUpperBound();
		}
		
		fireStateChanged();
	}
	
	@Override
	public void setValue(Object value)
	{
		if ((value == null) || !(value instanceof Number))
		{
			throw new IllegalArgumentException("value invalid");
		}
		
		// Any Number is accepted and converted with longValue(); the value is not clamped to the
		// bounds here.
		long i = ((Number) value).longValue();
		if (i != current)
		{
			current = i;
			fireStateChanged();
		}
		return;
	}
	
	@Override
	public Object getValue()
	{
		return current;
	}
	
	@Override
	public Object getNextValue()
	{
		long i = current;
		// At the upper bound the same value is returned, so the spinner stays put.
		if (i < getUpperBound())
		{
			i++;
		}
		return Long.valueOf(i);
	}
	
	@Override
	public Object getPreviousValue()
	{
		long i = current;
		if (i > getLowerBound())
		{
			i--;
		}
		return Long.valueOf(i);
	}
	
	private long getSpan()
	{
		switch (bitLength)
		{
		// The span is 2^n values for an n-bit width.
		case 4: return 0x10L;
		case 8: return 0x100L;
		case 16: return 0x10000L;
		case 32: return 0x100000000L;
		default:
			throw new IllegalArgumentException("length invalid");
		}
	}
	
	private long getLowerBound()
	{
		if (unsigned)
		{
			return 0L;
		}
		else
		{
			// signed ranges are split evenly around zero
			long span = getSpan();
			
			// For signed 8-bit, 256 halves to 128, giving a lower bound of -128 and an upper bound
			// of 127.
			span /= 2;
			return -span;
		}
	}
	
	private long getUpperBound()
	{
		if (unsigned)
		{
			// For unsigned 16-bit this gives 0xFFFF.
			return getSpan() - 1L;
		}
		else
		{
			long span = getSpan();
			
			span /= 2;
			return span - 1L;
		}
	}
}
