/*
 * Text parameter kind whose value is kept as raw bytes read as US-ASCII. format2 shows the decoded
 * text cut to 30 characters, and parse2 gives NaN because there is no number to read. edit opens a
 * wrapping text area, checks the result against the device buffer size and writes it back as ASCII
 * bytes.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AsciiStringType extends ParamType {

    AsciiStringType() {
        super("TYPE_ASCII_STRING");
    }
    
    AsciiStringType(String s) {
    	super(s);
    }

    public DObject getValueType() {
        return DObject.STRING;
    }
    
    public boolean isAnalog() {
        return false;
    }
    
    public boolean isWritable() {
    	return false;
    }

    public boolean isDisplayable() {
    	return false;
    }

    public String format2(Parameter param, double unused1, boolean unused2, boolean unused3) {
    	String raw = getText2(param);
    	// A 40-character text becomes its first 27 characters plus "...", 30 in all; text of 30 or
    	// fewer characters is shown whole.
    	if (raw.length() > 30)
    		raw = raw.substring(0, 27) + "...";
        return raw;
    }

	public double parse2(Parameter unused1, String unused2) {
		return Double.NaN;
	}

    public boolean isNumeric(Parameter param) {
        return false;
    }

    protected String getText2(Parameter parameter) {
    	byte[] bytes = parameter.getRawValue();
    	// A parameter with no bytes yet shows as empty text.
    	if (bytes == null) return "";
    	String result = null;
    	try {
    		result = new String(bytes, "US-ASCII");
    	} catch (Exception x) {
    		Toolbox.logException(x);
    	}
        return result;
    }

    public boolean isEditable() {
    	return true;
    }

    /**
     * The Exception is built and caught only so sneakyThrow can raise it unchecked; callers such
     * as edit need no throws clause and report it in their own catch.
     */
    protected void checkLength(Parameter parameter, String stringValue) {
		try {
			if (stringValue.length() > getMaxLength(parameter))
				throw new Exception(Toolbox.getString("ERR_STRING_TOO_LONG")
									+ " (" + stringValue.length()
									+ " > " + getMaxLength(parameter) + ')');
		} catch (Exception x) {
			throw sneakyThrow(x);
		}
	}
    
    /**
     * The limit that checkLength compares against, taken from the device's buffer size.
     */
    protected int getMaxLength(Parameter param) {
    	return param.device.getBufferSize();
    }

    /** Edits the text in a dialog and writes it to the parameter.
     */
    public void edit(MouseEvent e, Parameter param) {
    	JTextArea text = new JTextArea();
    	text.setText(getText2(param));
    	text.setLineWrap(true);
    	text.setWrapStyleWord(true);
    	
    	JScrollPane pane = new JScrollPane(text);
    	pane.setPreferredSize(new Dimension(300, 100));
    	
        int result = JOptionPane.showConfirmDialog(e.getComponent(),
                                          		   pane,
                                          		   Toolbox.getString("TITLE_SETTER"),
                                          		   JOptionPane.OK_CANCEL_OPTION,
                                          		   JOptionPane.QUESTION_MESSAGE,
                                          		   Toolbox.getIcon("wrenchQuery.jpg"));
	    if (result == JOptionPane.OK_OPTION) {
	    	try {
    			String newText = text.getText();
    			checkLength(param, newText);
    			// Java replaces characters outside US-ASCII with '?' here rather than throwing; a
    			// failed length check skips setBytes, so the parameter keeps its old bytes.
    			param.setBytes(newText.getBytes("US-ASCII"));
	    	} catch (Exception x) {
	    		Toolbox.showError(x);
	    	}
	    }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception passes through; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
