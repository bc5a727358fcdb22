/*
 * Treats a parameter as an opaque program block that can be edited in the parameter editor dialog
 * and moved to and from text. getText packs the raw bytes into a compressed ExportBuffer and wraps
 * them in a checksummed block; setText undoes this with the same type code and writes the bytes
 * back. The three-argument menu methods supply a dump view, an export item and an import item. The
 * single-argument createMenuItem builds a menu from the registers ParameterEditorDialog lists for
 * the parameter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.ParameterEditorDialog;
import com.briririx.savvy.ui.ShowParameterDumpMenuItem;

import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;

public class MbusTcpMasterProgramType extends ParamType
	{
	
	/* package */ MbusTcpMasterProgramType ()
		{
		super ("TYPE_MBUS_TCP_MASTER_PROGRAM");
		}

	
	public DObject getValueType()
		{
		return DObject.PROGRAM;
		}

	
	public boolean isNumeric (Parameter unused)
		{
		return false;
		}

	public boolean hasLimits ()
		{
		return false;
		}
	
	public boolean hasUnits ()
		{
		return false;
		}


	public String format2 (Parameter p, double val, boolean verbose, boolean showOnIntPart)
		{
		return Toolbox.getString ("TYPE_MBUS_TCP_MASTER_PROGRAM");
		}
		
		
	public boolean isGraphable (Parameter p)
		{
		return false;
		}
		
	
	public double parse2 (Parameter p, String s)
		{
		return Double.NaN;
		}
		
	
	public boolean isEditable ()
		{
		return true;
		}
		
	
	public void edit (MouseEvent me, Parameter p)
		{ ParameterEditorDialog.showFor (me, p); }


	public JMenuItem createMenuItem (Parameter p, MouseEvent me, boolean onlyIfUngrouped)
		{ return new ShowParameterDumpMenuItem (p, onlyIfUngrouped); }


	public JMenuItem createEditMenuItem (Parameter p, MouseEvent me, boolean onlyIfUngrouped)
		{ return new ExportProgramMenuItem (this, p, me, onlyIfUngrouped); }
		
		
	public JMenuItem createActionMenuItem (Parameter p, MouseEvent me, boolean onlyIfUngrouped)
		{ return new ImportProgramMenuItem (this, p, me, onlyIfUngrouped); }


	public String getText (Parameter p)
		{
		try
			{
			if (p.device.getUserData () == null)
				throw new Exception ("user data is null for " + p);

			// 4096 is the buffer's initial size argument; the raw bytes go in as one array, which
			// setText reads back with readByteArray.
			ExportBuffer b = new ExportBuffer (4096);
			b.writeByteArray (p.getRawValue ());
			
			b.compress ();
			// The same constant is required by setText; a block written with any other code
			// fails to parse.
			return Toolbox.formatChecksummedBlock (b.bytes, -2075839638);
			}
		catch (Throwable t) { throw sneakyThrow (t); }
		}


	public void setText (Parameter p, String s)
		{
		try
			{
			// Text is rejected before parsing when the device has no user data, the same check
			// getText makes.
			if (p.device.getUserData () == null)
				throw new Exception ("user data is null for " + p);

			byte[] data = Toolbox.parseChecksummedBlock (s, -2075839638);
			ExportBuffer b = new ExportBuffer (data);

			p.setBytes (b.readByteArray ());
			}
		catch (Throwable t) { throw sneakyThrow (t); }
		}


	/**
	 * A failure while listing registers is logged, and null is returned instead of a menu item.
	 */
	public JMenuItem createMenuItem (Parameter p)
		{
		JMenuItem registersMenuItem = null;
		try
			{ registersMenuItem = createAffectedMenu (
				p.device, ParameterEditorDialog.listRegisters (p)); }
		catch (Exception ex)
			{ Toolbox.logException (ex); }
		return registersMenuItem;
		}


	public void populate (Parameter p, HashMap liveNewMapIsh)
		{ ParameterEditorDialog.apply (p, liveNewMapIsh); }


	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
		{ throw (T) t; }

	}
