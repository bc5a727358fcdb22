/*
 * Describes a setpoint-program parameter that is not analog, writable, displayable or numeric. The
 * user handles it through an editor dialog and through listing, export and import menu items.
 * getText packs the parameter's raw bytes, one step parameter, 14 input parameters and 15 output
 * parameters into a compressed, checksummed text block, and setText reads such a block back in the
 * same order. Both look the related parameters up on the same device at fixed offsets from p.id,
 * so the write loops and the read loops must stay in step.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ParameterEditorDialog2;
import com.briririx.savvy.ui.Palette;

import javax.swing.JMenuItem;

public class SetpointProgramType extends ParamType {

	SetpointProgramType() {
		super("TYPE_SETPOINT_PROG_PROGRAM");
	}

	@Override
	public DObject getValueType() {
		return DObject.PROGRAM;
	}

	@Override
	public boolean isAnalog() {
		return false;
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public String format2(Parameter p, double d, boolean isUnit, final boolean isOptionalCaption) {
		// The text is the same fixed string for every value, because the value is not a number.
		return Toolbox.getString("TYPE_SETPOINT_PROG_PROGRAM");
	}

	@Override
	public boolean isNumeric(Parameter p) {
		return false;
	}

	@Override
	public double parse2(Parameter p, String value) {
		// Text never converts to a number for this type, and NaN signals that.
		return Double.NaN;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void edit(java.awt.event.MouseEvent e, Parameter p) {
		try {
			// MouseEvent is a ComponentEvent, so this cast always succeeds; any failure while
			// opening the dialog is reported through Toolbox.showError instead of propagating.
			new ParameterEditorDialog2(Palette.getHostWindow((java.awt.event.ComponentEvent)e), p);
		} catch (Exception ex) {
			Toolbox.showError(ex);
		}
	}

	@Override
	public JMenuItem createMenuItem(Parameter p, java.awt.event.MouseEvent e, boolean fromSync) {
		return new com.briririx.savvy.ui.ShowProgramListingAltMenuItem(p, fromSync);
	}

	@Override
	public javax.swing.JMenuItem createEditMenuItem(Parameter p, java.awt.event.MouseEvent e, boolean fromSync) {
		return new com.briririx.savvy.ui.ExportProgramMenuItem(this, p, e, fromSync);
	}

	@Override
	public javax.swing.JMenuItem createActionMenuItem(Parameter p, java.awt.event.MouseEvent e, boolean fromSync) {
		return new com.briririx.savvy.ui.ImportProgramMenuItem(this, p, e, fromSync);
	}

	@Override
	public String getText(Parameter p) throws Exception {
		UserData userData = p.device.getUserData();
		if (userData==null)
			throw sneakyThrow(new Exception("user data is null for "+p));
		// Write order is the raw value, then the step parameter at p.id-8, inputs at p.id-34 to
		// p.id-21, and outputs at p.id-20 to p.id-6; setText reads in exactly this order, and any
		// lookup that returns null aborts the export.
		ExportBuffer b = new ExportBuffer(12*1024);
		b.writeByteArray(p.getRawValue());
		Parameter param = p.device.getParameter(p.id-8);
		if (param==null)
			throw sneakyThrow(new Exception("could not find step parameter for "+p));
		b.writeParameter(param, userData);
		for (int i=0; i<14; i++) { // 14 inputs
			param = p.device.getParameter(p.id+i-34);
			if (param==null)
				throw sneakyThrow(new Exception("could not find input parameter "+i+" for "+p));
			b.writeParameter(param, userData);
		}
		for (int i=0; i<15; i++) { // 15 outputs
			param = p.device.getParameter(p.id+i-20);
			if (param==null)
				throw sneakyThrow(new Exception("could not find output parameter "+i+" for "+p));
			b.writeParameter(param, userData);
		}
		// Compression runs only after every write, and the same constant is passed to
		// parseChecksummedBlock in setText.
		b.compress();
		return Toolbox.formatChecksummedBlock(b.bytes, 0x483B2C67);
	}

	@Override
	public void setText(Parameter p, String s) throws Exception {
		UserData userData = p.device.getUserData();
		if (userData==null)
			throw sneakyThrow(new Exception("user data is null for "+p));
		byte[] bytes = Toolbox.parseChecksummedBlock(s, 0x483B2C67);
		ExportBuffer b = new ExportBuffer(bytes);
		// The raw bytes go into p before the related parameters are read, so a missing parameter
		// later on leaves p already changed.
		p.setData(b.readByteArray());
		Parameter param = p.device.getParameter(p.id-8);
		if (param==null)
			throw sneakyThrow(new Exception("could not find step parameter for "+p));
		b.readParameter(param, userData);
		for (int i=0; i<14; i++) { // 14 inputs
			param = p.device.getParameter(p.id+i-34);
			if (param==null)
				throw sneakyThrow(new Exception("could not find input parameter "+i+" for "+p));
			b.readParameter(param, userData);
		}
		for (int i=0; i<15; i++) { // 15 outputs
			param = p.device.getParameter(p.id+i-20);
			if (param==null)
				throw sneakyThrow(new Exception("could not find output parameter "+i+" for "+p));
			b.readParameter(param, userData);
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Always throws; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(...)" so that the compiler treats that branch as ending.
		throw (T) thrown;
	}

}
