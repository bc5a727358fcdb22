package com.briririx.savvy.model;

/**
 * Holds a single target value and prints it as " -> target".
 */
public class Hop
{
	protected int target;
	
	protected Hop(int target)
	{
		this.target=target;
	}
	public String toString()
	{
		return " -> "+target;
	}
}
