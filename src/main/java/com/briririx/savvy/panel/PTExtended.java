package com.briririx.savvy.panel;

import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Run-time behavior for the "Extended Meter tile", which shows a pair of
 * parameters as one value: the main (high-order) parameter times 10000
 * plus the parameter just before it (low-order).
 */
public class PTExtended extends PTMeter {

	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		FunctionBlock fb = p.group;
		// Only block type 334 at offsets 6, 8 or 10 from the block base holds an extended high
		// word.
		if (fb != null && fb.blockType.id == 334) {
			int offs = p.id - fb.baseId;
			if (offs == 6 || offs == 8 || offs == 10) {
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * Grouped integers with no decimals, used for both display and parsing.
	 */
	private final static DecimalFormat thousandsFormat = new DecimalFormat("#,##0");

	private Parameter lowWordParam = null;
	
	public PTExtended(PanelTileD ptd, Parameter p) {
		super(ptd, p);
		resolveLowWord();
	}

	@Override
	public String toString() {
		return "Extended Meter tile";
	}
	
	private void resolveLowWord() {
		if (lowWordParam == null) {
			// the low-order word is the parameter just before the main one
			lowWordParam = mainParameter.device.getParameter(mainParameter.id - 1);
		}
	}
	
	@Override
	public String getLabel() {
		String s = mainParameter.getName();
		if (s.endsWith(" High")) {
			// Strips the 5-character " High" suffix so the label names the combined value.
			s = s.substring(0,s.length()-5);
		}
		return s;
	}
	
	// listens to both words of the extended value and to the main parameter's owner
	@Override
	protected void bind() {
		// Resolved again here in case the lookup at construction found nothing.
		resolveLowWord();
		mainParameter.addListener(this);		// add the high-order word
		if (lowWordParam != null) {	// do we have the low-order word?
			lowWordParam.addListener(this);	// go ahead and add that as well
		}
		mainParameter.device.addListener(this);
	}
	
	@Override
	protected void unbind() {
		mainParameter.removeListener(this);	// undo the add to the high-order word
		if (lowWordParam != null) {
			lowWordParam.removeListener(this);
		}
		mainParameter.device.removeListener(this);
	}
	
	@Override
	protected void addShapes(ArrayList shapes, RenderContext rc) {
		binding = new DString(rc,96f,227f,160f,titleStyle3,1,"");
		shapes.add(binding);
	}
	
	@Override
	public void refreshShapes() {
		if (mainParameter != null && binding != null) {
			// Displays the combined value, for example high 12 and low 345 show "120,345".
			binding.setText(thousandsFormat.format(getValue()));
 		}
		super.refreshShapes();
	}

	public double getValue() {
		double d = (lowWordParam != null) ? lowWordParam.getValue() : 0.0;
		return d + 10000*mainParameter.getValue();
	}
	
	public double getScaleFactor(double param) {
		return 1.0;
	}
	
	public boolean isSigned() {
		return false;
	}
	
	@Override
	public void setValue(double d) {
		if (lowWordParam != null) {
			// Splits on the decimal radix, so 120345 stores low 345 and high 12. The int cast
			// truncates any fraction, and negative input gives negative parts.
			lowWordParam.setValue((int)d % 10000);
		}
		mainParameter.setValue((int)d / 10000);
	}
	
	@Override
	public double parseValue(String text) throws ParseException {
		return thousandsFormat.parse(text).doubleValue();
	}
	
	public String formatValue() 
	{
		// Formats only the high word, not the combined value that getValue returns.
		return thousandsFormat.format((int)mainParameter.getValue());
	}

	@Override
	public double getUpperBound() {
		double lw = (lowWordParam != null) ? lowWordParam.getMaximum() : 0.0;
		double hw = mainParameter.getMaximum();
		return 10000*hw + lw;
	}
	
	@Override
	public double getMaxValue() {
		// Fixed upper bound used instead of getUpperBound.
		return 6.55359999E8;
	}
	
	@Override
	public double getMinValue() {
		return 0.0;
	}
}
