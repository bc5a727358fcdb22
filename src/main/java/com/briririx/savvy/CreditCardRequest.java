/*
 * Carries the fields of one card sale and sends it once. submit builds a name=value request
 * string, hands it to ECommerce.submitPayment and wraps the reply in a CreditCardResponse tied
 * back to this request. Any failure, checked or not, leaves submit unchecked through sneakyThrow.
 */
package com.briririx.savvy;

public class CreditCardRequest
{
	public final long accountNumber;
	public final int expiryMonth;
	public final int expiryYear;
	public final int zipCode;
	public final double amount;
	public final String comment1;
	public final String comment2;

	private boolean processed = false;

	public CreditCardRequest(long accountNumber, int expiryMonth, int expiryYear,
		int zipCode, double amount, String comment1, String comment2)
	{
		this.accountNumber = accountNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.zipCode = zipCode;
		this.amount = amount;
		this.comment1 = comment1;
		this.comment2 = comment2;
	}

	public CreditCardResponse submit()
	{
		try
		{
			// The flag is set before the ZIP check, so a request rejected there cannot be
			// submitted again either.
			if (processed)
				throw new Exception("Bad state: CCRequest already processed");
			processed = true;

			// A ZIP of 0 is accepted and leaves the ZIP field out of the request; only negative
			// values are rejected.
			if (zipCode < 0)
				throw new Exception("Invalid ZIP code");

			// Request parameters as name=value pairs joined by '&'
			String params = "TENDER=C"
				+ "&TRXTYPE=S"
				+ "&PARTNER=PayPal"
				 + "&VENDOR=ExampleVendor"
				 + "&USER=exampleUser"
				 + "&PWD=PASSWORD_PLACEHOLDER"
				+ "&ACCT=" + accountNumber
				+ "&EXPDATE=" + ECommerce.twoDigitFormat.format(expiryMonth) + ECommerce.twoDigitFormat.format(expiryYear)
				+ "&AMT=" + ECommerce.amountFormat.format(amount)
				+ (zipCode == 0 ? "" : "&ZIP=" + zipCode)
				+ formatParam("&COMMENT1", comment1)
				+ formatParam("&COMMENT2", comment2);

			return new CreditCardResponse(this, ECommerce.submitPayment(params));
		}
		catch (Throwable ex) { throw sneakyThrow(ex); }
	}

	// Values containing '&' or '=' carry their length in brackets
	private String formatParam(String key, String value)
	{
		// For example, the comment "a&b" becomes "&COMMENT1[3]=a&b"; a null comment throws
		// NullPointerException here.
		if (value.indexOf('&') != -1 || value.indexOf('=') != -1)
			return key + "[" + value.length() + "]=" + value;
		return key + "=" + value;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
