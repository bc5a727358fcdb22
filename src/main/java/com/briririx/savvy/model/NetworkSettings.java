package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.net.InetAddress;

import lombok.SneakyThrows;

//Just a struct to hold related information
public class NetworkSettings
{
	public InetAddress ipAddress=null;
	public InetAddress subnetMask=null;
	public InetAddress router=null;
	public InetAddress[] dnsServers=null;
	public InetAddress sntpServer=null;
	public InetAddress smtpServer=null;
	
	/**
	 * A null ipAddress skips all checks. Otherwise router, sntpServer and smtpServer are
	 * dereferenced with no null check, so each must be set.
	 */
	@SneakyThrows
	public void validate()
	{
		if (ipAddress==null)
			return;
		if (ipAddress.isLoopbackAddress())
			throw new Exception("Cannot use loopback address (127.0.0.1)");
		// Any failure reading the mask, including a null mask, is reported as "Invalid Subnet
		// Mask".
		try
		{
			if (!Device.isContiguousMask(Device.toIntAddress(subnetMask)))
				throw new Exception("Invalid Subnet Mask");
		}catch(Exception e)
		{
			throw new Exception("Invalid Subnet Mask");
		}
		if (router.isLoopbackAddress())
			throw new Exception("Cannot use loopback address (127.0.0.1)");
		if (dnsServers!=null)
		{
			for(int k=0;k<dnsServers.length;k++)
			{
				if (dnsServers[k].isLoopbackAddress())
					throw new Exception("Cannot use loopback address (127.0.0.1)");
			}
		}
		if (sntpServer.isLoopbackAddress())
			throw new Exception("Cannot use loopback address (127.0.0.1)");
		if (smtpServer.isLoopbackAddress())
			throw new Exception("Cannot use loopback address (127.0.0.1)");
	}
	/**
	 * Appends one line per non-null field; the DNS servers share one line separated by spaces.
	 */
	public void describeTo(StringBuffer sb)
	{
		if (ipAddress!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_IP_ADDR_STORED")+ipAddress.getHostAddress()+"\n");
		}
		if (subnetMask!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_SUBNET")+subnetMask.getHostAddress()+"\n");
		}
		if (router!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_ROUTER")+router.getHostAddress()+"\n");
		}
		if (dnsServers!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_DNS"));
			for(int k=0;k<dnsServers.length;k++)
			{
				sb.append(dnsServers[k].getHostAddress()+" ");
			}
			sb.append("\n");
		}
		if (sntpServer!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_SNTP")+sntpServer.getHostAddress()+"\n");
		}
		if (smtpServer!=null)
		{
			sb.append(Toolbox.getString("INFO_LABEL_SMTP")+smtpServer.getHostAddress()+"\n");
		}
	}
	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		
		describeTo(sb);
		return sb.toString();
	}
}
