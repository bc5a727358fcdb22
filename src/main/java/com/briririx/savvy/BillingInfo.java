package com.briririx.savvy;

/**
 * The buyer's contact details, as entered in the shopping cart.
 */
public class BillingInfo
{
	public final String name;
	public final String company;
	public final String title;
	public final String email;
	public final String phone;
	public final String address;
	public final String city;
	public final String state;
	public final String zip;
	public final Country country;

	public BillingInfo(String name, String company, String title, String email, String phone,
		String address, String city, String state, String zip, Country country)
	{
		this.name = name;
		this.company = company;
		this.title = title;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
	}

	@Override
	public String toString()
	{
		return name + "\n" + company + "\n" + title + "\n" + email + "\n" + phone + "\n"
			+ address + "\n" + city + " " + state + " " + zip + "\n" + country;
	}
}
