/*
 * One row of the tick list: a fixed-size label, pushed right by glue, shows the tick value as
 * formatted by the parameter, and a delete button follows it. The button's command is the value's
 * Double.toString and its listener is the dialog, whose delete branch matches that string against
 * the ticks.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel rendering for one tick of the ScaleTicksDialog
 */
class ScaleTickRow extends JPanel {

	private JButton deleteButton;

	ScaleTickRow(Double value, ScaleTicksDialog dialog) {
		setOpaque(true);
		setBorder(TraceChart.ROW_BORDER);
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(Box.createHorizontalGlue());

		String text = dialog.scale.parameter.formatValue(value.doubleValue()); // formatted
		JLabel label = new JLabel(text);
		// Setting the minimum, preferred and maximum sizes to one value keeps every row's label
		// the same width.
		label.setMaximumSize(TraceChart.LABEL_SIZE);
		label.setPreferredSize(TraceChart.LABEL_SIZE);
		label.setMinimumSize(TraceChart.LABEL_SIZE);
		add(label);
		
		add(Box.createHorizontalStrut(5));
		
		deleteButton = new JButton();
		deleteButton.setMargin(ViewUtils.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("userScale/Delete.gif"));
		deleteButton.setActionCommand(value.toString());
		deleteButton.addActionListener(dialog);
		add(deleteButton);
	}
	
}
