package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.TransferType;

import javax.swing.AbstractSpinnerModel;

/**
 * <p>Title: ParameterSpinnerModel2</p>
 */

public class ParameterSpinnerModel2 extends AbstractSpinnerModel {

	private final Device device;
	private Parameter value = null;
	private final boolean writableOnly;
	private final int typeFilter;
	private ParameterSpinnerEditor2 editor = null;

	ParameterSpinnerModel2(Device device, int address, boolean writableOnly, int typeFilter) {
		this.device = device;
		// The address argument is an offset from 4096, so an offset of 5 becomes address 4101. Any
		// out-of-range or missing parameter falls back to the one at 4123.
		address += 4096;
		if (address >= 4096 && address <= getMaxAddress())
			value = device.getParameter(address);
		if (value == null) value = device.getParameter(4123);
		this.writableOnly = writableOnly;
		this.typeFilter = typeFilter;
	}

	void setEditor(ParameterSpinnerEditor2 pse2) {
		editor = pse2;
		refreshEditor();
	}

	/**
	 * Set the current value for the sequence.
	 * @param newValue Current <code>Parameter</code>.
	 * @throws IllegalArgumentException if <code>newValue</code> is
	 * null or not a <code>Parameter</code>.
	 */
	public void setValue(Object newValue) {
		// Null and non-Parameter values are rejected; setting an equal value fires no change
		// event.
		if ((newValue == null) || !(newValue instanceof Parameter))
			throw new IllegalArgumentException("parameter invalid");

		if (!newValue.equals(value)) {
			this.value = (Parameter)newValue;
			refreshEditor();
			fireStateChanged();
		}
	}

	private void refreshEditor() {
		if (value != null && editor != null) {
			// Address 4123 is the fallback value from the constructor, and it is shown
			// highlighted.
			editor.setFieldHighlight(value.id == 4123);
		}
	}

	/**
	 * Returns the current <code>Parameter</code>.
	 * @return the current <code>Parameter</code>.
	 * @see #setValue
	 */
	public Object getValue() {
		return value;
	}

	public boolean isWritableOnly() {
		return writableOnly;
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Returns the next acceptable parameter, wrapping around the address range.
	 * @return the next <code>Parameter</code> or null if none was found.
	 */
	public Object getNextValue() {

		int count = 0;
		int current = value.id;
		int stop = current;
		Parameter nextParam = null;

		do {
			// get the next parameter (skipping reserved addresses)
			current = nextAddress(current);
			count++;
			if (current == stop || count > 4100) return null;
			nextParam = device.getParameter(current);
		} while (!isAcceptable(nextParam));

		return nextParam;
	}

	/**
	 * Returns the previous acceptable parameter, wrapping around the address range.
	 * @return the previous <code>Parameter</code> or null if none was found.
	 */
	public Object getPreviousValue() {

		int count = 0;
		int current = value.id;
		int stop = current;
		Parameter prevParam = null;

		do {
			// get the previous parameter (skipping reserved addresses)
			current = previousAddress(current);
			count++;
			if (current == stop || count > 4100) return null;
			prevParam = device.getParameter(current);
		} while (!isAcceptable(prevParam));

		return prevParam;
	}

	/**
	 * The writableOnly filter accepts only auxiliary parameters. typeFilter values 0 to 5 choose
	 * the type check, and any other value rejects every parameter.
	 */
	public boolean isAcceptable(Parameter param) {

		// check for non-null
		if (param == null) return false;

		// check for reserved/non-existent address
		if (isReserved(param.id)) return false;

		// check against validator
		if (!param.info.kind.isAvailable(param)) return false;

		// check for writable, if necessary
    if (writableOnly && !param.isWritable()) return false;

		// check against type
		switch (typeFilter) {

      case 0: // scalar only
        if (!param.info.range.isScalar()) return false;
        break;

      case 1: // type F only
        if (param.info.range != TransferType.FLOAT_TYPE) return false;
        break;

      case 2: // type G only
        if (param.info.range != TransferType.DOUBLE_TYPE) return false;
        break;

      case 3: // type D or B only
        if (param.info.range != TransferType.INT32_TYPE &&
        	  param.info.range != TransferType.UINT32_TYPE) return false;
        break;

      case 4: // enum only
        if (param.info.range != TransferType.INT64_TYPE) return false;
        break;

      case 5: // boolean only
        if (param.info.kind != ParamType.BOOLEAN
        		&& param.info.kind != ParamType.MOMENTARY
						&& param.info.kind != ParamType.AUTO_RESET_MOMENTARY) return false;
        break;

      default: return false;
    }

		// seems okay
    return true;
	}

	public Parameter getParameterAt(int address) {

		Parameter param = null;

		if (address >= 4096 && address <= getMaxAddress() && !isReserved(address)) {
			param = device.getParameter(address);
		}

		return param;
	}

	private boolean isReserved(int address) {
		for (int i = 0; i < AddressField.RESERVED_ADDRESSES.length; i++) {
			if (address == AddressField.RESERVED_ADDRESSES[i]) return true;
		}
		return false;
	}

	/**
	 * Wraps to 4096 after the maximum address. The loop that skips reserved addresses has no
	 * bound, and it can move past the maximum without wrapping again.
	 */
	private int nextAddress(int address) {
		address++;
		if (address > getMaxAddress()) address = 4096;
		for(; isReserved(address); address++);
		return address;
	}

	/**
	 * Wraps to the maximum address below 4096. The loop that skips reserved addresses can move
	 * below 4096 without wrapping again.
	 */
	private int previousAddress(int address) {
		address--;
		if (address < 4096) address = getMaxAddress();
		for(; isReserved(address); address--);
		return address;
	}

	/**
	 * Highest valid address; for a program length of 100 it is 4195.
	 */
	private int getMaxAddress() {
		return device.getProgram().getSize() + 4096 - 1;
	}
}
