/*
 * Immutable pairing of a display name, a stored log-level string and an icon flag. Equality and
 * hashing use only name and value, so entries that differ only in showIcon still match.
 */
package com.briririx.savvy.ui;

class LogLevel
{
	public final String name;

	public final String value;

	public final boolean showIcon;

	public LogLevel(String name, String value)
	{
		this(name, value, false);
	}

	public LogLevel(String name, String value, boolean showIcon)
	{
		this.name = name;
		this.value = value;
		this.showIcon = showIcon;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof LogLevel))
			return false;
		
		LogLevel other = (LogLevel) obj;
		return name.equals(other.name) && value.equals(other.value);
	}
	
	@Override
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + value.hashCode();
		result = name.hashCode() + 37 * result;
		return result;
	}
}
