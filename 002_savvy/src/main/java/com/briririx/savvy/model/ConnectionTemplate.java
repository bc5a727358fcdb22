package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.text.DecimalFormat;

/**
 
 * <p>A full description of a connection type, used for display
 * purposes in the GUI and as a blueprint for instances of
 * <code>Parameter</code>.</p>
 
 * <p>Fields are <code>public final</code> for simple access.</p>
 
 */

public class ConnectionTemplate {
	
	public final int				code;
	public final int				variant;
	public final ParameterKind		mode;
	public final ConnectionGroup	group;
	public final double[]			values;
	public final DecimalFormat[]	formats;
	public final String[]			labels;
	public final String				title;
	public final String				description;
	public final String				prefix;
	public final String				subtitle;
	public final double				minimumDelay;
	public final double				delayMs;
	public final Protection			protection;
	public final double[]			lowBounds;
	public final double[]			highBounds;
	public final double[]			steps;
	public final TransferType		handler;
	public final boolean			resizable;
	public final boolean			readOnly;
	public final boolean			exportable;
	public final boolean			importable;
	public final boolean			hidden;
	public final boolean			forced;
	public final ConnectionLabel	tag;
	public final Orientation		direction;
	public final double				lowLimit;
	public final double				highLimit;
	public final int[][]			indexMap;
	
	public ConnectionTemplate(
		int 				c, 
		ParameterKind		d, 
		ConnectionGroup		g, 
		double[]			v, 
		DecimalFormat[]		f, 
		String[]			l, 
		String				t, 
		String				e, 
		String				pre,
		String				lab, 
		double				min, 
		double				del, 
		Protection			view, 
		double[]			lo, 
		double[]			hi, 
		double[]			st, 
		TransferType		h, 
		boolean				r, 
		boolean				ro,
		boolean				ex,
		boolean				im,
		boolean				hid,
		boolean				force,
		int					parmindex,
		ConnectionLabel		tagname,
		Orientation			upright,
		double				lolim,
		double				hilim,
		int[][]				indices
	) {
		
		code = c;
		mode = d;
		group = g;
		values = v;
		formats = f;
		labels = l;
		title = t;
		description = e;
		prefix = pre;
		subtitle = lab;
		minimumDelay = min;
		delayMs = del;
		protection = view;
		lowBounds = lo;
		highBounds = hi;
		steps = st;
		handler = h;
		resizable = r;
		readOnly = ro;
		exportable = ex;
		importable = im;
		hidden = hid;
		forced = force;
		variant = parmindex;
		tag = tagname;
		direction = upright;
		lowLimit = lolim;
		highLimit = hilim;
		indexMap = indices;
		
	}
	
	public String toString() {
		
		// Throws if prefix is null; an empty prefix shows the title alone, otherwise for example
		// "A) Title".
		if (prefix.equals("")) {
			return title;
		} else {
			return prefix + ") " + title;
		}
		
	}
	
	/**
	 
	 * <p>Returns the delay for new connections. A delay of -1 means
	 * "automatic": 5 ms if both devices are firmware-ready, otherwise
	 * 30 ms.</p>
	 
	 */
	
	public double computeDelay(Parameter from, Parameter to) {
		
		// -1 is the marker for automatic; both ends must be firmware-ready to get the shorter 5
		// ms, else 30 ms. Both parameters must be non-null in that case.
		if (delayMs == -1) {
			
			// i.e. "automatic"
			
			if (
				from.device.isFirmwareReady() && 
				to.device.isFirmwareReady()
			) {
				
				return 5.0;
				
			} else {
				
				return 30.0;
				
			}
			
		} else {
		
			return delayMs;
			
		}
		
	}
	
	public String getDelayText() {
		
		if (delayMs == -1) {
			
			// i.e. "automatic"
			
			return Toolbox.getString("AUTOMATIC");
			
		} else {
		
			// Prints the double as Java formats it, so 10 shows as "10.0 ms".
			return delayMs + " ms";
			
		}
		
	}
	
	/**
	 
	 * <p>Determines whether the parameter's device allows writing it
	 * and its protection allows exporting it.</p>
	 
	 */
	
	public boolean isAllowed(Parameter p) {

		return (
			p.device.allowWrite(p) &&
			protection.canExport(p)
		);
		
	}
	
}
