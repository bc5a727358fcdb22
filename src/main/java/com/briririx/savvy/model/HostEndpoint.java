package com.briririx.savvy.model;

import java.net.InetAddress;

public class HostEndpoint
{
	protected int kind;
	protected int index;
	protected int port;//Port number
	protected InetAddress address;//IP Address
	
	protected HostEndpoint(int kind,int index,int port,InetAddress address)
	{
		this.kind=kind;
		this.index=index;
		this.port=port;
		this.address=address;
	}
	protected HostEndpoint(HostEndpoint h)
	{
		this.kind=h.kind;
		this.index=h.index;
		this.port=h.port;
		this.address=h.address;
	}
	public String toString()
	{
		return kind+" -> "+address.getHostAddress()+":"+port+" @ "+index;
	}
	//Check if this particular connection is ok for given address
	public boolean matches(InetAddress inetAddress)
	{
		if (address.isLoopbackAddress())
			return true;
		if (address.equals(inetAddress))
			return true;
		return false;
	}
}
