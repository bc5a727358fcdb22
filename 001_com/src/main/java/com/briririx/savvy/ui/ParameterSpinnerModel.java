/*
 * Spinner model over a device's parameters numbered 1 to 168, holding the current Parameter. Next
 * and previous step through the indexes and wrap from 168 to 1 and from 1 to 168. When
 * includeUnavailable is false, they skip parameters whose isAvailable() is false.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import javax.swing.AbstractSpinnerModel;

class ParameterSpinnerModel extends AbstractSpinnerModel
{
	private final Device device;
	private Parameter current = null;
	final boolean includeUnavailable;


	ParameterSpinnerModel(Device d, int i, boolean m)
	{
		super();
		device = d;
		// An index outside 1–168, or one for which the device returns no parameter, fails with
		// IllegalArgumentException.
		if ((i >= 1) && (i <= 168))
		{
			current = d.getParameter(i);
		}
		if (current == null)
		{
			throw new IllegalArgumentException("parameter invalid " + i);
		}
		includeUnavailable = m;
	}

	@Override
	public void setValue(Object value)
	{
		if ((value == null) || !(value instanceof Parameter))
		{
			throw new IllegalArgumentException("parameter invalid");
		}

		// Listeners are notified only when the new value differs from the current one by equals.
		if (!value.equals(current))
		{
			current = (Parameter) value;
			fireStateChanged();
		}
	}

	@Override
	public Object getValue()
	{
		return current;
	}

	@Override
	public Object getNextValue()
	{
		Parameter rc = null;
		int i = current.index;
		do
		{
			if (++i > 168)
			{
				i = 1;
			}
			rc = device.getParameter(i);
		}
		while (!includeUnavailable && !rc.isAvailable());

		return rc;
	}

	@Override
	public Object getPreviousValue()
	{
		Parameter rc = null;
		int i = current.index;
		do
		{
			if (--i < 1)
			{
				i = 168;
			}
			rc = device.getParameter(i);
		}
		while (!includeUnavailable && !rc.isAvailable());

		return rc;
	}
}
