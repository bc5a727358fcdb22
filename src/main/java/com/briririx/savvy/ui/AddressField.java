package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.util.Map;

import javax.swing.JSpinner;

/**
 * Spinner that picks a program parameter by its address; addresses are offsets from 4096.
 */
public class AddressField extends JSpinner {

	/** Addresses that the spinner skips; none are known. */
	static final int[] RESERVED_ADDRESSES = {};

	AddressField(Device device, int address, boolean writableOnly) {
		this(device, address, writableOnly, 0);
	}

	AddressField(Device device, int address, boolean writableOnly, int typeFilter) {
		super(new ParameterSpinnerModel2(device, address, writableOnly, typeFilter));
		ParameterSpinnerEditor2 editor = new ParameterSpinnerEditor2(this);
		setEditor(editor);
		((ParameterSpinnerModel2) getModel()).setEditor(editor);
	}

	public Device getDevice() {
		return ((ParameterSpinnerModel2) getModel()).getDevice();
	}

	/** True when only writable parameters may be chosen. */
	public boolean isWriteMode() {
		return ((ParameterSpinnerModel2) getModel()).isWritableOnly();
	}

	public Parameter getParameter() {
		return (Parameter) getValue();
	}

	/** Address of the chosen parameter as an offset from 4096. */
	public int getAddress() {
		return getParameter().id - 4096;
	}

	public Parameter findParameter(int address) {
		return ((ParameterSpinnerModel2) getModel()).getParameterAt(address);
	}

	public boolean isSuitable(Parameter param) {
		return ((ParameterSpinnerModel2) getModel()).isAcceptable(param);
	}

	/** Shows the label given for the chosen parameter, if any. */
	public void refreshLabels(Map paramLabels) {
		Object label = paramLabels == null ? null : paramLabels.get(getParameter());
		if (label != null)
			((ParameterSpinnerEditor2) getEditor()).getTextField().setText(label.toString());
	}
}
