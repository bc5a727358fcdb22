/*
 * Handles a state-machine program parameter whose layout is set by an input count and an output
 * count given at construction. Editing opens a MooreMachineDialog. getText exports the raw program
 * bytes together with a state parameter, the input parameters and the output parameters found at
 * fixed id offsets from this one; it compresses them and wraps them in a checksummed block keyed
 * by a type code derived from the counts. setText checks that code, stores the program bytes, then
 * reads the neighbouring parameters back in the same order while the poller is paused.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.MooreMachineDialog;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ShowParameterRangeListingMenuItem;
import com.briririx.savvy.ui.ShowParameterRangeListingMenuItem;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class MooreMachineProgramType extends ParamType
	{
	private int inputCount;
	private int outputCount;
	
	
	/* package */ MooreMachineProgramType (int inputCount, int outputCount)
		{
		super ("TYPE_MOORE_MACHINE_PROGRAM");
		this.inputCount = inputCount;
		this.outputCount = outputCount;
		}


	public DObject getValueType()
		{ return DObject.PROGRAM; }

	
	public boolean isNumeric (Parameter unused)
		{ return false; }

	
	public boolean hasLimits ()
		{ return false; }
		
	
	public boolean hasUnits ()
		{ return false; }


	public String format2 (Parameter p, double val, boolean verbose, boolean showOnIntPart)
		{ return Toolbox.getString ("TYPE_MOORE_MACHINE_PROGRAM"); }


	public boolean isGraphable (Parameter p)
		{ return false; }


	public double parse2 (Parameter p, String s)
		{ return Double.NaN; }


	public boolean isEditable ()
		{ return true; }


	public void edit (MouseEvent me, Parameter p)
		{
		// MouseEvent is a ComponentEvent, so the cast holds for any MouseEvent; a failure while
		// building the dialog is shown to the user.
		try { new MooreMachineDialog (Palette.getHostWindow ((ComponentEvent) me), p, inputCount, outputCount); }
		catch (Exception ex) { Toolbox.showException (ex); }
		}


	/**
	 * Puts inputCount from bit 8 up and outputCount in the low byte; for 4 inputs and 2 outputs
	 * the code is 0x52890402, so text from a machine with other counts carries a different code.
	 */
	private int computeTypeCode ()
		{ return 0x52890000 | (inputCount << 8) | outputCount; }
		

	/**
	 * The plain menu item and the config menu item are the same range listing for this machine's
	 * inputs and outputs.
	 */
	public JMenuItem createMenuItem (Parameter p, MouseEvent e, boolean onlyIfUngrouped)
		{
		return new ShowParameterRangeListingMenuItem (
			p, inputCount, outputCount, onlyIfUngrouped);
		}
		

	public JMenuItem createConfigMenuItem (Parameter p, MouseEvent e, boolean onlyIfUngrouped)
		{
		return new ShowParameterRangeListingMenuItem (
			p, inputCount, outputCount, onlyIfUngrouped);
		}


	public JMenuItem createEditMenuItem (Parameter p, MouseEvent me, boolean onlyIfUngrouped)
		{ return new ExportProgramMenuItem (this, p, me, onlyIfUngrouped); }


	public JMenuItem createActionMenuItem (Parameter p, MouseEvent me, boolean onlyIfUngrouped)
		{ return new ImportProgramMenuItem (this, p, me, onlyIfUngrouped); }


	public String getText (Parameter p)
		{
		try
			{
			final UserData userData = p.device.getUserData ();
			if (userData == null)
				throw new Exception ("user data is null for " + p);

			final ExportBuffer b = new ExportBuffer (4096);
			b.writeByteArray (p.getRawValue ());

			// The state parameter lives two ids below the program; for a program at id 100 that is
			// id 98.
			Parameter stateParameter = p.device.getParameter (p.id - 2);
			if (stateParameter == null)
				throw new Exception ("could not find state parameter for " + p);
			// The write order (bytes, state, inputs, outputs) must match the read order in
			// setText.
			b.writeParameter (stateParameter, userData);

			for (int i=0; i<inputCount; i++)
				{
				// Inputs sit in a block ending 12 ids below the program: with id 100 and 4 inputs
				// they are ids 84 to 87.
				Parameter inputParam = p.device.getParameter (p.id + i - 12 - inputCount);
				if (inputParam == null)
					throw new Exception ("could not find input parameter " + i + " for " + p);
				b.writeParameter (inputParam, userData);
				}
			for (int i=0; i<outputCount; i++)
				{
				// Outputs end 3 ids below the program: with id 100 and 2 outputs they are ids 95
				// and 96.
				Parameter outputParam = p.device.getParameter (p.id + i - 3 - outputCount);
				if (outputParam == null)
					throw new Exception ("could not find output parameter " + i + " for " + p);
				b.writeParameter (outputParam, userData);
				}

			b.compress ();
			
			return Toolbox.formatChecksummedBlock (b.bytes, computeTypeCode ());
			}
		catch (Throwable t) { throw sneakyThrow (t); }
		}


	public void setText (Parameter p, String s)
		{
		try
			{
			byte[] data = Toolbox.parseChecksummedBlock (s, computeTypeCode ());
			final ExportBuffer b = new ExportBuffer (data);

			// The program bytes are stored before the user-data check and before polling is
			// paused, so they stay written if a later step throws.
			p.setBytes (b.readByteArray ());

			final UserData userData = p.device.getUserData ();
			if (userData == null)
				throw new Exception ("user data is null for " + p);

			boolean messagesWereEnabled = false;
			try
				{
				// Polling is paused while the parameters are loaded, and the poll sets are
				// refreshed in finally only if this call paused it.
				messagesWereEnabled = userData.getDevice ().pausePoller ();

				Parameter stateParameter = p.device.getParameter (p.id - 2);
				if (stateParameter == null)
					throw new Exception ("could not find state parameter for " + p);
				b.readParameter (stateParameter, userData);

				for (int i=0; i<inputCount; i++)
					{
					Parameter inputParam = p.device.getParameter (p.id + i - 12 - inputCount);
					if (inputParam == null)
						throw new Exception ("could not find input parameter " + i + " for " + p);
					b.readParameter (inputParam, userData);
					}
				for (int i=0; i<outputCount; i++)
					{
					Parameter outputParam = p.device.getParameter (p.id + i - 3 - outputCount);
					if (outputParam == null)
						throw new Exception ("could not find output parameter " + i + " for " + p);
					b.readParameter (outputParam, userData);
					}
				}
			finally { if (messagesWereEnabled) userData.getDevice ().refreshPollSets (); }		
			}
		catch (Throwable t) { throw sneakyThrow (t); }
		}


	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
		{ throw (T) t; }
	
	}
