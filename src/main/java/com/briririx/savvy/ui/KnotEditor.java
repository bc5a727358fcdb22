/*
 * A horizontal row with two text fields prefilled with a knot's formatted x and y. getKnotX and
 * getKnotY read the text back through parseCoordinate and round it to int. The knot itself is
 * never modified here, so callers must apply the returned values.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

class KnotEditor extends Box {
	final CamPwlProgramEditor owner;
	
	KnotEditor(CamPwlProgramEditor owner, Knot k) {
		super(BoxLayout.X_AXIS);
		this.owner=owner;

		// Axis 0 is x and axis 1 is y, matching the indices used by CamPwlProgramEditor.
		xField=new JTextField(CamPwlProgramEditor.formatCoordinate(owner.parameter, 0, k.x));
		xField.setColumns(7);
		yField=new JTextField(CamPwlProgramEditor.formatCoordinate(owner.parameter, 1, k.y));
		yField.setColumns(7);

		add(new JLabel("x"));
		add(xField);
		add(Box.createHorizontalStrut(5));
		add(new JLabel("y"));
		add(yField);
		add(Box.createHorizontalGlue());
		
	}

	final int getKnotX() {
		// Surrounding whitespace is trimmed before parsing. Math.round rounds halves up, so 12.5
		// gives 13 and -12.5 gives -12.
		return (int) Math.round(CamPwlProgramEditor.parseCoordinate(owner.parameter, 0,
												   xField.getText().trim()));
	}

	final int getKnotY() {
		 return (int) Math.round(CamPwlProgramEditor.parseCoordinate(owner.parameter, 1,
												yField.getText().trim()));
	}

	private JTextField xField,yField;
}
