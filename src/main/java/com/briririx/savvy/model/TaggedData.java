package com.briririx.savvy.model;

/**
 * Pairs a code with a payload; the array is stored as given.
 */
public class TaggedData
{
	public final int code;
	public final byte[] payload;

	public TaggedData(int code,byte[] payload)
	{
		this.code=code;
		this.payload=payload;
	}
}
