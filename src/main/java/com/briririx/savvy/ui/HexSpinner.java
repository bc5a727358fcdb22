/*
 * JSpinner over a BitLengthSpinnerModel whose text field shows hex through HexFormatterFactory or
 * decimal through DefaultNumberFormatterFactory. update resets the model's range and replaces the
 * formatter factory for the new width.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

class HexSpinner extends JSpinner
{
	HexSpinner(int length, boolean unsigned, boolean hex, int columns)
	{
		super(new BitLengthSpinnerModel(length, unsigned));
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) getEditor();
		editor.getTextField().setColumns(columns);
		applyFormatter(length, hex);
	}
	
	public void update(int length, boolean unsigned, boolean hex)
	{
		BitLengthSpinnerModel model = (BitLengthSpinnerModel) getModel();
		model.configure(length, unsigned);
		applyFormatter(length, hex);
	}
	
	private void applyFormatter(int length, boolean hex)
	{
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) getEditor();
		JFormattedTextField tf = editor.getTextField();
		if (hex)
		{
			tf.setFormatterFactory(new HexFormatterFactory(length));
		}
		else
		{
			tf.setFormatterFactory(new DefaultNumberFormatterFactory());
		}
	}
	
	public long getLongValue()
	{
		// The cast holds because BitLengthSpinnerModel always stores its value as a Long.
		return (Long) getValue();
	}
}
