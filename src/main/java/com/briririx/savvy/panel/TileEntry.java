package com.briririx.savvy.panel;

import java.io.UnsupportedEncodingException;

/**
 * One login of a login tile: a user name, its passcode and the panel page it opens.
 * Stored in the tile data as [name length][UTF-8 name][passcode, 2 bytes big-endian][page].
 */
public class TileEntry
{
	public final String username;
	public final int passcode;
	public final int destination;

	public TileEntry(String username, int passcode, int destination)
	{
		this.username = username;
		this.passcode = passcode;
		this.destination = destination;
	}

	public int getEncodedLength() throws UnsupportedEncodingException
	{
		return 1 + username.getBytes("UTF-8").length + 2 + 1;
	}

	/**
	 * Writes this entry into b at index and returns the index after it.
	 */
	public int encode(byte[] b, int index) throws UnsupportedEncodingException
	{
		byte[] name = username.getBytes("UTF-8");
		b[index++] = (byte) name.length;
		System.arraycopy(name, 0, b, index, name.length);
		index += name.length;
		b[index++] = (byte) (passcode >> 8);
		b[index++] = (byte) passcode;
		b[index++] = (byte) destination;
		return index;
	}

	@Override
	public String toString()
	{
		return username;
	}
}
