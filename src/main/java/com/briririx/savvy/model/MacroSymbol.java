/*
 * buildRoleLists fills all of the shared state. It sorts each parameter's list position into the
 * inputs, outputs or parameters list and adds one MacroParameterInfo per parameter to infos, so a
 * position taken from any of the three lists is also an index into infos. Roles come from the
 * device's user data block options when they exist, and from each parameter's own flags otherwise.
 * maxRow and maxParamRow feed the heights used by getBounds, buildFrame and saveTo. getKey packs
 * the same block options into bytes.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.Symbol;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Describes a macro as a block symbol: inputs on the left edge, outputs on the right, macro
 * parameters not drawn on the block. The role lists are built lazily by buildRoleLists(false) before
 * any use.
 */
public class MacroSymbol extends MacroContent
{
	private ArrayList inputs = null;
	private ArrayList outputs = null;
	private ArrayList parameters = null;
	/**
	 * Holds one entry per parameter, in parameter-list order; null means the lists have not been
	 * built yet.
	 */
	private ArrayList infos = null;
	
	/**
	 * Highest row used by any input or output. maxParamRow is the same for macro parameters.
	 */
	private int maxRow = 0;
	private int maxParamRow = 0;
	
	protected MacroSymbol(Macro macro)
	{
		super(macro);
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof MacroSymbol))
			return false;
		MacroSymbol other = (MacroSymbol)object;
		// Both sides are built first so the comparison never meets a null list. Equality and
		// hashCode rest on the infos lists alone.
		buildRoleLists(false);
		other.buildRoleLists(false);
		return infos.equals(other.infos);
	}
	
	@Override
	public int hashCode()
	{
		buildRoleLists(false);
		return infos.hashCode();
	}
	
	@Override
	public boolean getAvailabilityFlags()
	{
		return true;
	}
	
	/**
	 * Rebuilds the lists of inputs, outputs and parameters that describe
	 * the order and role of the macro's Parameters.
	 * @param force rebuild even if the lists already exist.
	 */
	@Override
	public void buildRoleLists(boolean force)
	{		
		if (force || (infos == null))
		{
			inputs = new ArrayList();
			outputs = new ArrayList();
			parameters = new ArrayList();
			infos = new ArrayList();
			
			// Reset so that a forced rebuild does not keep the maxima of an earlier layout.
			maxRow = 0;
			maxParamRow = 0;
			Map macroData = null;
			UserData setup = macro.getDevice().getUserData();
			if (setup != null)
			{
				setup.addListener(macro);
				macroData = setup.getBlockOptions(macro);
			}
			if (macroData != null)
			{
				/* 
				 * This is the routine to use when the macro has some UserData information
				 * determining each parameter's role.
				 */
				int paramIndex = 0;
				int reference;
				Parameter parameter;
				for (Iterator i = macro.getParameterList().iterator(); i.hasNext();)
				{					
					reference = 0;
					parameter = (Parameter)i.next();
					LabelKey refType = Parameter.DIR_NONE;
					// Entries are looked up by the parameter's position in the list, boxed as an
					// Integer key. For example, an INPUT entry with value 2 puts the parameter on
					// row 2, raises maxRow to at least 2, and later draws it at y = 120.
					MacroEntry entry = (MacroEntry)macroData.get(paramIndex);
					if (entry != null)	// Parameters without an entry stay unbound at row 0.
					{
						if (entry.type == BindingType.INPUT)
						{
							inputs.add(new Integer(paramIndex));
							reference = entry.value;
							if (entry.value > maxRow)
								maxRow = entry.value;
							refType = Parameter.DIR_INPUT;
						}
						else if (entry.type == BindingType.OUTPUT)
						{
							outputs.add(new Integer(paramIndex));
							reference = entry.value;
							if (entry.value > maxRow)
								maxRow = entry.value;
							refType = Parameter.DIR_OUTPUT;
						}
						else if (entry.type == BindingType.PARAMETER)
						{
							parameters.add(new Integer(paramIndex));
							reference = entry.value;
							if (entry.value > maxParamRow)
								maxParamRow = entry.value;
							refType = Parameter.DIR_NONE;
						}
					}
					// Added for every parameter, bound or not, so that infos stays aligned with
					// paramIndex.
					infos.add(new MacroParameterInfo(parameter, reference, refType));
					paramIndex++;
				}	
			}
			else
			{
				/* 
				 * This is the routine to use when no UserData is present.
				 * Roles are guessed from each parameter's own type and direction.
				 */
				int paramIndex = 0;
				int reference;
				Parameter parameter;
				for (Iterator i = macro.getParameterList().iterator(); i.hasNext();)
				{
					reference = 0;
					parameter = (Parameter)i.next();
					LabelKey refType = Parameter.DIR_NONE;
					// Rows are given in order of appearance: three displayed, non-fixed inputs get
					// rows 0, 1 and 2, and maxRow becomes 2. A fixed input matches none of the
					// branches, so it joins no list and keeps row 0 with DIR_NONE.
					if ((parameter.info.access.isDisplayed()) && (parameter.info.direction == Parameter.DIR_INPUT) && !parameter.isFixed())
					{
						inputs.add(new Integer(paramIndex));
						reference = inputs.size() - 1;
						if (reference > maxRow)
							maxRow = reference;
						refType = Parameter.DIR_INPUT;
					}
					else if ((parameter.info.access.isDisplayed()) && (parameter.info.direction == Parameter.DIR_OUTPUT))
					{
						outputs.add(new Integer(paramIndex));
						reference = outputs.size() - 1;
						if (reference > maxRow)
							maxRow = reference;
						refType = Parameter.DIR_OUTPUT;
					}
					else if ((parameter.info.access.isDisplayed()) && (parameter.info.direction != Parameter.DIR_INPUT) && (parameter.info.direction != Parameter.DIR_OUTPUT))
					{
						parameters.add(new Integer(paramIndex));
						reference = parameters.size() - 1;
						if (reference > maxParamRow)
							maxParamRow = reference;
						refType = Parameter.DIR_NONE;
					}
					infos.add(new MacroParameterInfo(parameter, reference, refType));
					paramIndex++;
				}
			}
		}
	}
	
	/**
	 * Reckons how high the macro symbol should be: one row of 60 units
	 * for each row up to the highest one in use.
	 * @return The height of the macro.
	 */
	private float computeHeight(boolean preview)
	{
		// With maxRow 2 and maxParamRow 4, the normal height is 3 * 60 = 180 and the preview
		// height is 5 * 60 = 300.
		if (preview)	// In preview, we need to be tall enough for parameters, too.
			return (float)((Math.max(maxRow, maxParamRow) + 1) * 60);
		else
			return (float)((maxRow + 1) * 60);
	}
	
	@Override
	public Rectangle2D getBounds()
	{
		buildRoleLists(false);
		// Rows sit on y = row * 60, so starting at -30 leaves half a row above row 0. With maxRow
		// 2 the box runs from -30 to 150, which is half a row below row 2 at y = 120.
		return new Rectangle2D.Float(0.0f, -30.0f, 260.0f, computeHeight(false));
	}
	
	@Override
	public Symbol getGraphic(DeviceContext d)
	{
		return buildFrame(false);
	}
	
	@Override
	protected Symbol buildFrame(boolean preview)
	{
		buildRoleLists(false);
		ArrayList frame = new ArrayList();
		// The outer box spans x 40 to 220. The second box is inset 3 units on every side (174 =
		// 180 - 6), which gives a double border.
		frame.add(new DShape(new Rectangle2D.Float(40.0f, -30.0f, 180.0f, computeHeight(preview)), PaintStyle.SMALL_BOX_40));
		frame.add(new DShape(new Rectangle2D.Float(43.0f, -27.0f, 174.0f, computeHeight(preview) - 6.0f), PaintStyle.SMALL_BOX_40));
		MacroParameterInfo info;
		Integer num;
		int row;
		
		// Draw inputs
		for (int i = 0; i < inputs.size(); i++)
		{
			num = (Integer)inputs.get(i);
			info = (MacroParameterInfo)infos.get(num.intValue());
			row = info.reference;
			// Preview draws only a stub from the left edge to the box. The full view draws a
			// shorter stub, then a 100-wide label box from x 20 to 120 centred on the row, then
			// the parameter name inside it.
			if (preview)
			{
				frame.add(new DShape(new Line2D.Float(0.0f, row * 60.0f, 40.0f, row * 60.0f), PaintStyle.SMALL_BOX_40_ALT));
			}
			else
			{
				frame.add(new DShape(new Line2D.Float(0.0f, row * 60.0f, 20.0f, row * 60.0f), PaintStyle.SMALL_BOX_40_ALT));
				frame.add(new DShape(new Rectangle2D.Float(20.0f, (row * 60.0f) - 10.0f, 100.0f, 20.0f), PaintStyle.SMALL_BOX_40));
				frame.add(new DString(23.0f, (row * 60.0f) + 5.0f, 94.0f, Macro.defaultStyle, 0, info.parameter.getName()));
			}
		}
			
		// Draw outputs
		for (int i = 0; i < outputs.size(); i++)
		{
			num = (Integer)outputs.get(i);			
			info = (MacroParameterInfo)infos.get(num.intValue());
			row = info.reference;
			// Outputs mirror the inputs: the stub ends at the right edge, x 260, and the label box
			// runs from x 140 to 240.
			if (preview)
			{
				frame.add(new DShape(new Line2D.Float(220.0f, row * 60.0f, 260.0f, row * 60.0f), PaintStyle.SMALL_BOX_40_ALT));
			}
			else
			{
				frame.add(new DShape(new Line2D.Float(240.0f, row * 60.0f, 260.0f, row * 60.0f), PaintStyle.SMALL_BOX_40_ALT));
				frame.add(new DShape(new Rectangle2D.Float(140.0f, (row * 60.0f) - 10.0f, 100.0f, 20.0f), PaintStyle.SMALL_BOX_40));
				frame.add(new DString(237.0f, (row * 60.0f) + 5.0f, 94.0f, Macro.defaultStyle, 2, info.parameter.getName()));
			}
		}	
		return new Symbol(frame);
	}	
	
	/* Writes the symbol as a dvg drawing: the header, the dwg symbol with
	 * one dw_param object for each input, output and parameter, and then
	 * the symbols, styles, fonts and rules it refers to.
	 */
	@Override
	public void saveTo(File file)
	{
		buildRoleLists(false);
		PrintWriter out = null;
		try
		{
			// The encoding matches the UTF-8 declaration written next, and every line ends with
			// CRLF.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print("\r\n");
			out.print("<!DOCTYPE com.bardac.dvg SYSTEM \"http://schemas.example/tech/dtd/dvg-1.dtd\">");
			out.print("\r\n");
			out.print("<com.bardac.dvg symbol=\"dwg\" rule=\"base-rule\" title=\"|en|Macro\" model=\"FB\">");
			out.print("\r\n");
			out.print("\r\n");
			out.print("	<symbol id=\"dwg\">");
			out.print("\r\n");
			out.print("		<object x=\"20\" y=\"-12\" symbol=\"dw_dev\" model=\"D\" rule=\"dev-rule\"/>");
			out.print("\r\n");			
			out.print("		<object x=\"20\" y=\"-12\" symbol=\"dw_dev\" model=\"D\" rule=\"dev-rule\"/>");
			out.print("\r\n");			
			out.print("		<string x=\"60\" y=\"4\" width=\"200\" halign=\"left\" font=\"diagram-label\" model=\"D\"/>");
			out.print("\r\n");			
			out.print("		<string x=\"60\" y=\"24\" width=\"200\" halign=\"left\" font=\"diagram-label\" model=\"F\"/>");
			out.print("\r\n");			
			// The height covers the taller of the two row ranges plus 80. With maxRow 2 and
			// maxParamRow 4 this gives 4 * 60 + 80 = 320.
			out.print("		<shape name=\"background\" path=\"S 15 30 470 " + ((Math.max(maxRow, maxParamRow) * 60) + 80) + " 10 10\" style=\"bg\"/>");
			out.print("\r\n");			
			out.print("		<object x=\"120\" y=\"70\" symbol=\"dw_fbm\" rule=\"base-rule\"/>");
			out.print("\r\n");			
			int num;
			for (Iterator i = inputs.iterator(); i.hasNext();)
			{
				num = ((Integer)i.next()).intValue();
				// Each role has its own column: inputs at x 0, outputs at 380 and parameters at
				// 190. y = reference * 60 + 50, so reference 1 lands at y = 110. The model
				// attribute carries the parameter's list position.
				out.print("		<object x=\"0\" y=\"" + ((((MacroParameterInfo)infos.get(num)).reference * 60) + 50) + "\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M " + num + "\"/>");
				out.print("\r\n");			
			}
			for (Iterator i = outputs.iterator(); i.hasNext();)
			{
				num = ((Integer)i.next()).intValue();
				out.print("		<object x=\"380\" y=\"" + ((((MacroParameterInfo)infos.get(num)).reference * 60) + 50) + "\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M " + num + "\"/>");
				out.print("\r\n");			
			}
			for (Iterator i = parameters.iterator(); i.hasNext();)
			{
				num = ((Integer)i.next()).intValue();
				out.print("		<object x=\"190\" y=\"" + ((((MacroParameterInfo)infos.get(num)).reference * 60) + 50) + "\" symbol=\"dw_param\" rule=\"base-rule\" model=\"M " + num + "\"/>");
				out.print("\r\n");			
			}
			out.print("	</symbol>");
			out.print("\r\n");			
			out.print("\r\n");			
			out.print("	<symbol id=\"dw_param\"/>");
			out.print("\r\n");			
			out.print("	<symbol id=\"dw_dev\"/>");
			out.print("\r\n");			
			out.print("	<symbol id=\"dw_fbm\"/>");
			out.print("\r\n");			
			out.print("\r\n");			
			out.print("	<style id=\"base-style\"/>");
			out.print("\r\n");			
			out.print("	<font id=\"base-font\"/>");
			out.print("\r\n");			
			out.print("	<rule id=\"base-rule\"/>");
			out.print("\r\n");			
			out.print("\r\n");			
			out.print("	<style id=\"bg\" fill=\"ffbbccdd\" pen=\"ff000000\" width=\"2\"/>");
			out.print("\r\n");			
			out.print("	<font id=\"diagram-label\" name=\"sansserif\" size=\"24\" face=\"bold\" color=\"ff000000\"/>");
			out.print("\r\n");			
			out.print("	<rule id=\"dev-rule\" transform=\"s 0.12 0.12\"/>");
			out.print("\r\n");			
			out.print("\r\n");			
			out.print("</com.bardac.dvg>");
			out.print("\r\n");			
		}
		catch (Exception e)
		{
			// PrintWriter's print methods do not throw IOException, so this mostly reports
			// failures to open the file or to set up the encoding. The finally block closes the
			// writer either way.
			Toolbox.showException(e);
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	@Override
	protected MacroParameterInfo getStepData(int index)
	{
		buildRoleLists(false);
		// index is a position in the parameter list, since infos holds one entry per parameter in
		// that order.
		return (MacroParameterInfo)infos.get(index);
	}	
	
	@Override
	public byte[] getKey()
	{
		byte[] k = null;
		UserData setup = macro.getDevice().getUserData();
		Map m = null;
		if (setup != null)
			m = setup.getBlockOptions(macro);
		// With no user data, or no block options for this macro, the key is empty.
		if (m == null)
			k = new byte[0];
		else
		{
			// Copying into a TreeMap orders the entries by key, so the bytes do not depend on the
			// source map's iteration order. Each entry takes three bytes, index, type code and
			// value, each cut to its low 8 bits; for example, a value of 300 becomes 44.
			m = new TreeMap(m);
			k = new byte[m.size() * 3];
			int index = 0;
			for (Iterator i = m.values().iterator(); i.hasNext();)
			{
				MacroEntry e = (MacroEntry)i.next();
				k[index++] = (byte)(e.index & 0xff);
				k[index++] = (byte)(e.type.getCode() & 0xff);
				k[index++] = (byte)(e.value & 0xff);
			}
		}
		return k;
	}
}
