package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.JTextField;

/**
 * Text field holding a literal value for a parameter: the value's bytes are decoded and shown in
 * the parameter's format, and the typed text is encoded back with the parameter's transfer type.
 */
public abstract class ParameterBase extends JTextField {

	private byte[] buffer = new byte[0];
	private Object key = null;

	protected ParameterBase() {
		super(8);
	}

	/** The parameter whose format and transfer type apply to the value. */
	public abstract Parameter getParameter();

	public Object getKey() {
		return key;
	}

	protected void setKey(Object key) {
		this.key = key;
	}

	/** Takes the value's bytes and shows them. */
	void loadBuffer(byte[] data) {
		buffer = data == null ? new byte[0] : data;
		refresh();
	}

	/** Shows the held bytes in the format of the current parameter. */
	void refresh() {
		Parameter p = getParameter();
		if (p != null && buffer.length > 0)
			setText(p.formatValue(p.info.range.decodeValue(buffer)));
	}

	/**
	 * The typed value encoded with the parameter's transfer type, in exactly count bytes.
	 */
	byte[] getBytes(int count) {
		Parameter p = getParameter();
		if (p != null)
			buffer = p.info.range.encodeValue(p.parseValue(getText().trim()));
		byte[] result = new byte[count];
		System.arraycopy(buffer, 0, result, 0, Math.min(count, buffer.length));
		return result;
	}
}
