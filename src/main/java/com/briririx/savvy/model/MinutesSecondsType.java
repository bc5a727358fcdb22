/*
 * Formats a count of seconds as minutes and seconds; any fraction is dropped, so 125.9 shows as "2
 * m 5 s". No editor panel is offered.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ParameterEditorPanel;

public class MinutesSecondsType extends MeterParameterType
	{
	
	/* package */ MinutesSecondsType ()
		{
		super ("TYPE_MINS_PLUS_SECS");
		}

	
	public String format2 (Parameter p, double val,
		boolean verbose, boolean showOnIntPart)
		{
		int seconds = (int)val;
		int fraction = seconds % 60;
		int minutes = seconds / 60;

		return minutes + " m " +
			fraction + " s";
		}

	
	public ParameterEditorPanel createEditor(Parameter p)
		{
		return null;
		}

	}
