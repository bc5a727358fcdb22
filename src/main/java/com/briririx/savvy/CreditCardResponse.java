/*
 * Parses a payment reply of &-joined name=value pairs into fields, keeping the request it answers.
 */
package com.briririx.savvy;

public class CreditCardResponse
{
	public final CreditCardRequest request;
	public final String pnRef;
	public final int result;
	public final String responseMessage;
	public final String avsZip;

	public CreditCardResponse(CreditCardRequest request, String params)
	{
		this.request = request;
		this.pnRef = extractParam("PNREF=", params);
		// A reply without RESULT gives null here, so parseInt throws and no response is built.
		this.result = Integer.parseInt(extractParam("RESULT=", params));
		this.responseMessage = extractParam("RESPMSG=", params);
		this.avsZip = extractParam("AVSZIP=", params);
	}

	/**
	 * Reads from the first match of key up to the next '&' or the end: "RESULT=0&RESPMSG=Approved"
	 * gives "0" for RESULT=, and a missing key gives null.
	 */
	private String extractParam(String key, String params)
	{
		String result = null;
		int start = params.indexOf(key);
		if (start != -1)
		{
			start += key.length();
			int length = params.indexOf('&', start);
			if (length == -1)
				result = params.substring(start);
			else
				result = params.substring(start, length);
		}
		return result;
	}
	
	public String toLogLine()
	{
		return this.pnRef + "\t" + this.result + "\t" + this.responseMessage + "\n";
	}
}
