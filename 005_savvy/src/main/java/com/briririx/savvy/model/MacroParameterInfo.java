/*
 * Holds one parameter's placement in a macro symbol: its row or reference number, direction,
 * connection point and drawing side. The constructor derives a default location and side from the
 * direction, using the same 60-unit rows and 260-unit width as the generated symbol, and loaders
 * may overwrite locX, locY and orientation afterwards.
 */
package com.briririx.savvy.model;

class MacroParameterInfo {
	
	public final Parameter parameter;
	public final int reference;
	public final ParameterDirection direction;
	public double locX;
	public double locY;
	/**
	 * Side the connection is drawn on, e.g. left for an input parameter
	 */
	public ParameterOrientation orientation;
	
	/**
	 * Inputs sit at x=0 and outputs at x=260, both at y=60*reference (reference 2 gives y 120);
	 * any other direction is stored as DIR_NONE and placed at the origin on the bottom side.
	 */
	public MacroParameterInfo(Parameter aParameter, int aReference,
			ParameterDirection aDirection){
		parameter=aParameter;
		reference=aReference;
		if (aDirection==Parameter.DIR_INPUT){
			direction=Parameter.DIR_INPUT;
			locX=0.0;
			locY=60*reference;
			orientation=Parameter.ORIENT_LEFT;
		}else if (aDirection==Parameter.DIR_OUTPUT){
			direction=Parameter.DIR_OUTPUT;
			locX=260.0;
			locY=60*reference;
			orientation=Parameter.ORIENT_RIGHT;
		}else{
			direction=Parameter.DIR_NONE;
			locX=0.0;
			locY=0.0;
			orientation=Parameter.ORIENT_BOTTOM;
		}
	}
	
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("MacroParameterInfo for ");
		buf.append(parameter);
		buf.append(": reference = ");
		buf.append(reference);
		buf.append("; dir = ");
		buf.append(direction);
		buf.append("; loc = (");
		buf.append(locX);
		buf.append(", ");
		buf.append(locY);
		buf.append("; orientation = ");
		buf.append(orientation);
		return buf.toString();
	}

}
